/*
 * NetworkRequestCallback that passes each result unchanged to one static native method, so the
 * native side is not told which instance received it.
 */
package com.dji.utmisslib.jni;

import com.dji.utmisslib.callback.NetworkRequestCallback;

import java.util.HashMap;

public class JNINetworkRequestCallback implements NetworkRequestCallback {

    private static native void native_callback_result(boolean isSuccess, int errorCode, String message,
            HashMap<String, String> payload);

    @Override
    public void result(boolean isSuccess, int errorCode, String message, HashMap<String, String> payload) {
        native_callback_result(isSuccess, errorCode, message, payload);
    }
}
