/*
 * Gathers static one-call wrappers for notification channel setup, broadcast receiver registration
 * and starting a foreground service, so callers pass in the channel, activity or service and the
 * wrapper makes the platform call. The availability helpers form a pair: createAvailabilityChannel
 * builds a channel under the same id that findAvailabilityChannel later looks up. The setters
 * change a channel's settings only, and those settings apply once the channel is created through a
 * NotificationManager.
 */
package app.capture;

import android.app.NotificationChannel;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;

import androidx.fragment.app.FragmentActivity;

import com.videosoft.android.encoder.service.BackgroundService;

public abstract class NotificationHelper {

    public static void setBadgeHidden(NotificationChannel channel) {
        // Stops the launcher from showing a badge for notifications posted on this channel.
        channel.setShowBadge(false);
    }

    /**
     * Context.RECEIVER_EXPORTED lets other apps send to this receiver.
     */
    public static void registerReceiverExported(FragmentActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        activity.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    }

    public static void setLightBlue(NotificationChannel channel) {
        // Opaque blue, 0xFF0000FF.
        channel.setLightColor(Color.BLUE);
    }

    public static void setLockscreenPrivate(NotificationChannel channel) {
        // VISIBILITY_PRIVATE: the notification shows on the lock screen with its content
        // hidden.
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
    }

    /**
     * Uses importance default, which makes sound but does not pop up on screen.
     */
    public static NotificationChannel createDefaultChannel() {
        // The id and the user-visible name are the same
        // string.
        return new NotificationChannel("1234", "1234", NotificationManager.IMPORTANCE_DEFAULT);
    }

    public static NotificationChannel findAvailabilityChannel(NotificationManager manager) {
        // Returns null when no channel with this id has been created yet.
        return manager.getNotificationChannel("com.google.android.gms.availability");
    }

    /**
     * IMPORTANCE_NONE: notifications on this channel are not shown.
     */
    public static NotificationChannel createNamedChannel(CharSequence name, String id) {
        return new NotificationChannel(id, name, NotificationManager.IMPORTANCE_NONE);
    }

    public static NotificationChannel createAvailabilityChannel(String name) {
        // The id must match the one findAvailabilityChannel looks
        // up.
        return new NotificationChannel("com.google.android.gms.availability", name, NotificationManager.IMPORTANCE_HIGH);
    }

    public static void doNothing() {
    }

    public static void enableLights(NotificationChannel channel) {
        // The light color set by setLightBlue has effect only on channels where lights are enabled
        // here.
        channel.enableLights(true);
    }

    public static void registerReceiverNotExported(FragmentActivity activity, BroadcastReceiver receiver, IntentFilter filter) {
        // Passes the flag value 4 where registerReceiverExported passes Context.RECEIVER_EXPORTED.
        activity.registerReceiver(receiver, filter, 4);
    }

    public static void startForegroundIntent(FragmentActivity activity, Intent intent) {
        // The started service must call startForeground soon after starting, or the system stops
        // it.
        activity.startForegroundService(intent);
    }

    public static void registerServiceReceiver(BackgroundService service, BroadcastReceiver receiver, IntentFilter filter) {
        // Same registration flag as registerReceiverNotExported, but the receiver is tied to the
        // service instead of an activity.
        service.registerReceiver(receiver, filter, 4);
    }
}
