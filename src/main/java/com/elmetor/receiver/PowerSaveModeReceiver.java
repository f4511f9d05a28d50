package com.elmetor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.PowerManager;

import com.elmetor.interfaces.iPowerSaveModeHandler;

import utils.WebApiConfig;

public class PowerSaveModeReceiver extends BroadcastReceiver {

    private Context context;
    private iPowerSaveModeHandler handler;

    public PowerSaveModeReceiver(Context context, iPowerSaveModeHandler handler) {
        this.context = context;
        this.handler = handler;
    }

    public void start() {
        IntentFilter filter = new IntentFilter(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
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
        if (!PowerManager.ACTION_POWER_SAVE_MODE_CHANGED.equals(intent.getAction()) || handler == null) {
            return;
        }
        PowerManager powerManager = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
        if (powerManager != null && powerManager.isPowerSaveMode()) {
            handler.PowerSaveModeHandler(WebApiConfig.Power_Saver_On);
        } else {
            handler.PowerSaveModeHandler(WebApiConfig.Power_Saver_Off);
        }
    }
}
