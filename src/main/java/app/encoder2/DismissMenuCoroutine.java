package app.encoder2;

import android.widget.PopupMenu;

import com.videosoft.android.encoder.view.EncoderVideoRecordFragment;

public final class DismissMenuCoroutine extends Q0.h implements W0.p_2 {
    public final PopupMenu menu;
    public final EncoderVideoRecordFragment fragment;

    @Override
    public final O0.d_2 create(Object value, O0.d_2 completion) {
        return new DismissMenuCoroutine(this.menu, this.fragment, completion);
    }

    /**
     * Each call builds a fresh instance and runs its body at once. The body never suspends, so
     * unit is returned directly.
     */
    @Override
    public final Object invoke(Object scope, Object completion) {
        DismissMenuCoroutine coroutine = (DismissMenuCoroutine)this.create(scope, (O0.d_2)completion);
        L0.m_2 unit = L0.m_2.a;
        coroutine.invokeSuspend(unit);
        return unit;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        Object suspended = P0.a_2.COROUTINE_SUSPENDED;
        a.a_2.P(result);
        // Dismissing the menu and clearing menuShowing happen together, so the flag keeps matching
        // the menu.
        this.menu.dismiss();
        this.fragment.menuShowing = false;
        return L0.m_2.a;
    }

    public DismissMenuCoroutine(PopupMenu menu, EncoderVideoRecordFragment fragment, O0.d_2 continuation) {
        super(continuation);
        this.menu = menu;
        this.fragment = fragment;
    }
}
