/*
 * Adapts a one-argument Kotlin function call into a server selection: the argument is read as an
 * int position, passed to ViewerSettingsServerFragment.onItemSelected with the stored fragment,
 * and Unit is returned.
 */
package app.viewer;

import com.videosoft.android.viewer.view.ViewerSettingsServerFragment;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Lambda;

public final class ServerSettingsCallback extends Lambda implements Function1 {
    public final ViewerSettingsServerFragment fragment;
    public final int mode;

    public ServerSettingsCallback(ViewerSettingsServerFragment fragment, int mode) {
        // super(1) gives the lambda an arity of one, matching Function1.
        super(1);
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override
    public final Object invoke(Object value) {
        int mode = this.mode;
        // value must be a Number, or the cast throws ClassCastException.
        int position = ((Number)value).intValue();
        // Every mode value leads to the same onItemSelected call with the same position.
        switch(mode) {
            case 0: {
                ViewerSettingsServerFragment.onItemSelected(this.fragment, position);
                return Unit.INSTANCE;
            }
            default: {
                ViewerSettingsServerFragment.onItemSelected(this.fragment, position);
                return Unit.INSTANCE;
            }
        }
    }
}
