/*
 * Observer for LiveData changes; mode 0 casts each value to Integer, and any other mode casts it
 * to Boolean and reads BootActivity.bootState; a value of another type makes the cast throw.
 */
package app.encoder2;

import androidx.lifecycle.Observer;

import com.videosoft.android.combined.view.BootActivity;

public final /* synthetic */ class ObservedValueListener implements Observer {
    public final /* synthetic */ int mode;

    public /* synthetic */ ObservedValueListener(int mode) {
        this.mode = mode;
    }

    @Override
    public final void onChanged(Object obj) {
        switch (this.mode) {
            case 0:
                Integer wearZoomValue = (Integer) obj;
                return;

            default:
                Boolean flag = (Boolean) obj;
                int state = BootActivity.bootState;
                return;
        }
    }
}
