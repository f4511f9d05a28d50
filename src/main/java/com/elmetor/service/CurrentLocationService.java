/*
 * Keeps one device position, taken from the GPS and network providers. The constructor registers
 * this object for updates on each enabled provider, with GPS tried first. It starts from the most
 * accurate last known fix, and onLocationChanged then replaces that fix with every update.
 * canGetLocation reports whether any provider was on at construction, and isAccurateLocation
 * whether a fix is held. The getters fall back to 0 when no fix exists.
 */
package com.elmetor.service;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

/**
 * The device's current position from the GPS and network providers: the best last known one,
 * then each update.
 */
public class CurrentLocationService implements LocationListener {
    /**
     * Passed to requestLocationUpdates as the minimum interval in milliseconds (60 000, one
     * minute) and the minimum move in metres.
     */
    private static final long MIN_TIME_BW_UPDATES = 60 * 1000;
    private static final float MIN_DISTANCE_CHANGE_FOR_UPDATES = 10;

    private final Context mContext;
    private Location location;
    private boolean canGetLocation;
    /**
     * Public and writable; true once any fix is held, whether a last known one or one from an
     * update.
     */
    public boolean isAccurateLocation;

    @SuppressLint("MissingPermission")
    public CurrentLocationService(Context context) {
        mContext = context;
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Order matters only on ties: the network fix replaces the GPS one only if its accuracy
        // radius is strictly smaller. For example, GPS 30 m against network 20 m keeps network,
        // but 20 m against 20 m keeps GPS.
        for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            if (locationManager.isProviderEnabled(provider)) {
                // Set as soon as a provider is enabled, even if the request below then throws and
                // no fix is found.
                canGetLocation = true;
                try {
                    locationManager.requestLocationUpdates(provider, MIN_TIME_BW_UPDATES, MIN_DISTANCE_CHANGE_FOR_UPDATES, this);
                    Location last = locationManager.getLastKnownLocation(provider);
                    // A smaller getAccuracy value is a tighter radius, so the lower number wins; a
                    // null last fix is skipped.
                    if (last != null && (location == null || last.getAccuracy() < location.getAccuracy())) {
                        location = last;
                    }
                } catch (SecurityException e) {
                    // A missing location permission only logs here, and the loop goes on to the
                    // next provider.
                    Log.d("location", e.toString());
                }
            }
        }
        // Stays false until the first update arrives when neither provider had a last known fix.
        isAccurateLocation = location != null;
    }

    public boolean canGetLocation() {
        return canGetLocation;
    }

    public double getLatitude() {
        // A 0 result can't be told apart from a real coordinate of 0, so check isAccurateLocation
        // first.
        return location != null ? location.getLatitude() : 0;
    }

    public double getLongitude() {
        return location != null ? location.getLongitude() : 0;
    }

    public float getAccuracy() {
        return location != null ? location.getAccuracy() : 0;
    }

    /**
     * Offers to open the location settings.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext);
        alertDialog.setTitle("Location is off");
        alertDialog.setMessage("Location is not enabled. Do you want to go to the settings menu?");
        alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // Opens the system screen where location sources are switched on.
                mContext.startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
            }
        });
        alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        alertDialog.show();
    }

    @Override
    public void onLocationChanged(Location location) {
        // Every update replaces the fix outright, without the accuracy comparison the constructor
        // makes.
        this.location = location;
        isAccurateLocation = true;
    }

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
