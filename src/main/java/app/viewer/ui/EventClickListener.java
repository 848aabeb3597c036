/*
 * Routes a tap on an event row to one of three callbacks held by the event list adapter, chosen by
 * the variant fixed at construction. Variant 0 passes the row position to the play callback.
 * Variant 1 passes the event's id, parsed as an integer, to the click callback. Any other variant
 * passes id, time and camera number to the download callback.
 */
package app.viewer.ui;

import android.view.View;

import com.videosoft.android.viewer.model.FepuEvent;

import org.joda.time.DateTime;

public final class EventClickListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick: 0 plays, 1 opens, and any other value downloads.
     */
    public final int variant;
    public final EventListAdapter adapter;
    /**
     * Captured when the row is bound, so it indexes events as they were at that moment.
     */
    public final int position;

    public EventClickListener(EventListAdapter eventListAdapter, int position, int variant) {
        this.variant = variant;
        this.adapter = eventListAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        int which = this.variant;
        EventListAdapter eventListAdapter = this.adapter;
        switch (which) {
            case 0:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventListAdapter, "this$0");
                Integer num = (Integer) this.position;
                eventListAdapter.onEventPlay.invoke(num);
                return;
            case 1:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventListAdapter, "this$0");
                // The event id is stored as a string, so an id that is not all digits makes
                // parseInt throw NumberFormatException from inside the click.
                Integer eventId = Integer.valueOf(Integer.parseInt(((FepuEvent) eventListAdapter.events.get(this.position)).getId()));
                eventListAdapter.onEventClick.invoke(eventId);
                return;
            default:
                kotlin.jvm.internal.Intrinsics.checkNotNullParameter(eventListAdapter, "this$0");
                int index = this.position;
                Integer downloadEventId = Integer.valueOf(Integer.parseInt(((FepuEvent) eventListAdapter.events.get(index)).getId()));
                DateTime time = ((FepuEvent) eventListAdapter.events.get(index)).getTime();
                // A camera string made only of digits becomes its integer, e.g. "3" gives 3, while
                // anything else, such as "-" or "cam1", is sent as 0; an empty string fails the
                // regex because \d+ needs at least one digit.
                Integer cameraNumber = ((FepuEvent) eventListAdapter.events.get(index)).getCamera().matches("\\d+") ? Integer.valueOf(((FepuEvent) eventListAdapter.events.get(index)).getCamera()) : 0;
                eventListAdapter.onEventDownload.invoke(downloadEventId, time, cameraNumber);
                return;
        }
    }
}
