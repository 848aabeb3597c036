/*
 * Base activity that asks for permission to post notifications at creation on API level 33 and
 * above. It also offers a helper that removes the title bar and goes fullscreen.
 */
package app.ui;

import android.os.Build;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import androidx.appcompat.app.AppCompatActivity;

import java.util.LinkedHashMap;

public abstract class BaseActivity extends AppCompatActivity {

    /**
     * Sent with the permission request so a result handler can tell this request apart; no handler
     * here reads it.
     */
    public final int notificationPermissionRequestCode;

    public BaseActivity() {
        new LinkedHashMap<>();
        notificationPermissionRequestCode = 112;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        try {
            // SDK_INT > 32 means API level 33 or higher, where POST_NOTIFICATIONS is a runtime
            // permission; any exception from the request is swallowed, so onCreate always
            // completes.
            if (Build.VERSION.SDK_INT > 32) {
                ActivityCompat.requestPermissions(this, new String[]{"android.permission.POST_NOTIFICATIONS"}, this.notificationPermissionRequestCode);
            }
        } catch (Exception unused) {
        }
    }

    public final void enterFullscreen() {
        // requestWindowFeature must be called before content is set, so enterFullscreen has to run
        // before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
