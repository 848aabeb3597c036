/*
 * Coroutine body that asks the events view model to load the event list once, using the saved
 * range when there is one. invoke builds a fresh instance through create with the given
 * continuation and runs invokeSuspend on it directly. The body has no suspension point, so it
 * finishes in one pass and returns Unit.
 */
package app.viewer;

import com.videosoft.android.viewer.view.ViewerEventsFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

import org.joda.time.DateTime;

public final class DefaultDateRangeCoroutine extends SuspendLambda implements Function2<CoroutineScope, Continuation<? super Unit>, Object> {
    public final ViewerEventsFragment fragment;

    public DefaultDateRangeCoroutine(ViewerEventsFragment viewerEventsFragment, Continuation continuation) {
        super(2, continuation);
        this.fragment = viewerEventsFragment;
    }

    @Override
    public final Continuation create(Object value, Continuation<?> continuation) {
        // The value argument is ignored and only the fragment is copied, so each launch gets its
        // own instance bound to the new continuation.
        return new DefaultDateRangeCoroutine(this.fragment, continuation);
    }

    @Override // kotlin.jvm.functions.Function2
    public final Object invoke(CoroutineScope coroutineScope, Continuation<? super Unit> continuation) {
        DefaultDateRangeCoroutine defaultDateRangeCoroutine = (DefaultDateRangeCoroutine) create(coroutineScope, continuation);
        Unit unit = Unit.INSTANCE;
        defaultDateRangeCoroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Rethrows if the coroutine was resumed with a failure result, before any request is made.
        ResultKt.throwOnFailure(result);
        // An eventRangeStart of 0 means no range was saved yet, so both ends of the range are the current
        // instant. Otherwise the range runs from eventRangeStart to eventRangeEnd, both epoch
        // milliseconds.
        if (this.fragment.getViewModel().eventRangeStart == 0) {
            // The two new DateTime() calls each read the clock, so start and end can differ by a
            // few milliseconds.
            this.fragment.getViewModel().requestEventList(new DateTime(), new DateTime());
        } else {
            ViewerViewModel viewModel = this.fragment.getViewModel();
            DateTime rangeStart = new DateTime(this.fragment.getViewModel().eventRangeStart);
            DateTime rangeEnd = new DateTime(this.fragment.getViewModel().eventRangeEnd);
            viewModel.requestEventList(rangeStart, rangeEnd);
        }
        return Unit.INSTANCE;
    }
}
