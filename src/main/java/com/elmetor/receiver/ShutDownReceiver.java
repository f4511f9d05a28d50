package com.elmetor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

import com.elmetor.interfaces.iShutDownHandler;

public class ShutDownReceiver extends BroadcastReceiver {

    private Context context;
    private iShutDownHandler handler;

    public ShutDownReceiver(Context context, iShutDownHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_SHUTDOWN);
        if (Build.VERSION.SDK_INT >= 33) {
            context.registerReceiver(this, filter, Context.RECEIVER_EXPORTED);
        } else {
            context.registerReceiver(this, filter);
        }
    }

    public void stop() {
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            // Not registered
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SHUTDOWN.equals(intent.getAction()) && handler != null) {
            handler.onShutDown();
        }
    }
}
