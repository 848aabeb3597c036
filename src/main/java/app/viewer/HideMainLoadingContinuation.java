/*
 * A coroutine state machine that awaits hideMainLoadingContinuation once on its fragment and then
 * completes with Unit.
 */
package app.viewer;

import com.videosoft.android.viewer.view.ViewerMainFragment;

import kotlin.ResultKt;
import kotlin.Unit;
import kotlin.coroutines.Continuation;
import kotlin.coroutines.intrinsics.IntrinsicsKt;
import kotlin.coroutines.jvm.internal.SuspendLambda;
import kotlin.jvm.functions.Function2;

/**
 * The block FragmentObserver launches in the main screen's view lifecycle scope: runs
 * hideMainLoadingContinuation on the fragment.
 */
public final class HideMainLoadingContinuation extends SuspendLambda implements Function2<Object, Object, Object> {
    public final ViewerMainFragment fragment;
    /**
     * 0 before the first run, 1 once the call has been made; it picks the branch each time
     * invokeSuspend runs, including on resume.
     */
    public int label;

    public HideMainLoadingContinuation(ViewerMainFragment fragment, Continuation completion) {
        super(2, completion);
        this.fragment = fragment;
    }

    @Override
    public final Continuation create(Object value, Continuation completion) {
        return new HideMainLoadingContinuation(this.fragment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        // Each invoke builds a fresh instance through create and starts it with Unit as the
        // result.
        return ((HideMainLoadingContinuation) create(scope, (Continuation) completion)).invokeSuspend(Unit.INSTANCE);
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = IntrinsicsKt.getCOROUTINE_SUSPENDED();
        switch (this.label) {
            case 0:
                ResultKt.throwOnFailure(result);
                // Set before the call so that a resume after suspension goes to case 1.
                this.label = 1;
                // When the call suspends, the marker is returned; the later resume passes its
                // result to case 1, which rethrows a failure.
                if (HideMainLoadingContinuationKt.hideMainLoadingContinuation(this.fragment, this) == suspended) {
                    return suspended;
                }
                break;
            case 1:
                ResultKt.throwOnFailure(result);
                break;
            default:
                throw new IllegalStateException("call to 'resume' before 'invoke' with coroutine");
        }
        return Unit.INSTANCE;
    }
}
