/*
 * Holds any object in a Binder, so it can travel where a Binder is accepted and be read back with
 * getData.
 */
package utils;

import android.os.Binder;

public class ObjectWrapperForBinder extends Binder {

    private final Object mData;

    public ObjectWrapperForBinder(Object data) {
        mData = data;
    }

    public Object getData() {
        return mData;
    }
}
