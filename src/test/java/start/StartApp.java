/*
 * Two tests that start the app under Robolectric as a device would: the encoder side through
 * SplashScreen, and the viewer side through the chooser MainActivity, its viewer button and the
 * PIN continue. Each one grants the app's runtime permissions, follows the intent each screen
 * starts into the next activity, and runs the main looper so posted work happens. Each then prints
 * the texts of the visible views and saves the screen as a PNG under target. Unless its system
 * property is set, a test is skipped instead of run.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;


import com.videosoft.android.combined.view.MainActivity;
import com.videosoft.android.combined.view.SplashScreen;
import com.videosoft.android.encoder.R;
import com.videosoft.android.encoder.view.MainActivityEncoder;
import com.videosoft.android.viewer.view.MainActivityViewer;

import org.junit.Assume;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import permissions.AppPermissions;

/**
 * Starts the app in Robolectric as a device would: the launcher (SplashScreen) opens
 * MainActivityEncoder, whose login screen's texts are printed and drawn to target/start-login.png.
 * Run: mvn -B test -Dtest=StartApp -Dstart=true (skipped in the ordinary test run).
 * The viewer side: mvn -B test -Dtest=StartApp -DstartViewer=true starts MainActivity (the chooser), presses its
 * viewer button and the PIN screen's continue, and draws the viewer's login screen to target/start-viewer.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Boolean.getBoolean reads the system property start, and without -Dstart=true the
        // assumption fails, so JUnit reports the test as skipped instead of failed.
        Assume.assumeTrue(Boolean.getBoolean("start"));
        Application app = RuntimeEnvironment.getApplication();
        // The user has granted the app's runtime permissions.
        shadowOf(app).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);

        // Running the main looper for SplashScreen.displayTime lets the splash's timed start of
        // the next activity happen, so getNextStartedActivity returns its intent.
        Activity splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(SplashScreen.displayTime));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("SplashScreen started " + next.getComponent().getClassName());

        // Building the activity from the splash's own intent gives it the same extras a device
        // would pass.
        Activity encoder = Robolectric.buildActivity(MainActivityEncoder.class, next).setup().get();
        // Runs the work posted during setup so the login screen is laid out before it is read and
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View root = encoder.getWindow().getDecorView();
        System.out.println("Screen of " + encoder.getClass().getSimpleName() + ":");
        printTexts(root);

        screenshot(root, "target/start-login.png");
    }

    @Test
    public void startViewer() throws Exception {
        Assume.assumeTrue(Boolean.getBoolean("startViewer"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(AppPermissions.EXTENDED_PERMISSIONS);
        Activity chooser = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("Screen of " + chooser.getClass().getSimpleName() + ":");
        printTexts(chooser.getWindow().getDecorView());
        // The chooser's click starts the viewer's activity, and that intent is recorded for the
        // next line to read.
        chooser.findViewById(R.id.btn_viewer).performClick();
        Intent next = shadowOf(chooser).getNextStartedActivity();
        System.out.println("Viewer button started " + next.getComponent().getClassName());

        Activity viewer = Robolectric.buildActivity(MainActivityViewer.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The PIN screen's button is found from the activity's view hierarchy, and the idle that
        // follows lets the move to the login screen finish.
        viewer.findViewById(R.id.pin_continue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        View root = viewer.getWindow().getDecorView();
        System.out.println("Screen of " + viewer.getClass().getSimpleName() + ":");
        printTexts(root);
        screenshot(root, "target/start-viewer.png");
    }

    /**
     * Draws the root at its laid-out size. With GraphicsMode NATIVE the canvas holds real pixels,
     * and a root of zero width or height makes createBitmap throw. The path is relative to the
     * working directory, so its absolute form is printed.
     */
    private static void screenshot(View root, String path) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File(path);
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Walks the tree depth first and returns at any view that is not VISIBLE, so nothing under a
     * hidden or gone group is printed. An EditText with a hint prints as "[hint] text", and a
     * TextView with empty text and no hint prints nothing.
     */
    private static void printTexts(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String line = text.getText().toString();
            if (view instanceof EditText && text.getHint() != null) {
                line = "[" + text.getHint() + "] " + line;
            }
            if (!line.isEmpty()) {
                System.out.println("  " + line);
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
