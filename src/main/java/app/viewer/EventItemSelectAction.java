/*
 * Row callbacks for the event list on the events screen, created by EventsUpdateObserver when it
 * builds the EventListAdapter. Both branches read state from the fragment's view model and then
 * move on through the navigation controller. The play branch checks two permission bits first and
 * shows a no-permission toast if either is missing. The details branch posts the tapped event to
 * selectedEventData before it navigates.
 */
package app.viewer;

import android.widget.Toast;

import androidx.navigation.fragment.FragmentKt;

import app.playback.UserPermission;

import com.videosoft.android.encoder.R;
import com.videosoft.android.viewer.view.ViewerEventsFragment;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Callback for a tapped event row. Variant 0 (the row's play icon, given the event's id) opens the
 * video viewer at that event; any other variant (the row, given its position) opens the event details.
 */
public final class EventItemSelectAction extends Lambda implements Function1 {
    public final int variant;
    public final ViewerEventsFragment fragment;

    public EventItemSelectAction(ViewerEventsFragment viewerEventsFragment, int variant) {
        super(1);
        this.variant = variant;
        this.fragment = viewerEventsFragment;
    }

    @Override // kotlin.jvm.functions.Function1
    public Object invoke(Object arg) {
        // The adapter passes a boxed integer; intValue unboxes it, and a null argument would
        // throw.
        return invoke(((Number) arg).intValue());
    }

    public final Unit invoke(int position) {
        int variant = this.variant;
        ViewerEventsFragment viewerEventsFragment = this.fragment;
        switch (variant) {
            case 0:
                // Permissions are bit flags, one bit per permission value.
                Object value = viewerEventsFragment.getViewModel().permissionsData.getValue();
                // checkNotNull throws if permissions have not been loaded yet, so the play action
                // needs permissionsData to hold a value.
                Intrinsics.checkNotNull(value);
                int intValue = ((Number) value).intValue();
                UserPermission userPermission = UserPermission.ALARM_USE;
                Intrinsics.checkNotNullParameter(userPermission, "permission");
                // Permission value n maps to bit n-1. For example, a value of 3 tests mask 1 << 2
                // = 4, so a permission word of 7 (binary 111) passes and 3 (binary 011) fails.
                if ((intValue & (1 << (userPermission.getValue() - 1))) != 0) {
                    Object value2 = viewerEventsFragment.getViewModel().permissionsData.getValue();
                    Intrinsics.checkNotNull(value2);
                    int intValue2 = ((Number) value2).intValue();
                    UserPermission userPermission2 = UserPermission.PLAYBACK_CONTROL;
                    Intrinsics.checkNotNullParameter(userPermission2, "permission");
                    // Both ALARM_USE and PLAYBACK_CONTROL must be set; if the first bit is
                    // missing, this second check is skipped and the same toast is shown.
                    if ((intValue2 & (1 << (userPermission2.getValue() - 1))) != 0) {
                        // The event id is stored on the view model before navigating, so the
                        // viewer can play from the event (VideoViewerFragment.playChosenEvent).
                        viewerEventsFragment.getViewModel().chosenEventId = position;
                        FragmentKt.findNavController(viewerEventsFragment).navigate(R.id.VideoViewerFragment);
                        break;
                    } else {
                        Toast.makeText(viewerEventsFragment.requireContext(), viewerEventsFragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                        break;
                    }
                } else {
                    Toast.makeText(viewerEventsFragment.requireContext(), viewerEventsFragment.getString(R.string.no_permission), Toast.LENGTH_SHORT).show();
                    break;
                }
            default:
                // A null list makes the tap do nothing, while a position beyond the list size
                // throws from list.get.
                List list = (List) viewerEventsFragment.getViewModel().eventListData.getValue();
                if (list != null) {
                    // postValue hands the value to the main thread later, so getValue does not yet
                    // return it when navigate is called just below.
                    viewerEventsFragment.getViewModel().selectedEventData.postValue(list.get(position));
                    FragmentKt.findNavController(viewerEventsFragment).navigate(R.id.eventList_to_details);
                    break;
                }
                break;
        }
        return Unit.INSTANCE;
    }
}
