package app.encoder2;

import android.widget.PopupMenu;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

public final class DismissPopupMenuCoroutine extends Q0.h implements W0.p_2 {
    public final PopupMenu menu;
    public final EncoderVideoRecordFragment fragment;

    @Override
    public final O0.d_2 create(Object value, O0.d_2 completion) {
        return new DismissPopupMenuCoroutine(this.menu, this.fragment, completion);
    }

    /**
     * Each call creates a new copy and runs it straight away. Nothing in the body suspends, so the
     * call returns unit directly.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        DismissPopupMenuCoroutine coroutine = (DismissPopupMenuCoroutine)this.create(scope, (O0.d_2)completion);
        L0.m_2 unit = L0.m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = P0.a_2.COROUTINE_SUSPENDED;
        a.a_2.P(result);
        // The menu is dismissed and menuShowing cleared in one step, so the flag cannot lag behind
        // the menu.
        this.menu.dismiss();
        this.fragment.menuShowing = false;
        return L0.m_2.a;
    }

    public DismissPopupMenuCoroutine(PopupMenu menu, EncoderVideoRecordFragment fragment, O0.d_2 continuation) {
        super(continuation);
        this.menu = menu;
        this.fragment = fragment;
    }
}
