/*
 * Forwards receiver registration to Context, passing through the permission, handler and flags.
 */
package app.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

public abstract class IntentUtils {

    public static Intent registerReceiverCompat(Context context, BroadcastReceiver receiver, IntentFilter filter,
            String permission, Handler handler, int flags) {
        // Returns the sticky intent matching the filter, or null when there is none.
        return context.registerReceiver(receiver, filter, permission, handler, flags);
    }
}
