/*
 * A single LiveData observer that, depending on the screen code given at construction, pushes a
 * new value into one fragment's views. Code 0 fills the camera settings form from the selected
 * RTSP server, and 1 shows a recording folder. Code 2 diffs and refreshes the grouped stream list,
 * 3 shows or hides the main loading overlay, and 4 syncs map markers with incoming id and position
 * pairs. Any other code writes a string into the viewer settings form. The data parameter is
 * untyped, so each branch casts it, and the owner, to what that screen carries; a wrong code fails
 * with ClassCastException.
 */
package app.encoder2;

import app.dispatch.DateTimeSetupBinding;
import app.ui.FragmentHost;
import app.ui.binding.FormBinding;
import app.ui.binding.SectionedFieldBinding;
import app.viewer.HideMainLoadingContinuation;
import app.viewer.MarkerPairPredicate;
import app.viewer.ViewerMapFragment;
import app.viewer.ui.FepuAdapter;
import app.viewer.ui.FepuDiffCallback;
import app.viewer.ui.FepuGroupAdapter;
import app.capture.MultiRunnable;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.Filter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleOwnerKt;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.DiffUtil;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.databinding.FragmentViewerMapBinding;
import com.videosoft.android.encoder.model.RTSPServer;
import com.videosoft.android.encoder.view.EncoderSettingsCamerasFragment;
import com.videosoft.android.encoder.view.EncoderSettingsRecordingFragment;
import com.videosoft.android.viewer.model.FepuGroup;
import com.videosoft.android.viewer.model.FepuItem;
import com.videosoft.android.viewer.view.ViewerAllStreamsFragment;
import com.videosoft.android.viewer.view.ViewerMainFragment;
import com.videosoft.android.viewer.view.ViewerSettingsFragment;

