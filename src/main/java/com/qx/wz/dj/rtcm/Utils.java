/*
 * Static helpers: a String cast that yields null for non-String input, and a Looper that falls
 * back to the main looper.
 */
package com.qx.wz.dj.rtcm;

public class Utils
{

    public static String getString(Object obj)
    {
        return (obj instanceof String) ? (String)obj : null;
    }

    public static android.os.Looper getCurLooperOrMain(android.os.Looper looper)
    {
        return (looper == null) ? android.os.Looper.getMainLooper() : looper;
    }
}
