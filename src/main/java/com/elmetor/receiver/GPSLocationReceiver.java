/*
 * Listens for provider-change broadcasts and calls the handler only when location as a whole flips
 * between on and off. It remembers the last state it saw, starting from the state at construction,
 * so broadcasts that change a single provider without a flip are dropped.
 */
package com.elmetor.receiver;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.elmetor.interfaces.iNotifyGpsTurnedOn;

/**
 * Reports location turning on or off, with the location mode (0 off to 3 high accuracy).
 */
public class GPSLocationReceiver extends SystemEventReceiver {

    private iNotifyGpsTurnedOn handler;
    private boolean isLocationOn;

    public GPSLocationReceiver(Context context, iNotifyGpsTurnedOn handler) {
        super(context, LocationManager.PROVIDERS_CHANGED_ACTION);
        this.handler = handler;
        this.isLocationOn = isLocationOn();
    }

    private boolean isLocationOn() {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Location counts as on when either the GPS or the network provider is enabled.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean locationOn = isLocationOn();
        // Switching from GPS alone to GPS plus network keeps the result true, so that broadcast is
        // ignored.
        if (locationOn == isLocationOn) {
            return;
        }
        isLocationOn = locationOn;
        // Read after the flip; gives 0 when the setting is absent.
        int locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE, 0);
        if (locationOn) {
            handler.askTurnOnGps(locationMode);
        } else {
            handler.iniGps(locationMode);
        }
    }
}
