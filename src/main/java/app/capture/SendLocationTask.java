/*
 * Wraps one location send as a no-argument Kotlin function, so it can be passed wherever a
 * Function0 is expected. The mode picks whether the stored location goes to a BackgroundService's
 * location listener or to an EncoderViewModel's encoder manager.
 */
package app.capture;

import app.encoder2.EncoderViewModel;

import android.location.Location;

import com.videosoft.android.encoder.service.BackgroundService;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

public final class SendLocationTask extends Lambda implements Function0 {
    public final int mode;
    public final Object target;
    public final Location location;

    /**
     * The location is captured at construction and sent only when invoke runs.
     */
    public SendLocationTask(Object target, Location location, int mode) {
        super(0);
        this.mode = mode;
        this.target = target;
        this.location = location;
    }

    @Override
    public final Object invoke() {
        switch (mode) {
            case 0:
                ((BackgroundService) this.target).getLocationListener().sendLocation(this.location);
                return Unit.INSTANCE;
            // Every mode other than 0 treats target as an EncoderViewModel.
            default:
                ((EncoderViewModel) this.target).getEncoderManager().sendLocation(this.location);
                return Unit.INSTANCE;
        }
    }
}
