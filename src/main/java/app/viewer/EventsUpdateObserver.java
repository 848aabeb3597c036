/*
 * LiveData observer for the events screen. Variant 0 receives the loaded event list. If the list
 * has events, it installs a fresh EventListAdapter on the recycler view, wired with
 * EventItemSelectAction for play and details taps and with a RecordingCallback; if the list is
 * empty, it shows the empty-state text instead. Any other variant receives the delete flag and
 * reloads the list for the fragment's startDate and endDate when the flag is true. Every branch
 * that touches views reads the fragment's binding through checkNotNull, which throws if the view
 * is gone.
 */
package app.viewer;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.viewer.ui.EventListAdapter;
import app.views.EventsListViews;

import com.videosoft.android.viewer.model.FepuEvent;
import com.videosoft.android.viewer.view.ViewerEventsFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;

import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.base.BaseDateTime;

public final class EventsUpdateObserver implements Observer {
    public final int variant;
    public final ViewerEventsFragment fragment;

    public EventsUpdateObserver(ViewerEventsFragment viewerEventsFragment, int variant) {
        this.variant = variant;
        this.fragment = viewerEventsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        int variant = this.variant;
        ViewerEventsFragment viewerEventsFragment = this.fragment;
        switch (variant) {
            case 0:
                // The cast fails on anything but a List, and checkNotNullExpressionValue throws on
                // null, so the view model must post a non-null list.
                List list = (List) value;
                Intrinsics.checkNotNullParameter(viewerEventsFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(list, "it");
                if (!list.isEmpty()) {
                    // A new adapter is built on every non-empty update and replaces the one set
                    // before.
                    viewerEventsFragment.eventListAdapter = new EventListAdapter(new EventItemSelectAction(viewerEventsFragment, 0), new RecordingCallback(viewerEventsFragment, 3), new EventItemSelectAction(viewerEventsFragment, 1));
                    EventsListViews binding = viewerEventsFragment.binding;
                    Intrinsics.checkNotNull(binding);
                    EventListAdapter adapter = viewerEventsFragment.eventListAdapter;
                    if (adapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("eventListAdapter");
                        throw null;
                    }
                    ((RecyclerView) binding.recyclerView).setAdapter(adapter);
                    EventsListViews binding2 = viewerEventsFragment.binding;
                    Intrinsics.checkNotNull(binding2);
                    ((RecyclerView) binding2.recyclerView).setLayoutManager(new LinearLayoutManager(viewerEventsFragment.requireContext(), LinearLayoutManager.VERTICAL, false));
                    EventListAdapter eventListAdapter = viewerEventsFragment.eventListAdapter;
                    if (eventListAdapter == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("eventListAdapter");
                        throw null;
                    }
                    // The events are copied into the adapter's own ArrayList, so later changes to the
                    // posted list do not reach it.
                    DateTime firstDay = ((FepuEvent) kotlin.collections.CollectionsKt.first(list)).getTime().withTimeAtStartOfDay();
                    BaseDateTime lastDay = ((FepuEvent) kotlin.collections.CollectionsKt.last(list)).getTime().withTimeAtStartOfDay();
                    long firstDayMillis = firstDay.getMillis();
                    long lastDayMillis = lastDay.getMillis();
                    new Duration(firstDayMillis, lastDayMillis);
                    ArrayList events = eventListAdapter.events;
                    events.clear();
                    events.addAll(list);
                    // notifyDataSetChanged rebinds every row, since the whole contents were
                    // replaced rather than changed item by item.
                    eventListAdapter.notifyDataSetChanged();
                    EventsListViews binding3 = viewerEventsFragment.binding;
                    Intrinsics.checkNotNull(binding3);
                    ((RecyclerView) binding3.recyclerView).setVisibility(View.VISIBLE);
                    EventsListViews binding4 = viewerEventsFragment.binding;
                    Intrinsics.checkNotNull(binding4);
                    ((TextView) binding4.emptyText).setVisibility(View.INVISIBLE);
                    return;
                }
                // An empty list hides the recycler view and shows the empty text, but leaves any
                // earlier adapter attached.
                EventsListViews binding5 = viewerEventsFragment.binding;
                Intrinsics.checkNotNull(binding5);
                ((RecyclerView) binding5.recyclerView).setVisibility(View.INVISIBLE);
                EventsListViews binding6 = viewerEventsFragment.binding;
                Intrinsics.checkNotNull(binding6);
                ((TextView) binding6.emptyText).setVisibility(View.VISIBLE);
                return;
            default:
                Boolean bool = (Boolean) value;
                Intrinsics.checkNotNullParameter(viewerEventsFragment, "this$0");
                Intrinsics.checkNotNullExpressionValue(bool, "it");
                // On true, the list is requested again for the range in startDate and endDate,
                // both epoch milliseconds. The flag is then posted back to false, so the next call
                // does nothing.
                if (bool.booleanValue()) {
                    ViewerViewModel viewModel = viewerEventsFragment.getViewModel();
                    long dateStart = viewerEventsFragment.startDate;
                    DateTime startTime = new DateTime(dateStart);
                    long dateEnd = viewerEventsFragment.endDate;
                    // The range comes from the fragment's startDate and endDate, which
                    // DatePickedAction sets from the date picker, not from the view model's saved
                    // range that DefaultDateRangeCoroutine uses.
                    viewModel.requestEventList(startTime, new DateTime(dateEnd));
                    viewerEventsFragment.getViewModel().deleteData.postValue(Boolean.FALSE);
                    return;
                }
                return;
        }
    }
}
