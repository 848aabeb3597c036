/*
 * Handles the choice of a stream within a group: it records the chosen fepu, stream, profile and
 * group in the owning fragment's view model, copies the current expand state of groups and fepus
 * there, then navigates to the video viewer. invoke unboxes the three arguments and hands them to
 * b.
 */
package app.viewer.ui;

import app.viewer.AllStreamsLambda;

import androidx.navigation.NavController;
import androidx.navigation.fragment.FragmentKt;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.model.FepuGroup;
import com.videosoft.android.viewer.view.ViewerAllStreamsFragment;

import java.util.ArrayList;

public final class GroupSelectHandler extends kotlin.jvm.internal.Lambda implements kotlin.jvm.functions.Function3 {
    public final FepuGroupAdapter adapter;
    public final int groupIndex;

    public GroupSelectHandler(FepuGroupAdapter adapter, int groupIndex) {
        super(3);
        this.adapter = adapter;
        this.groupIndex = groupIndex;
    }

    @Override
    public final Object invoke(Object fepuId, Object streamIndex, Object profile) {
        this.b(((Number)fepuId).intValue(), ((Number)streamIndex).intValue(), (String)profile);
        return kotlin.Unit.INSTANCE;
    }

    public final void b(int fepuId, int streamIndex, String profile) {
        FepuGroupAdapter adapter0 = adapter;
        // The group id comes from this handler's adapter at the index fixed at construction.
        int groupId = ((FepuGroup) (adapter0.groups).get(groupIndex)).getGroupid();

        AllStreamsLambda listener0 = adapter0.listener;

        ViewerAllStreamsFragment viewerAllStreamsFragment = (ViewerAllStreamsFragment) listener0.fragment;
        viewerAllStreamsFragment.getViewModel().fepuId = (fepuId);
        viewerAllStreamsFragment.getViewModel().streamId = (streamIndex);
        viewerAllStreamsFragment.getViewModel().profileName = (profile);
        viewerAllStreamsFragment.getViewModel().groupId = (groupId);
        ((ArrayList)viewerAllStreamsFragment.getViewModel().selectedGroups).addAll( viewerAllStreamsFragment.groupsAdapter.expanded );
        ArrayList newList0 =  new ArrayList();

        // From here on the fragment's own groupsAdapter is read, not the adapter field, for both
        // the expand flags and the groups.
        adapter0 = viewerAllStreamsFragment.groupsAdapter;

        // pair every fepu's expanded state with the id of its group
        for ( int i = 0, adapterCount = (adapter0.fepuAdapters).size(); i < adapterCount; i = i + 1 ) {
            ArrayList child_items = (ArrayList) ((FepuAdapter) (adapter0.fepuAdapters).get(i)).expanded;

            // number of fepus in this group
            int fepusLength = ((FepuGroup) (adapter0.groups).get(i)).getFepus().size();
            for (int j=0; j < fepusLength; j++) {
                newList0.add(new kotlin.Pair(Integer.valueOf(((FepuGroup) (adapter0.groups).get(i)).getGroupid()), child_items.get(j)));
            }
        }

        ((ArrayList)(viewerAllStreamsFragment.getViewModel().selectedStreams)).addAll( newList0 );
        viewerAllStreamsFragment.getViewModel().groupId = (groupId);
        // Navigation runs last, after every view model field and list has been written.
        NavController nav = FragmentKt.findNavController(viewerAllStreamsFragment);
        nav.navigate(R.id.action_mainViewer_to_videoViewer);

    }
}
