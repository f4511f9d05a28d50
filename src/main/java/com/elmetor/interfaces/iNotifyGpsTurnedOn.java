/*
 * Callbacks that GPSLocationReceiver invokes when location switches on or off, passing the
 * location mode setting.
 */
package com.elmetor.interfaces;

public interface iNotifyGpsTurnedOn {
    void iniGps(int locationMode);

    void askTurnOnGps(int locationMode);
}
