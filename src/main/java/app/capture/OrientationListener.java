/*
 * OrientationEventListener whose callback ignores every reported orientation, so enabling it has
 * no effect.
 */
package app.capture;

import android.content.Context;
import android.view.OrientationEventListener;

public final class OrientationListener extends OrientationEventListener {
    @Override
    public final void onOrientationChanged(int i) {
    }

    public OrientationListener(Context context) {
        super(context);
    }
}
