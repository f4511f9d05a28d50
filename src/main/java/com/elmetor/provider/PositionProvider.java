/*
 * Turns platform location updates into Position objects for a single listener. The constructor
 * reads the device id, provider name and update interval from preferences, falling back to the
 * ANDROID_ID, the GPS provider and 300 seconds. startUpdates registers this object with
 * LocationManager. Each fix then arrives in onLocationChanged, which tags it with the current
 * battery percentage and forwards it. stopUpdates unregisters the object.
 */
package com.elmetor.provider;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.elmetor.model.Position;

import utils.SharedPref;

/**
 * Requests location updates and hands each location on as a Position.
 */
public class PositionProvider implements LocationListener {

    public interface PositionListener {
        void onPositionUpdate(Position position);
    }

    private final Context context;
    private final PositionListener listener;
    private final LocationManager locationManager;
    private final String deviceId;
    private final String type;
    private final long interval;

    public PositionProvider(Context context, PositionListener listener) {
        this.context = context;
        this.listener = listener;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        SharedPreferences preferences = context.getSharedPreferences("", Context.MODE_PRIVATE);
        deviceId = preferences.getString(SharedPref.KEY_DEVICE,
                Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        type = preferences.getString(SharedPref.KEY_PROVIDER, LocationManager.GPS_PROVIDER);
        // Stored as text in seconds and turned into milliseconds, so the default "300" gives
        // 300000 ms. A non-numeric value throws NumberFormatException here.
        interval = Long.parseLong(preferences.getString(SharedPref.KEY_INTERVAL, "300")) * 1000;
    }

    @SuppressLint("MissingPermission")
    public void startUpdates() {
        try {
            // The minimum distance is 0, so only time limits updates. Any RuntimeException from
            // the request, such as a SecurityException without permission or an
            // IllegalArgumentException for an unknown provider, is logged and swallowed, and no
            // updates run.
            locationManager.requestLocationUpdates(type, interval, 0, this);
        } catch (RuntimeException e) {
            Log.d("position", e.toString());
        }
    }

    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    private double getBatteryLevel() {
        // With a null receiver this returns the last sticky battery broadcast without registering
        // anything.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            int level = battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0);
            int scale = battery.getIntExtra(BatteryManager.EXTRA_SCALE, 1);
            // Level 45 on scale 50 gives 90.0; with both extras missing, level 0 over scale 1
            // gives 0.0.
            return level * 100.0 / scale;
        }
        // When no sticky broadcast is available, the battery is reported as 0.
        return 0;
    }

    @Override
    public void onLocationChanged(Location location) {
        listener.onPositionUpdate(new Position(deviceId, location, getBatteryLevel()));
    }

    /**
     * Provider status and enable or disable events are ignored; only fixes are forwarded.
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
