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
import android.support.v4.media.session.MetadataListReader;

import androidx.activity.ComponentDialog;
import androidx.activity.ComponentActivity;
import androidx.activity.FullyDrawnExecutor;
import androidx.fragment.app.DefaultSpecialEffectsController;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.camera.Camera2Preview;
import app.camera.CameraType;
import app.camera.RtspPreview;
import app.core.ActivityCallback;
import app.core.TypefaceHelper;
import app.dispatch.AllStreamsBinding;
import app.emoji.FontMetadataLoader;
import app.emoji.MetadataRepository;
import app.loader.MetadataLoaderCallback;
import app.recreate.RecreateHelper;
import app.recreate.RecreateLifecycleCallbacks;
import app.stream.FontProviderHelper;
import app.support.CallbackRunnable;
import app.support.FontResult;
import app.trace.TraceHelper;
import app.util.CompatHelper;
import app.util.FileMapper;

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

    public final Object target;
    public final int type;

    public MultiRunnable(int i, Object obj) {
        this.type = i;
        this.target = obj;
    }

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.type) {
            // Posted by CaptureBinder.stopCapture. A projection that was never set is skipped here
            // instead of throwing.
            case 0: {
                ScreenCaptureService.Companion companion = ScreenCaptureService.Companion;
                ScreenCaptureService screenCaptureService = (ScreenCaptureService) this.target;
                Intrinsics.checkNotNullParameter(screenCaptureService, "this$0");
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
                // 4 is View.INVISIBLE, so the view keeps its layout space while screen sharing; 0
                // is View.VISIBLE.
                camera2Preview.textureView.setVisibility(currentCamera == CameraType.SCREEN_SHARE ? 4 : 0);
                return;
            }
            case 2: {
                RtspPreview rtspPreview = (RtspPreview) this.target;
                Intrinsics.checkNotNullParameter(rtspPreview, "this$0");
                rtspPreview.detach();
                rtspPreview.attach();
                return;
            }
            case 3: {
                ActivityCallback callback = (ActivityCallback) this.target;
                Intrinsics.checkNotNullParameter(callback, "this$0");
                ((MainActivityEncoder) callback.owner).getViewModel().restartPreview();
                return;
            }
            case 4: {
                ViewerAllStreamsFragment fragment = (ViewerAllStreamsFragment) this.target;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // A negative position means no scroll. The position is reset to 0 either way, so a
                // later run scrolls to the top unless a new position is stored.
                if (fragment.getViewModel().scrollPosition >= 0) {
                    AllStreamsBinding binding = fragment.binding;
                    Intrinsics.checkNotNull(binding);
                    int position = fragment.getViewModel().scrollPosition;
                    ((RecyclerView) binding.recyclerView).smoothScrollToPosition(position);
                }
                fragment.getViewModel().scrollPosition = 0;
                return;
            }
            case 5: {
                FontMetadataLoader loader = (FontMetadataLoader) this.target;
                // The lock is held only for this check. No callback means nobody to deliver to, so
                // the fetch is skipped.
                synchronized (loader.lock) {
                    if (loader.callback == null) {
                        return;
                    }
                }
                try {
                    FontResult fontResult = loader.retrieveFontInfo();
                    int resultCode = fontResult.resultCode;
                    if (resultCode == 2) {
                        synchronized (loader.lock) {
                        }
                    }
                    // Any nonzero code, 2 included, goes to the catch block and reaches onFailed.
                    if (resultCode != 0) {
                        throw new RuntimeException("fetchFonts result is not OK. (" + resultCode + ")");
                    }
                    MetadataRepository repository;
                    int traceVersion = TraceHelper.version;
                    // Begin and end calls are paired through finally blocks, so trace sections
                    // stay balanced when a step throws.
                    Trace.beginSection("EmojiCompat.FontRequestEmojiCompatConfig.buildTypeface");
                    try {
                        FontProviderHelper fontProviderHelper = loader.fontProviderHelper;
                        Context context = loader.context;
                        fontProviderHelper.getClass();
                        FontResult[] fontResults = {fontResult};
                        Typeface typeface = TypefaceHelper.impl.createFromFontInfo(context, fontResults, 0);
                        MappedByteBuffer buffer = FileMapper.mmap(loader.context, fontResult.uri);
                        // Either value missing fails the whole load through the catch block.
                        if (buffer == null || typeface == null) {
                            throw new RuntimeException("Unable to open file.");
                        }
                        Trace.beginSection("EmojiCompat.MetadataRepo.create");
                        try {
                            repository = new MetadataRepository(typeface, MetadataListReader.read(buffer));
                        } finally {
                            Trace.endSection();
                        }
                    } finally {
                        Trace.endSection();
                    }
                    // The callback is read again under the lock because it may have changed while
                    // the font loaded outside it. onLoaded runs while the lock is held.
                    synchronized (loader.lock) {
                        MetadataLoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onLoaded(repository);
                        }
                    }
                    // cleanUp runs on both the success and the failure path.
                    loader.cleanUp();
                    return;
                } catch (Throwable throwable) {
                    synchronized (loader.lock) {
                        MetadataLoaderCallback callback = loader.callback;
                        if (callback != null) {
                            callback.onFailed(throwable);
                        }
                    }
                    loader.cleanUp();
                    return;
                }
            }
            case 6:
                ((ComponentActivity) this.target).invalidateMenu();
                return;
            case 7: {
                FullyDrawnExecutor executor = (FullyDrawnExecutor) this.target;
                Runnable pendingRunnable = executor.pendingRunnable;
                // The pending runnable is cleared only after it returns.
                if (pendingRunnable != null) {
                    pendingRunnable.run();
                    executor.pendingRunnable = null;
                }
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
            case 12:
                ((MaterialBackOrchestrator) this.target).startListeningForBackCallbacksWithPriorityOverlay();
                return;
            case 13: {
                int displayTime = SplashScreen.displayTime;
                SplashScreen splashScreen = (SplashScreen) this.target;
                Intrinsics.checkNotNullParameter(splashScreen, "this$0");
                // Combined mode always opens MainActivity and ignores the flavor checks.
                if (app.util.CompatHelper.isCombinedBuild()) {
                    splashScreen.startActivity(new Intent(splashScreen, MainActivity.class));
                } else {
                    Intent intent;
                    // With the literal "encoder", every viewer test fails and the first encoder
                    // test matches, so MainActivityEncoder starts. A literal in neither list
                    // starts no activity, yet the splash still finishes.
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
                // The splash finishes on every path.
                splashScreen.finish();
                return;
            }
            // Recreates the target activity unless it is already finishing.
            default: {
                Activity activity = (Activity) this.target;
                if (!activity.isFinishing()) {
                    int sdkInt = Build.VERSION.SDK_INT;
                    // API 28 and later use the plain recreate.
                    if (sdkInt >= 28) {
                        Class<?> activityThreadClass = RecreateHelper.activityThreadClass;
                        activity.recreate();
                    } else {
                        Class<?> activityThreadClass = RecreateHelper.activityThreadClass;
                        // API 26 and 27 relaunch through the reflected requestRelaunchActivity, so
                        // that method must be present. Other older levels call recreate between
                        // the two posts.
                        boolean needsRelaunchCall = sdkInt == 26 || sdkInt == 27;
                        Method relaunchMethod = RecreateHelper.requestRelaunchActivity;
                        // Without the needed reflected members, control drops to the plain
                        // recreate below.
                        if ((!needsRelaunchCall || relaunchMethod != null)
                                && (RecreateHelper.performStopActivity2Params != null
                                        || RecreateHelper.performStopActivity3Params != null)) {
                            try {
                                // The token and the activity thread are read by reflection. If
                                // either is null, the plain recreate below runs.
                                Object token = RecreateHelper.tokenField.get(activity);
                                if (token != null) {
                                    Object activityThread = RecreateHelper.mainThreadField.get(activity);
                                    if (activityThread != null) {
                                        Application application = activity.getApplication();
                                        RecreateLifecycleCallbacks callbacks = new RecreateLifecycleCallbacks(activity);
                                        // The callbacks are registered before the relaunch so they
                                        // exist when it happens. Both CallbackRunnables are queued
                                        // on the main handler, not run here.
                                        application.registerActivityLifecycleCallbacks(callbacks);
                                        Handler mainHandler = RecreateHelper.mainHandler;
                                        mainHandler.post(new CallbackRunnable(5, callbacks, token));
                                        try {
                                            if (needsRelaunchCall) {
                                                // The argument list must match the reflected
                                                // method's nine parameters in order.
                                                relaunchMethod.invoke(activityThread, token, null, null, 0,
                                                        Boolean.FALSE, null, null, Boolean.FALSE, Boolean.FALSE);
                                            } else {
                                                activity.recreate();
                                            }
                                        } finally {
                                            // Posted in finally, so it is queued even if the
                                            // relaunch throws.
                                            mainHandler.post(new CallbackRunnable(6, application, callbacks));
                                        }
                                        // Returns so the fallback recreate below does not run a
                                        // second time.
                                        return;
                                    }
                                }
                            } catch (Throwable ignored) {
                                // fall back to a plain recreate below
                            }
                        }
                        // Reached when a reflected member, the token or the thread is missing, or
                        // when a Throwable was caught above.
                        activity.recreate();
                    }
                }
                return;
            }
        }
    }
}
