/*
 * Lists encoder events for a date range. onViewCreated seeds startDate and endDate from the range
 * stored in the view model and wires the range button. It observes the event list with kind 0 and
 * delete results with kind 1. It then launches DefaultDateRangeCoroutine in the view's lifecycle
 * scope, which cancels the coroutine when the view is destroyed. showDatePicker picks one day per
 * call.
 */
package com.videosoft.android.viewer.view;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.lifecycle.LifecycleOwnerKt;

import com.videosoft.android.encoder.R;

import java.util.Calendar;

import app.viewer.DateSetListenerAdapter;
import app.viewer.DefaultDateRangeCoroutine;
import app.viewer.EventsClickListener;
import app.viewer.EventsUpdateObserver;
import app.viewer.ViewerBaseFragment;
import app.viewer.ui.EventListAdapter;
import app.views.EventsListViews;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.BuildersKt;

/** The encoder's events for a date range, newest first; the range dialog picks start and end days. */
public final class ViewerEventsFragment extends ViewerBaseFragment {
    public EventsListViews binding;
    public EventListAdapter eventListAdapter;
    public AlertDialog dialog;
    public long startDate;
    public long endDate;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_viewer_events, container, false);
        binding = new EventsListViews(v, v.findViewById(R.id.eventsRecycler), v.findViewById(R.id.eventsEmpty));
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The range last asked for, else today.
        startDate = getViewModel().eventRangeStart != 0 ? getViewModel().eventRangeStart : System.currentTimeMillis();
        // The stored end is used only when a start is stored; with no stored start, end equals
        // start, so the range is just the current moment.
        endDate = getViewModel().eventRangeStart != 0 ? getViewModel().eventRangeEnd : startDate;
        view.findViewById(R.id.eventsRange).setOnClickListener(new EventsClickListener(this, 0));
        getViewModel().eventListData.observe(getViewLifecycleOwner(), new EventsUpdateObserver(this, 0));
        getViewModel().deleteData.observe(getViewLifecycleOwner(), new EventsUpdateObserver(this, 1));
        // The coroutine is launched in the view lifecycle scope with an empty context and default
        // start, so it begins at once and is cancelled with the view.
        BuildersKt.launch(LifecycleOwnerKt.getLifecycleScope(getViewLifecycleOwner()), kotlin.coroutines.EmptyCoroutineContext.INSTANCE,
                kotlinx.coroutines.CoroutineStart.DEFAULT, new DefaultDateRangeCoroutine(this, null));
    }

    /** A date picker on today that allows no future day; the picked day goes to callback as epoch milliseconds. */
    public void showDatePicker(Function1 callback) {
        Calendar calendar = Calendar.getInstance();
        // Opens on the current year, month and day; Calendar.MONTH is zero-based, which is the
        // same base DatePickerDialog expects.
        DatePickerDialog picker = new DatePickerDialog(requireContext(), new DateSetListenerAdapter(2, callback),
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        // The maximum is the current moment, so any later day is greyed out while today itself
        // stays selectable.
        picker.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        picker.show();
    }
}
