/*
 * Callback that NetworkManager invokes with the device's current online state.
 */
package com.elmetor.interfaces;

public interface iNetworkHandler {
    void onNetworkUpdate(boolean isOnline);
}
