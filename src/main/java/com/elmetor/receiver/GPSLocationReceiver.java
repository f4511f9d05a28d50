package com.elmetor.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.os.Build;
import android.provider.Settings;

import com.elmetor.interfaces.iNotifyGpsTurnedOn;

public class GPSLocationReceiver extends BroadcastReceiver {

    private Context context;
    private iNotifyGpsTurnedOn handler;
    private boolean isLocationOn;

    public GPSLocationReceiver(Context context, iNotifyGpsTurnedOn handler) {
        this.context = context;
        this.handler = handler;
        this.isLocationOn = isLocationOn();
    }

    private boolean isLocationOn() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        if (lm == null) {
            return false;
        }
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    private int getLocationMode() {
        // 0 off, 1 sensors only, 2 battery saving, 3 high accuracy
        return Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
    }

    public void start() {
        IntentFilter filter = new IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION);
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
        if (!LocationManager.PROVIDERS_CHANGED_ACTION.equals(intent.getAction()) || handler == null) {
            return;
        }
        boolean locationOn = isLocationOn();
        if (locationOn == isLocationOn) {
            return;
        }
        isLocationOn = locationOn;
        int locationMode = getLocationMode();
        if (locationOn) {
            handler.askTurnOnGps(locationMode);
        } else {
            handler.iniGps(locationMode);
        }
    }
}
