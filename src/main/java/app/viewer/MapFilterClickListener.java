/*
 * Click handler for the map screen's filter controls; it reads the view model's gpsData list of
 * pairs, each holding a unit id and a LatLng. Variant 0 turns auto-zoom on and clears the
 * show-all-encoders flag. When positions exist, it also animates the camera to a box holding every
 * position and labels the filter as all. Any other variant builds a popup menu with one entry per
 * pair, labelled by looking the id up across the view model's groups, and passes the selection to
 * ViewerMenuItemClickListener variant 1.
 */
package app.viewer;

import android.graphics.Color;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.videosoft.android.encoder.databinding.FragmentViewerMapBinding;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FepuGroup;
import com.videosoft.android.viewer.model.FepuItem;

import java.util.Iterator;
import java.util.List;

import kotlin.Pair;
import kotlin.collections.EmptyList;
import kotlin.jvm.internal.Intrinsics;

public final class MapFilterClickListener implements View.OnClickListener {
    public final int variant;
    public final ViewerMapFragment fragment;

    public MapFilterClickListener(ViewerMapFragment viewerMapFragment, int variant) {
        this.variant = variant;
        this.fragment = viewerMapFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int variant = this.variant;
        ViewerMapFragment viewerMapFragment = this.fragment;
        switch (variant) {
            case 0:
                Intrinsics.checkNotNullParameter(viewerMapFragment, "this$0");
                // Both flags are set before the empty check, so they change even when there is
                // nothing to frame.
                viewerMapFragment.setAutoZoom(true);
                viewerMapFragment.setShowAllEncoders(false);
                List list = (List) viewerMapFragment.getViewModel().gpsData.getValue();
                if (list == null) {
                    // A missing gpsData value is treated as an empty list, which leaves the camera
                    // and label untouched.
                    list = EmptyList.INSTANCE;
                }
                if (!list.isEmpty()) {
                    LatLngBounds.Builder builder = LatLngBounds.builder();
                    Intrinsics.checkNotNullExpressionValue(builder, "builder()");
                    Iterator it = list.iterator();
                    while (it.hasNext()) {
                        // Each position widens the builder's box; a single position gives a
                        // zero-size box around one point.
                        builder.include((LatLng) ((Pair) it.next()).getSecond());
                    }
                    GoogleMap googleMap = viewerMapFragment.googleMap;
                    if (googleMap == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("googleMap");
                        throw null;
                    }
                    // The 150 is padding in pixels between the bounds and the map edges. googleMap
                    // must already be assigned, or the uninitialized-property exception above is
                    // thrown.
                    googleMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 150));
                    FragmentViewerMapBinding binding = viewerMapFragment.getBinding();
                    Intrinsics.checkNotNull(binding);
                    ((TextView) binding.filterLabel).setText(viewerMapFragment.getString(R.string.all));
                    return;
                }
                return;
            default:
                Intrinsics.checkNotNullParameter(viewerMapFragment, "this$0");
                PopupMenu popupMenu = new PopupMenu(viewerMapFragment.requireContext(), view);
                List list2 = (List) viewerMapFragment.getViewModel().gpsData.getValue();
                // With no gpsData value, the popup is shown with no items.
                if (list2 != null) {
                    Iterator it2 = list2.iterator();
                    while (it2.hasNext()) {
                        Pair pair = (Pair) it2.next();
                        // Look up the display name of the unit whose id is the pair's first value.
                        Iterator groups = viewerMapFragment.getViewModel().groups.iterator();
                        // An id found in no group keeps this empty label. If an id appears in
                        // several groups, the last match wins, because the loops do not stop
                        // early.
                        String str = "";
                        while (groups.hasNext()) {
                            for (FepuItem fepuItem : ((FepuGroup) groups.next()).getFepus()) {
                                if (fepuItem.getId() == ((Number) pair.getFirst()).intValue()) {
                                    str = fepuItem.getName();
                                }
                            }
                        }
                        SpannableString spannableString = new SpannableString(str);
                        // The match is by name, so every unit sharing the selected name is marked.
                        if (Intrinsics.areEqual(str, viewerMapFragment.getSelectedEncoderName())) {
                            // Red marks the currently selected unit.
                            spannableString.setSpan(new ForegroundColorSpan(Color.RED), 0, spannableString.length(), 0);
                        }
                        // The unit id becomes the menu item id, so the click listener can read it
                        // back from getItemId. Group and order are both 0, so items keep insertion
                        // order.
                        popupMenu.getMenu().add(0, ((Number) pair.getFirst()).intValue(), 0, spannableString);
                    }
                }
                popupMenu.setOnMenuItemClickListener(new ViewerMenuItemClickListener(viewerMapFragment, 1));
                popupMenu.show();
                return;
        }
    }
}
