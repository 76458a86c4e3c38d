/*
 * Callback through which native code hands back a flight order ID string.
 */
package com.dji.utmisslib.callback;

import com.dji.utmisslib.jni.JNIProguardKeepTag;

public interface JNIOrderIDCallback extends JNIProguardKeepTag {
    public void onCallback(String orderID);
}
