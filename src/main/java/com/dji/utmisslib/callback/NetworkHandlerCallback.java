/*
 * Network layer given to native code: get and post take a URL, headers, timeout and retry count,
 * report through a NetworkRequestCallback, and return a boolean.
 */
package com.dji.utmisslib.callback;

import com.dji.utmisslib.jni.JNIProguardKeepTag;

import java.util.HashMap;

public interface NetworkHandlerCallback extends JNIProguardKeepTag {

    public boolean get(String url, HashMap<String, String> header, NetworkRequestCallback callback, int timeOut,
            int retries);

    public boolean post(String url, HashMap<String, String> header, byte[] body, int length,
            NetworkRequestCallback callback, int timeOut, int retries);
}
