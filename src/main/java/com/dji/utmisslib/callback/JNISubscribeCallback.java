package com.dji.utmisslib.callback;

import com.dji.utmisslib.jni.JNIProguardKeepTag;

/**
 * Subscribe callback
 */
public interface JNISubscribeCallback extends JNIProguardKeepTag {
    /**
     * @param code -1001~-1008
     * @param attr 1:Code 2:Receive code fail 3:Get flight order id fail
     */
    public void onResult(int code, int attr);
}
