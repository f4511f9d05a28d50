/*
 * On each power-save-mode broadcast, reads the current mode from PowerManager and passes the
 * handler either WebApiConfig.Power_Saver_On or Power_Saver_Off. The mode is read at delivery
 * time, not from the broadcast intent.
 */
package com.elmetor.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import com.elmetor.interfaces.iPowerSaveModeHandler;

import utils.WebApiConfig;

public class PowerSaveModeReceiver extends SystemEventReceiver {

    private iPowerSaveModeHandler handler;

    public PowerSaveModeReceiver(Context context, iPowerSaveModeHandler handler) {
        super(context, PowerManager.ACTION_POWER_SAVE_MODE_CHANGED);
        this.handler = handler;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        handler.PowerSaveModeHandler(powerManager.isPowerSaveMode()
                ? WebApiConfig.Power_Saver_On : WebApiConfig.Power_Saver_Off);
    }
}
