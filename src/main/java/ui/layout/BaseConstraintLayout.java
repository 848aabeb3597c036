/*
 * Abstract ConstraintLayout base that declares NestedScrollingParent3, so concrete subclasses must
 * provide the nested-scroll callbacks. Also exposes a zero DEFAULT_STATE constant.
 */
package ui.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.NestedScrollingParent3;

/**
 * Abstract ConstraintLayout base class
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements NestedScrollingParent3 {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    /**
     * Passes null attributes, so only the Context is used to build it.
     */
    protected BaseConstraintLayout(android.content.Context context) {
        super(context, null);
    }
}
