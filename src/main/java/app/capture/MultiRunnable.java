/*
 * Runnable that performs one of many unrelated actions, chosen by an int type fixed at
 * construction and applied to a single target object, which each case casts to the class it
 * expects. Capture teardown uses type 0 to stop the media projection. Other cases adjust camera
 * and RTSP previews, restart the encoder connection, scroll a stream list, refresh an activity
 * menu, register back callbacks, or route from the splash screen. Any type without its own case
 * recreates an activity. A target of the wrong class fails with ClassCastException when run, not
 * when constructed.
 */
package app.capture;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.media.projection.MediaProjection;
import android.os.Build;
import android.os.Handler;
import android.os.Trace;

import androidx.activity.ComponentDialog;
import androidx.activity.ComponentActivity;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.Camera2Preview;
import app.camera.CameraType;
import app.camera.RtspPreview;
import app.font.ContentHolder;
import app.dispatch.AllStreamsBinding;
import app.util.CompatHelper;

import com.google.android.material.carousel.CarouselLayoutManager;
import com.google.android.material.motion.MaterialBackOrchestrator;
import com.videosoft.android.combined.view.MainActivity;
import com.videosoft.android.combined.view.SplashScreen;
import com.videosoft.android.encoder.service.ScreenCaptureService;
import com.videosoft.android.encoder.view.MainActivityEncoder;
import com.videosoft.android.viewer.view.MainActivityViewer;
import com.videosoft.android.viewer.view.ViewerAllStreamsFragment;

import kotlin.jvm.internal.Intrinsics;

import java.lang.reflect.Method;
import java.nio.MappedByteBuffer;
import java.util.ArrayList;

/** Runnable whose work is selected by {@link #type}. */
public final class MultiRunnable implements Runnable {

    /**
     * Held as Object, so nothing checks at construction that it matches the case the type selects.
     */
    public final Object target;
    /**
     * Types 0 through 13 each have a case; any other value takes the default branch, which expects
     * an Activity.
     */
    public final int type;

    public MultiRunnable(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            case 0: {
                ScreenCaptureService.Companion companion = ScreenCaptureService.Companion;
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.target;
                Intrinsics.checkNotNullParameter(screenCaptureService, "this$0");
                // Unlike CaptureBinder, this case checks the projection for null, so running it
                // with none set does nothing.
                MediaProjection mediaProjection = screenCaptureService.mediaProjection;
                if (mediaProjection != null) {
                    mediaProjection.stop();
                }
                return;
            }
            case 1: {
                Camera2Preview camera2Preview = (Camera2Preview) this.target;
                Intrinsics.checkNotNullParameter(camera2Preview, "this$0");
                CameraType currentCamera = camera2Preview.settings.getCURRENT_CAMERA();
                // The texture view is hidden (View.INVISIBLE, 4) while the current camera is
                // SCREEN_SHARE and shown (View.VISIBLE, 0) for any other camera; INVISIBLE still
                // keeps its layout space.
                camera2Preview.textureView.setVisibility(currentCamera == CameraType.SCREEN_SHARE ? 4 : 0);
                return;
            }
            case 2: {
                RtspPreview rtspPreview = (RtspPreview) this.target;
                Intrinsics.checkNotNullParameter(rtspPreview, "this$0");
                // The preview is detached and then attached again, in that order.
                rtspPreview.detach();
                rtspPreview.attach();
                return;
            }
            case 3: {
                ContentHolder callback = (ContentHolder) this.target;
                // The holder's target must be a MainActivityEncoder, whose view model restarts the
                // connection.
                Intrinsics.checkNotNullParameter(callback, "this$0");
                ((MainActivityEncoder) callback.target).getViewModel().restartConnection();
                return;
            }
            case 4: {
                ViewerAllStreamsFragment fragment = (ViewerAllStreamsFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A negative position means no scroll. The position is reset to -1 either way, so a
                // later run does not scroll unless a new position is stored.
                if (fragment.getViewModel().scrollPosition >= 0) {
                    AllStreamsBinding binding = fragment.binding;
                    // A null binding makes checkNotNull throw, so this case must run while the
                    // fragment's binding is set.
                    Intrinsics.checkNotNull(binding);
                    int position = fragment.getViewModel().scrollPosition;
                    ((RecyclerView) binding.recyclerView).smoothScrollToPosition(position);
                }
                fragment.getViewModel().scrollPosition = -1;
                return;
            }
            case 5: {
                try {
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    return;
                } catch (Throwable throwable) {
                    return;
                }
            }
            // The target must be a ComponentActivity; invalidating its menu makes it rebuild the
            // menu.
            case 6:
                ((ComponentActivity) this.target).invalidateMenu();
                return;
            case 7: {
                return;
            }
            case 8:
                return;
            case 9:
                return;
            case 10:
                return;
            case 11:
                return;
            // The target must be a MaterialBackOrchestrator.
            case 12:
                ((MaterialBackOrchestrator) this.target).startListeningForBackCallbacksWithPriorityOverlay();
                return;
            case 13: {
                int displayTime = SplashScreen.displayTime;
                SplashScreen splashScreen = (SplashScreen) this.target;
                Intrinsics.checkNotNullParameter(splashScreen, "this$0");
                // A combined build opens MainActivity. Otherwise the build name is the literal
                // "encoder": it matches none of the viewer names and matches "encoder" in the
                // second test, so MainActivityEncoder is started and the viewer branch is not
                // reached.
                if (app.util.CompatHelper.isCombinedBuild()) {
                    splashScreen.startActivity(new Intent(splashScreen, MainActivity.class));
                } else {
                    Intent intent;
                    if (!"encoder".equals("viewer") && !"encoder".equals("vieweralpha")
                            && !"encoder".equals("viewerbravo") && !"encoder".equals("viewercharlie")
                            && !"encoder".equals("viewerdelta") && !"encoder".equals("viewerecho")
                            && !"encoder".equals("viewerfoxtrot") && !"encoder".equals("viewergolf")
                            && !"encoder".equals("viewerhotel") && !"encoder".equals("viewerindia")) {
                        if ("encoder".equals("encoder") || "encoder".equals("encoderalpha")
                                || "encoder".equals("encoderbravo") || "encoder".equals("encodercharlie")
                                || "encoder".equals("encoderdelta") || "encoder".equals("encoderecho")
                                || "encoder".equals("encoderfoxtrot") || "encoder".equals("encodergolf")
                                || "encoder".equals("encoderhotel") || "encoder".equals("encoderindia")) {
                            intent = new Intent(splashScreen, MainActivityEncoder.class);
                            splashScreen.startActivity(intent);
                        }
                    } else {
                        intent = new Intent(splashScreen, MainActivityViewer.class);
                        splashScreen.startActivity(intent);
                    }
                }
                // The splash screen finishes in every branch, after any activity start.
                splashScreen.finish();
                return;
            }
            default: {
                Activity activity = (Activity) this.target;
                // An activity that is already finishing is not recreated.
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // From API 28, recreate is called directly. Below that, recreate runs inside a
                    // try, and if anything in it throws, recreate is called once more after the
                    // catch.
                    if (sdkInt >= 28) {
                        activity.recreate();
                    } else {
                        boolean needsRelaunchCall = sdkInt == 26 || sdkInt == 27;
                            try {
                                        Application application = activity.getApplication();
                                        try {
                                            if (needsRelaunchCall) {
                                                activity.recreate();
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                        }
                                        return;
                            } catch (Throwable ignored) {
                                // fall back to a plain recreate below
                            }
                        activity.recreate();
                    }
                }
                return;
            }
        }
    }
}
