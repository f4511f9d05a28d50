/*
 * Forwards every connectivity broadcast to the handler as the current online state from
 * NetworkUtils. Unlike GPSLocationReceiver, it keeps no previous state, so consecutive broadcasts
 * can report the same value.
 */
package com.elmetor.receiver;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.elmetor.interfaces.iNetworkHandler;

import utils.NetworkUtils;

public class NetworkManager extends SystemEventReceiver {

    private iNetworkHandler handler;

    public NetworkManager(Context context, iNetworkHandler handler) {
        super(context, ConnectivityManager.CONNECTIVITY_ACTION);
        this.handler = handler;
    }

    /**
     * Can also be called directly to poll the state without waiting for a broadcast.
     */
    public boolean isOnline() {
        return new NetworkUtils(context).isConnectingToInternet();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        handler.onNetworkUpdate(isOnline());
    }
}
