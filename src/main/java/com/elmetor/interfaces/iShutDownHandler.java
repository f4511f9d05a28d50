/*
 * Callback that ShutDownReceiver invokes when the device announces it is shutting down.
 */
package com.elmetor.interfaces;

public interface iShutDownHandler {
    void onShutDown();
}
