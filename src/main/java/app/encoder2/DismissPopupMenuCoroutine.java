/*
 * Coroutine body that dismisses a PopupMenu and clears the fragment's menuShowing flag, behaving
 * the same as DismissMenuCoroutine. Because it has no suspension point, it finishes within one
 * invokeSuspend call.
 */
package app.encoder2;

import android.widget.PopupMenu;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

public final class DismissPopupMenuCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PopupMenu menu;
    public final EncoderVideoRecordFragment fragment;

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // Each call creates a new instance tied to the given completion, sharing the same menu and
        // fragment.
        return new DismissPopupMenuCoroutine(this.menu, this.fragment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        DismissPopupMenuCoroutine coroutine = (DismissPopupMenuCoroutine)this.create(scope, (kotlin.coroutines.Continuation)completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // invoke builds a new instance, runs its body immediately and then returns Unit.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        kotlin.ResultKt.throwOnFailure(result);
        this.menu.dismiss();
        // The flag is cleared only after dismiss returns, so an exception from dismiss leaves it
        // set.
        this.fragment.menuShowing = false;
        return kotlin.Unit.INSTANCE;
    }

    public DismissPopupMenuCoroutine(PopupMenu menu, EncoderVideoRecordFragment fragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.menu = menu;
        this.fragment = fragment;
    }
}
