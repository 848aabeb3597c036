package ui.layout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.y_2;

/**
 * Abstract ConstraintLayout base class
 */
public abstract class BaseConstraintLayout extends ConstraintLayout implements y_2 {
    public static final int DEFAULT_STATE;

    static {
        DEFAULT_STATE = 0;
    }

    protected BaseConstraintLayout() {
        super(null, null);
    }
}
