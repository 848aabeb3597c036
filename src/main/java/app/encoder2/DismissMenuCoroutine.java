/*
 * Coroutine body that closes a popup menu and marks on the fragment that no menu is showing. It
 * has no suspension point, so a single invokeSuspend call does all of its work.
 */
package app.encoder2;

import android.widget.PopupMenu;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

public final class DismissMenuCoroutine extends kotlin.coroutines.jvm.internal.SuspendLambda implements kotlin.jvm.functions.Function2<Object, Object, Object> {
    public final PopupMenu menu;
    public final EncoderVideoRecordFragment fragment;

    @Override
    public final kotlin.coroutines.Continuation create(Object value, kotlin.coroutines.Continuation completion) {
        // Builds a fresh copy bound to the given completion; the incoming value is not kept.
        return new DismissMenuCoroutine(this.menu, this.fragment, completion);
    }

    @Override
    public final Object invoke(Object scope, Object completion) {
        DismissMenuCoroutine coroutine = (DismissMenuCoroutine)this.create(scope, (kotlin.coroutines.Continuation)completion);
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        // Runs the body right away and returns Unit, ignoring what invokeSuspend returns.
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = kotlin.coroutines.intrinsics.IntrinsicsKt.getCOROUTINE_SUSPENDED();
        // A failed resume result is rethrown here, before the menu is touched.
        kotlin.ResultKt.throwOnFailure(result);
        this.menu.dismiss();
        this.fragment.menuShowing = false;
        return kotlin.Unit.INSTANCE;
    }

    public DismissMenuCoroutine(PopupMenu menu, EncoderVideoRecordFragment fragment, kotlin.coroutines.Continuation continuation) {
        super(2, continuation);
        this.menu = menu;
        this.fragment = fragment;
    }
}
