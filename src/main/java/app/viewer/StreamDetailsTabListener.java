/*
 * Swaps the child fragment shown in the stream details screen as tabs are chosen. Selecting tab 0,
 * 1 or 2 replaces the detailsFrame container with a new recordings, events or map fragment and
 * stores the tab id in fragment.selectedTab. Reselecting rebuilds the same fragment without
 * touching selectedTab. A null tab or any other id leaves the screen unchanged.
 */
package app.viewer;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.tabs.TabLayout;
import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerEventsFragment;
import com.videosoft.android.viewer.view.ViewerStreamDetailsFragment;

public final class StreamDetailsTabListener implements TabLayout.OnTabSelectedListener {
    public final ViewerStreamDetailsFragment fragment;

    public StreamDetailsTabListener(ViewerStreamDetailsFragment fragment) {
        this.fragment = fragment;
    }

    // Tab ids: 0 = recordings, 1 = events, 2 = map
    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        Integer id;
        FragmentTransaction transaction;
        ViewerStreamDetailsFragment fragment = this.fragment;
        if (tab != null) {
            id = Integer.valueOf(tab.getId());
        } else {
            id = null;
        }
        // A null tab takes the same path as an unknown id and returns before any transaction.
        if (id == null || id.intValue() != 0) {
            if (id != null && id.intValue() == 1) {
                transaction = fragment.getChildFragmentManager().beginTransaction().replace(R.id.detailsFrame, new ViewerEventsFragment());
                transaction.commit();
                // tab is non-null here because id was read from it.
                fragment.selectedTab = tab.getId();
                return;
            } else if (id == null || id.intValue() != 2) {
                return;
            }
        } else {
            transaction = fragment.getChildFragmentManager().beginTransaction().replace(R.id.detailsFrame, new RecordingsFragment());
            transaction.commit();
            fragment.selectedTab = tab.getId();
            return;
        }
        // Reached only for id 2.
        transaction = fragment.getChildFragmentManager().beginTransaction().replace(R.id.detailsFrame, new ViewerMapFragment());
        transaction.commit();
        fragment.selectedTab = tab.getId();
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        ViewerStreamDetailsFragment fragment = this.fragment;
        if (tab != null && tab.getId() == 0) {
            // Each reselect commits a new instance, so the previous child fragment is replaced by
            // a new one.
            FragmentTransaction recordingsTransaction = fragment.getChildFragmentManager().beginTransaction().replace(R.id.detailsFrame, new RecordingsFragment());
            recordingsTransaction.commit();
        }
        if (tab != null && tab.getId() == 1) {
            FragmentTransaction eventsTransaction = fragment.getChildFragmentManager().beginTransaction().replace(R.id.detailsFrame, new ViewerEventsFragment());
            eventsTransaction.commit();
        }
        if (tab != null && tab.getId() == 2) {
            FragmentTransaction mapTransaction = fragment.getChildFragmentManager().beginTransaction().replace(R.id.detailsFrame, new ViewerMapFragment());
            mapTransaction.commit();
        }
    }

    /**
     * Leaving a tab does nothing; the next selection's replace removes the old child fragment from
     * detailsFrame.
     */
    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
