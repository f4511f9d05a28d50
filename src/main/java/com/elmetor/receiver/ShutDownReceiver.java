/*
 * Calls the handler's onShutDown when the system broadcasts that the device is shutting down, once
 * start() has registered it.
 */
package com.elmetor.receiver;

import android.content.Context;
import android.content.Intent;

import com.elmetor.interfaces.iShutDownHandler;

public class ShutDownReceiver extends SystemEventReceiver {

    private iShutDownHandler handler;

    public ShutDownReceiver(Context context, iShutDownHandler handler) {
        super(context, Intent.ACTION_SHUTDOWN);
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.onShutDown();
    }
}