import kotlin.text.StringsKt;
import kotlinx.coroutines.BuildersKt;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import panels.LoadingOverlayBinding;
import app.ui.views.CamerasSettingsViews;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class FragmentObserver implements Observer {

    /**
     * Chooses the branch in onChanged. It fixes both the type expected for the data value and the
     * fragment type that owner is cast to.
     */
    public final int screen;

    /**
     * Held only as FragmentHost and cast in every branch, so one class can serve fragments of
     * unrelated types.
     */
    public final FragmentHost owner;

    public FragmentObserver(FragmentHost owner, int id) {
        this.screen = id;
        this.owner = owner;
    }

    @Override
    public final void onChanged(Object data) {

        switch (screen) {
            case 0:
                // rtspIndex is one-based: an rtspIndex of 1 reads element 0. It must lie between 1
                // and the list size, otherwise every get below throws IndexOutOfBoundsException.
                List<RTSPServer> rtsp = (List) data;
                EncoderSettingsCamerasFragment fragment =  (EncoderSettingsCamerasFragment) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(fragment, "this$0");
                DateTimeSetupBinding binding = fragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(binding);
                TextView addressInput = (AutoCompleteTextView) ((CamerasSettingsViews) binding.views).addressInput;
                String address;
                // A blank address, meaning empty or whitespace only, is replaced by the text of
                // the rtsp_base string resource.
                if (!StringsKt.isBlank(((RTSPServer) rtsp.get(fragment.rtspIndex - 1)).getAddress())) {
                    address = ((RTSPServer) rtsp.get(fragment.rtspIndex - 1)).getAddress();
                } else {
                    address = fragment.getString(R.string.rtsp_base);
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(address, "getString(R.string.rtsp_base)");
                }
                addressInput.setText(address);
                ArrayAdapter adapter = fragment.adapter;
                if (adapter != null) {
                    // Filtering with a null constraint resets the dropdown's filter after setText,
                    // so the suggestion list is not left narrowed to the text just written.
                    Filter filter = adapter.getFilter();
                    if (filter != null) {
                        filter.filter((CharSequence) null);
                    }
                }

                // The server's transport value is looked up in TransportProtocols.protocolNames,
                // and the resulting name is what the transport field shows.
                DateTimeSetupBinding transportBinding = fragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(transportBinding);
                ((AutoCompleteTextView) ((CamerasSettingsViews) transportBinding.views).transportInput).setText((CharSequence) TransportProtocols.protocolNames.get(((RTSPServer) rtsp.get(fragment.rtspIndex - 1)).getTransport()));
                ArrayAdapter adapter1 = fragment.adapter;
                if (adapter1 != null) {
                    Filter filter = adapter1.getFilter();
                    if (filter != null) {
                        filter.filter((CharSequence) null);
                    }
                }

                // The switch is set to mirror the stored server's ismohoc flag on every update of
                // the list.
                DateTimeSetupBinding switchBinding = fragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(switchBinding);
                ((SwitchCompat) ((CamerasSettingsViews) switchBinding.views).ismohocSwitch).setChecked(((RTSPServer) rtsp.get(fragment.rtspIndex - 1)).getIsmohoc());

                break;

            // ~~~ EncoderSettingsRecordingFragment ~~~ //

            case 1:
                // The posted folder string is shown unchanged in the recording screen's top text.
                String folder = (String) data;
                EncoderSettingsRecordingFragment recordingFragment =  (EncoderSettingsRecordingFragment) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(recordingFragment, "this$0");
                SectionedFieldBinding recordingBinding = recordingFragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(recordingBinding);
                recordingBinding.topText.setText(folder);

                break;

            // ~~~ ViewerAllStreamsFragment ~~~ //

            case 2:
                // An empty list skips all the work below and only reaches the final
                // notifyDataSetChanged, so the loading spinner stays as it was.
                List<FepuGroup> streams = (List<FepuGroup>) data;
                final ViewerAllStreamsFragment allStreamsFragment =  (ViewerAllStreamsFragment) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(allStreamsFragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(streams, "it");
                if (!streams.isEmpty()) {
                    app.dispatch.AllStreamsBinding progressBinding = allStreamsFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(progressBinding);
                    ((ProgressBar) progressBinding.loadingView).setVisibility(View.GONE);

                    FepuGroupAdapter adapter2;

                    // Saved expansion and filter states are copied into the adapter only when both
                    // saved lists are non-empty. If either is empty, the adapter keeps its current
                    // states.
                    if (!allStreamsFragment.getViewModel().selectedGroups.isEmpty() && !allStreamsFragment.getViewModel().selectedStreams.isEmpty()) {

                        adapter2 = allStreamsFragment.groupsAdapter;
                        if (adapter2 == null) {
                            // groupsAdapter is a late-initialised property. Reading it before the
                            // fragment assigns it throws UninitializedPropertyAccessException here
                            // rather than a NullPointerException later.
                            kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsAdapter");
                            throw null;
                        }

                        // copy the saved group and stream states into the adapter
                        ArrayList selectedGroups = allStreamsFragment.getViewModel().selectedGroups;
                        ArrayList selectedStreams = allStreamsFragment.getViewModel().selectedStreams;
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selectedGroups, "group");
                        kotlin.jvm.internal.Intrinsics.checkNotNullParameter(selectedStreams, "stream");
                        // Both adapter lists are cleared and refilled in place, so the adapter
                        // keeps reading from the same list objects.
                        ArrayList savedGroupStates = adapter2.expanded;
                        savedGroupStates.clear();
                        savedGroupStates.addAll(selectedGroups);
                        ArrayList savedStreamStates = adapter2.groupFilters;
                        savedStreamStates.clear();
                        savedStreamStates.addAll(selectedStreams);
                    }

                    adapter2 = allStreamsFragment.groupsAdapter;
                    if (adapter2 == null) {
                        kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsAdapter");
                        throw null;
                    }

                    ArrayList groups = adapter2.groups;
                    // The diff is computed and dispatched while groups still holds the old
                    // entries, because the next two lines overwrite it with the new list. Swapping
                    // the order would diff the new data against itself.
                    FepuDiffCallback diffCallback = new FepuDiffCallback(groups, streams);
                    DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
                    diffResult.dispatchUpdatesTo(adapter2);
                    groups.clear();
                    groups.addAll(streams);

                    // reset the per-group flags when the number of groups changes
                    ArrayList groupStates = adapter2.expanded;
                    // Example: three saved flags against five incoming groups are replaced by five
                    // FALSE entries. Equal sizes keep the existing flags, including any restored
                    // just above.
                    if (groupStates.size() != streams.size()) {
                        groupStates.clear();
                        int groupTotal = streams.size();
                        for (int index = 0; index < groupTotal; index++) {
                            groupStates.add(Boolean.FALSE);
                        }
                    }

                    // refresh the child adapters and drop those without a group
                    int groupCount = groups.size();
                    // Example: with 2 groups and 4 child adapters, adapters 0 and 1 receive their
                    // group's items, and passes 2 and 3 each remove the last adapter, leaving 2.
                    // When there are fewer adapters than groups, none are created here.
                    ArrayList fepuAdapters = adapter2.fepuAdapters;
                    if (!fepuAdapters.isEmpty()) {
                        int adapterCount = fepuAdapters.size();
                        for (int index = 0; index < adapterCount; index++) {
                            if (index < groupCount) {
                                ((FepuAdapter) fepuAdapters.get(index)).updateItems(((FepuGroup) groups.get(index)).getFepus());
                            } else {
                                CollectionsKt.removeLast(fepuAdapters);
                            }
                        }
                    }

                    // The saved states are used once. Clearing them stops a later update from
                    // applying the same states again.
                    allStreamsFragment.getViewModel().selectedGroups.clear();
                    allStreamsFragment.getViewModel().selectedStreams.clear();
                    Handler handler = new Handler(Looper.getMainLooper());
                    int delayMs = 100;
                    // MultiRunnable with code 4 runs on the main thread about 100 ms later, after
                    // the adapter has already received this update.
                    handler.postDelayed(new MultiRunnable(4, allStreamsFragment), (long) delayMs);
                }

                FepuGroupAdapter postAdapter = allStreamsFragment.groupsAdapter;
                if (postAdapter == null) {
                    kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("groupsAdapter");
                    throw null;
                }

                // This runs on every update, including an empty list, and asks the adapter to
                // rebind all rows in addition to the dispatched diff.
                postAdapter.notifyDataSetChanged();
                break;
            case 3:
                Boolean hideProgress = (Boolean) data;
                final ViewerMainFragment mainFragment =  (ViewerMainFragment) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mainFragment, "this$0");
                kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(hideProgress, "it");
                // True hides the overlay. The hiding runs as a coroutine in the view lifecycle
                // scope through HideMainLoadingContinuation, so it is cancelled if that view
                // lifecycle is destroyed first.
                if (hideProgress) {
                    LifecycleOwner lifecycleOwner = mainFragment.getViewLifecycleOwner();
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(lifecycleOwner, "viewLifecycleOwner");
                    BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(lifecycleOwner), kotlin.coroutines.EmptyCoroutineContext.INSTANCE, kotlinx.coroutines.CoroutineStart.DEFAULT, new HideMainLoadingContinuation(mainFragment, null));
                } else {
                    // Showing makes the overlay clickable, so it consumes touches meant for the
                    // views beneath it. It also sets its background colour and makes both the
                    // progress bar and the cancel button visible.
                    DateTimeSetupBinding showProgress = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(showProgress);
                    ((FrameLayout) ((LoadingOverlayBinding) showProgress.loadingView).overlay).setClickable(true);
                    DateTimeSetupBinding byTime = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(byTime);
                    ((FrameLayout) ((LoadingOverlayBinding) byTime.loadingView).overlay).setBackgroundColor(Color.parseColor("#80000000"));
                    DateTimeSetupBinding byGroup = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(byGroup);
                    ((ProgressBar) ((LoadingOverlayBinding) byGroup.loadingView).progressBar).setVisibility(View.VISIBLE);
                    DateTimeSetupBinding byFEPU = mainFragment.binding;
                    kotlin.jvm.internal.Intrinsics.checkNotNull(byFEPU);
                    ((Button) ((LoadingOverlayBinding) byFEPU.loadingView).cancelButton).setVisibility(View.VISIBLE);
                }
                break;

            // ~~~ ViewerMapFragment ~~~ //

            case 4:
                final ViewerMapFragment mapFragment =  (ViewerMapFragment) owner;

                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(mapFragment, "this$0");
                // The whole update holds the lock of the view model's gpsData. Other code that
                // synchronizes on the same object waits until all markers are processed.
                synchronized (mapFragment.getViewModel().gpsData) {
                    // Each item is a pair: an integer id that is matched against FepuItem ids and
                    // marker pairs, and a LatLng position.
                    kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue((List) data, "list");
                    Iterator itemIterator = ((List) data).iterator();

                    while (itemIterator.hasNext()) {
                        Pair item = (Pair) itemIterator.next();
                        Iterator markerIterator = mapFragment.markers.iterator();

                        // For one item the scan has three outcomes. A stored marker with the same
                        // id and position ends the scan with nothing added. A same-id marker at
                        // another position is removed and a new one added. If no marker matches by
                        // id, the iterator runs out and a new marker is added.
                        while (true) {
                            if (markerIterator.hasNext()) {
                                Pair existing = (Pair) markerIterator.next();
                                // the same marker is already shown at this position
                                if (((Number) item.getFirst()).intValue() == ((Number) existing.getFirst()).intValue() && kotlin.jvm.internal.Intrinsics.areEqual(item.getSecond(), ((Marker) existing.getSecond()).getPosition())) {
                                    break;
                                }

                                // Reached only when id or position differs from the stored pair. A
                                // different id skips to the next stored marker, so only a same-id
                                // marker at a new position falls through to removal.
                                if (((Number) item.getFirst()).intValue() != ((Number) existing.getFirst()).intValue() || kotlin.jvm.internal.Intrinsics.areEqual(item.getSecond(), ((Marker) existing.getSecond()).getPosition())) {
                                    continue;
                                }

                                // the marker moved: remove the old one before adding it again
                                int removeKey = ((Number) item.getFirst()).intValue();
                                // Finds the first stored pair with this id and removes its marker
                                // from the map. It then drops every pair holding that marker from
                                // markers. Afterwards the code below adds a fresh marker at the
                                // new position.
                                Iterator searchIterator = mapFragment.markers.iterator();
                                Object found;

                                do {
                                    if (!searchIterator.hasNext()) {
                                        found = null;
                                        break;
                                    }

                                    found = searchIterator.next();
                                } while (((Number) ((Pair) found).getFirst()).intValue() != removeKey);

                                Pair oldEntry = (Pair) found;
                                Marker old_marker = oldEntry != null ? (Marker) oldEntry.getSecond() : null;
                                if (old_marker != null) {
                                    old_marker.remove();
                                    mapFragment.markers.removeIf(new MarkerPairPredicate(old_marker));
                                }
                            }

                            // The label stays empty when no FepuItem in any group has the item's
                            // id. The inner break leaves only the current group, so a later group
                            // with the same id overwrites the name.
                            String name = "";
                            Iterator groupIterator = mapFragment.getViewModel().groups.iterator();

                            while (groupIterator.hasNext()) {
                                FepuGroup group = (FepuGroup) groupIterator.next();
                                Iterator fepuIterator = group.getFepus().iterator();

                                while (fepuIterator.hasNext()) {
                                    FepuItem fepu = (FepuItem) fepuIterator.next();
                                    if (fepu.getId() == ((Number) item.getFirst()).intValue()) {
                                        name = fepu.getName();
                                        break;
                                    }
                                }
                            }

                            GoogleMap map = mapFragment.googleMap;
                            if (map == null) {
                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("googleMap");
                                throw null;
                            }

                            // The icon is a bitmap made by createMarkerBitmap from the looked-up
                            // name. The result of addMarker is checked for null before it is
                            // tagged, stored or changed.
                            Marker marker = map.addMarker((new MarkerOptions()).position((LatLng) item.getSecond()).draggable(false).flat(false).icon(BitmapDescriptorFactory.fromBitmap(mapFragment.createMarkerBitmap(name))));
                            if (marker != null) {
                                // The tag holds the item's id, so code that has only the Marker
                                // can recover which id it shows.
                                marker.setTag(item.getFirst());
                            }

                            if (marker != null) {
                                // Storing the id with the marker is what lets later updates find
                                // and compare this marker by id and position.
                                mapFragment.markers.add(new Pair(item.getFirst(), marker));
                            }

                            FragmentViewerMapBinding panelBinding = mapFragment.getBinding();
                            kotlin.jvm.internal.Intrinsics.checkNotNull(panelBinding);
                            View showAllView = (View) ((TextView) panelBinding.showAll);
                            kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(showAllView, "binding.showAll");
                            // The show-all control is hidden only when exactly one position
                            // arrived, and this is set again for each added marker.
                            showAllView.setVisibility(((List) data).size() != 1 ? View.VISIBLE : View.GONE);
                            if (marker != null) {
                                marker.setDraggable(false);
                            }

                            // With auto-zoom on and all encoders shown, the camera follows only
                            // the selected id at zoom 13. With auto-zoom on and show-all off,
                            // fitAllMarkers runs after every added marker. With auto-zoom off, the
                            // camera is not moved.
                            if (mapFragment.getAutoZoom()) {
                                if (mapFragment.getShowAllEncoders()) {
                                    if (((Number) item.getFirst()).intValue() == mapFragment.getSelectedId()) {
                                        FragmentViewerMapBinding panelBinding2 = mapFragment.getBinding();
                                        kotlin.jvm.internal.Intrinsics.checkNotNull(panelBinding2);
                                        ((TextView) panelBinding2.encoderName).setText(mapFragment.getSelectedEncoderName());
                                        CameraPosition position = CameraPosition.builder()
                                                .target((LatLng) item.getSecond())
                                                .zoom(13.0F)
                                                .build();
                                        kotlin.jvm.internal.Intrinsics.checkNotNullExpressionValue(position, "builder().target(item.se…                 .build()");


                                        // fitBounds acts once: the first follow jumps instantly
                                        // with moveCamera and clears the flag, and later follows
                                        // animate over 50 ms.
                                        if (mapFragment.getFitBounds()) {
                                            GoogleMap fitAllBounds = mapFragment.googleMap;
                                            if (fitAllBounds == null) {
                                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("googleMap");
                                                throw null;
                                            }

                                            fitAllBounds.moveCamera(CameraUpdateFactory.newCameraPosition(position));
                                            mapFragment.setFitBounds(false);
                                        } else {
                                            GoogleMap fitMarkerBounds = mapFragment.googleMap;
                                            if (fitMarkerBounds == null) {
                                                kotlin.jvm.internal.Intrinsics.throwUninitializedPropertyAccessException("googleMap");
                                                throw null;
                                            }

                                            fitMarkerBounds.animateCamera(CameraUpdateFactory.newCameraPosition(position), 50, null);
                                        }
                                    }
                                } else {
                                    mapFragment.fitAllMarkers();
                                }
                            }
                            // Ends the marker scan for this item after one new marker. The outer
                            // loop then takes the next item.
                            break;
                        }

                    }
                }
                break;
            // ~~~ ViewerSettingsFragment ~~~ //
            default:
                // The posted string is written directly as the first dropdown's text.
                String qr = (String) data;
                ViewerSettingsFragment settingsFragment =  (ViewerSettingsFragment) owner;
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
                FormBinding formBinding = settingsFragment.binding;
                kotlin.jvm.internal.Intrinsics.checkNotNull(formBinding);
                ((TextView) formBinding.firstDropdown).setText(qr);

        }

    }
}
