/*
 * Hides a view once its animation ends, then runs a supplied callback.
 */
package app.ui;

import android.view.View;
import android.view.animation.Animation;

import kotlin.jvm.functions.Function0;

public final class HideOnAnimationEnd implements Animation.AnimationListener {
    public final View view;
    public final Function0 onEnd;

    public HideOnAnimationEnd(View view, Function0 onEnd) {
        this.view = view;
        this.onEnd = onEnd;
    }

    public final void onAnimationEnd(Animation animation) {
        // The view is set to GONE before the callback runs, so the callback sees it hidden and
        // removed from layout.
        view.setVisibility(View.GONE);
        onEnd.invoke();
    }

    public final void onAnimationRepeat(Animation animation) {}
    public final void onAnimationStart(Animation animation) {}
}
