/*
 * A two-argument suspend lambda that restarts viewing. ViewerViewModel.receivedVideoPacket
 * launches it on the main dispatcher after stopViewing, and it calls startViewing on the view
 * model it was built with.
 */
package app.viewer;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;
import kotlinx.coroutines.CoroutineScope;

/** Runs on Main after a frame failed to decode (the viewing was stopped): starts viewing again. */
public final class VideoErrorCoroutine extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ViewerViewModel viewModel;

    public VideoErrorCoroutine(ViewerViewModel viewModel, Continuation continuation) {
        super(2, continuation);
        this.viewModel = viewModel;
    }

    @Override
    public final Continuation create(Object value, Continuation continuation) {
        // Builds a fresh instance bound to the same view model and the new continuation; the scope
        // value is not used.
        return new VideoErrorCoroutine(viewModel, continuation);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        return ((VideoErrorCoroutine) create((CoroutineScope) scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // A failed result passed in is rethrown here before startViewing runs.
        ResultKt.throwOnFailure(result);
        viewModel.startViewing();
        return Unit.INSTANCE;
    }
}
