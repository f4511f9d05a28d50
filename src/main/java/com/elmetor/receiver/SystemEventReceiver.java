/*
 * Base class for the app's receivers. GPSLocationReceiver, NetworkManager, PowerSaveModeReceiver
 * and ShutDownReceiver each pass one action and a context to this constructor, keep their own
 * handler and implement onReceive.
 */
package com.elmetor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;

/**
 * A receiver of one system broadcast, registered by start() and unregistered by stop().
 */
public abstract class SystemEventReceiver extends BroadcastReceiver {

    /**
     * The context the receiver is registered on and unregistered from; subclasses also use it to
     * reach system services.
     */
    protected final Context context;
    private final String action;

    protected SystemEventReceiver(Context context, String action) {
        this.context = context;
        this.action = action;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(action);
        // RECEIVER_EXPORTED exists only from API 33, so older releases use the overload without
        // flags. Exporting lets broadcasts from outside the app, including the system's, reach the
        // receiver.
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void stop() {
        try {
            // Calling stop before start, or calling it twice, makes the platform throw
            // IllegalArgumentException; it is caught here, so stop does not throw.
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Not registered
        }
    }
}
