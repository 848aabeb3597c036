/*
 * Observer that moves server data from LiveData into the server settings screen's spinner and
 * list. Kinds 0 and 2 receive a list of VIDServer and show either usernames or stream ids. Kind 1
 * and every other kind receive an index, select that spinner entry and then attach a
 * ServerSelectionListener of kind 0 or 1. Both list kinds write the fragment's shared serverList,
 * spinnerAdapter and recyclerAdapter, so whichever list arrived last decides what both widgets
 * show.
 */
package app.viewer;

import android.content.Context;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import androidx.lifecycle.Observer;

import app.setup.SetupPanelBinding;
import app.viewer.ui.ViewerListAdapter;

import androidx.appcompat.R;
import com.videosoft.android.viewer.model.VIDServer;
import com.videosoft.android.viewer.view.ViewerSettingsServerFragment;

import java.util.ArrayList;
import java.util.List;

public final class ServerListObserver implements Observer {
    public final int kind;
    public final ViewerSettingsServerFragment fragment;

    public ServerListObserver(ViewerSettingsServerFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    @Override
    public final void onChanged(Object value) {
        int i = this.kind;
        ViewerSettingsServerFragment viewerSettingsServerFragment = this.fragment;
        switch (i) {
            case 0: {
                // An empty list leaves serverList unchanged, so the widgets are rebuilt from the
                // previous entries rather than cleared.
                List<VIDServer> list = (List) value;
                if (!list.isEmpty()) {
                    // collectionSizeOrDefault returns the list's own size here, so the capacity
                    // matches the entry count; 10 applies only to iterables without a size.
                    ArrayList usernames = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
                    for (VIDServer server : list) {
                        usernames.add(server.getUsername());
                    }
                    // The mapped usernames replace serverList: three servers give their three
                    // usernames in list order.
                    viewerSettingsServerFragment.serverList = usernames;
                }
                Context context = viewerSettingsServerFragment.requireContext();
                ArrayList arrayList = viewerSettingsServerFragment.serverList;
                // A new ArrayAdapter is built around serverList on every delivery, and the same
                // layout serves both the closed spinner and its dropdown.
                viewerSettingsServerFragment.spinnerAdapter = new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item, arrayList);
                viewerSettingsServerFragment.spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                SetupPanelBinding setupPanelBinding = viewerSettingsServerFragment.binding;
                ArrayAdapter arrayAdapter = viewerSettingsServerFragment.spinnerAdapter;
                ((Spinner) setupPanelBinding.spinner).setAdapter(arrayAdapter);
                ViewerListAdapter viewerListAdapter = viewerSettingsServerFragment.recyclerAdapter;
                ArrayList arrayList2 = viewerSettingsServerFragment.serverList;
                // The recycler adapter copies the entries into its own items list, so a later
                // reassignment of serverList does not reach it until the next delivery.
                ArrayList items = viewerListAdapter.items;
                items.clear();
                items.addAll(arrayList2);
                viewerListAdapter.notifyDataSetChanged();
                return;
            }
            case 1: {
                // The index is unboxed, so a null value throws; setSelection takes it as a
                // position in the spinner's current adapter.
                Integer index = (Integer) value;
                SetupPanelBinding setupPanelBinding2 = viewerSettingsServerFragment.binding;
                int position = index;
                ((Spinner) setupPanelBinding2.spinner).setSelection(position);
                SetupPanelBinding setupPanelBinding3 = viewerSettingsServerFragment.binding;
                ((Spinner) setupPanelBinding3.spinner).setOnItemSelectedListener(new ServerSelectionListener(viewerSettingsServerFragment, 0));
                return;
            }
            case 2: {
                List<VIDServer> list = (List) value;
                if (!list.isEmpty()) {
                    // Same flow as kind 0, but each entry is the server's stream id.
                    ArrayList streamIds = new ArrayList(kotlin.collections.CollectionsKt.collectionSizeOrDefault(list, 10));
                    for (VIDServer server : list) {
                        streamIds.add(server.getStreamid());
                    }
                    viewerSettingsServerFragment.serverList = streamIds;
                }
                Context context = viewerSettingsServerFragment.requireContext();
                ArrayList arrayList = viewerSettingsServerFragment.serverList;
                viewerSettingsServerFragment.spinnerAdapter = new ArrayAdapter<>(context, R.layout.support_simple_spinner_dropdown_item, arrayList);
                viewerSettingsServerFragment.spinnerAdapter.setDropDownViewResource(R.layout.support_simple_spinner_dropdown_item);
                SetupPanelBinding setupPanelBinding = viewerSettingsServerFragment.binding;
                ArrayAdapter arrayAdapter = viewerSettingsServerFragment.spinnerAdapter;
                ((Spinner) setupPanelBinding.spinner).setAdapter(arrayAdapter);
                ViewerListAdapter viewerListAdapter = viewerSettingsServerFragment.recyclerAdapter;
                ArrayList arrayList2 = viewerSettingsServerFragment.serverList;
                ArrayList items = viewerListAdapter.items;
                items.clear();
                items.addAll(arrayList2);
                viewerListAdapter.notifyDataSetChanged();
                return;
            }
            default: {
                Integer index = (Integer) value;
                SetupPanelBinding setupPanelBinding2 = viewerSettingsServerFragment.binding;
                int position = index;
                ((Spinner) setupPanelBinding2.spinner).setSelection(position);
                SetupPanelBinding setupPanelBinding3 = viewerSettingsServerFragment.binding;
                ((Spinner) setupPanelBinding3.spinner).setOnItemSelectedListener(new ServerSelectionListener(viewerSettingsServerFragment, 1));
                return;
            }
        }
    }
}
