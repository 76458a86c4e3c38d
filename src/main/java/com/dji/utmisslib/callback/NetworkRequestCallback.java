/*
 * Completion callback for one network request: success flag, error code, message and a
 * string-to-string payload map.
 */
package com.dji.utmisslib.callback;

import com.dji.utmisslib.jni.JNIProguardKeepTag;

import java.util.HashMap;

public interface NetworkRequestCallback extends JNIProguardKeepTag {

    public void result(boolean isSuccess, int errorCode, String message, HashMap<String, String> payload);
}
