package app.capture;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.fragment.app.FragmentActivity;

import com.videosoft.android.encoder.service.BackgroundService;

public abstract class NotificationHelper {

    public static void setBadgeHidden(NotificationChannel channel) {
        channel.setShowBadge(false);
    }

    /**
     * Flag 2 is Context.RECEIVER_EXPORTED, so other apps can send to this receiver.
     */
    public static void registerReceiverExported(FragmentActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, 2);
    }

    public static void setLightBlue(NotificationChannel channel) {
        // -16776961 is 0xFF0000FF, opaque blue.
        channel.setLightColor(-16776961);
    }

    public static void setLockscreenPrivate(NotificationChannel channel) {
        // 0 is VISIBILITY_PRIVATE: the notification shows on the lock screen with its content
        // hidden.
        channel.setLockscreenVisibility(0);
    }

    public static NotificationChannel createDefaultChannel() {
        // Importance 3 is IMPORTANCE_DEFAULT. The id and the user-visible name are the same
        // string.
        return new NotificationChannel("1234", "1234", 3);
    }

    public static NotificationChannel findAvailabilityChannel(NotificationManager manager) {
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * Importance 0 is IMPORTANCE_NONE, so notifications on this channel are not shown.
     */
    public static NotificationChannel createNamedChannel(CharSequence name, String id) {
        return new NotificationChannel(id, name, 0);
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // Importance 4 is IMPORTANCE_HIGH. The id must match the one findAvailabilityChannel looks
        // up.
        return new NotificationChannel("com.google.android.gms.availability", name, 4);
    }

    public static void doNothing() {
    }

    public static void enableLights(NotificationChannel channel) {
        channel.enableLights(true);
    }

    public static void registerReceiverNotExported(FragmentActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        // Flag 4 is Context.RECEIVER_NOT_EXPORTED, so only this app can send to the receiver.
        activity.registerReceiver(receiver, filter, 4);
    }

    public static void startForegroundIntent(FragmentActivity activity, Intent intent) {
        activity.startForegroundService(intent);
    }

    public static void registerServiceReceiver(BackgroundService service, BroadcastReceiver receiver, IntentFilter filter) {
        service.registerReceiver(receiver, filter, 4);
    }
}
