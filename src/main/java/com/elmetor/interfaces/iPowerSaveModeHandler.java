/*
 * Callback that PowerSaveModeReceiver invokes with a WebApiConfig power-saver event id.
 */
package com.elmetor.interfaces;

public interface iPowerSaveModeHandler {
    void PowerSaveModeHandler(int EventId);
}
