package com.dji.utmisslib.jni;

import com.dji.utmisslib.callback.JNIOrderIDCallback;
import com.dji.utmisslib.callback.JNISubscribeCallback;
import com.dji.utmisslib.callback.JNIUploadRecordCallback;
import com.dji.utmisslib.callback.JNIUploadStatusCallback;
import com.dji.utmisslib.callback.NetworkHandlerCallback;

/**
 * Static facade over the native upload library; the class may not be instantiated for use, only
 * its static natives called.
 */
public final class JNIUtmiss implements JNIProguardKeepTag {

    static {
        // Runs on first use of the class; every native below fails with UnsatisfiedLinkError if
        // the library cannot be loaded.
        System.loadLibrary("utmiss_jni");
    }

    /**
     * add upload status observer
     */
    public static native long native_AddUploadStatusObserver(JNIUploadStatusCallback callback);

    /**
     * get upload limited record
     */
    public static native void native_GetUploadRecrod(JNIUploadRecordCallback callback);

    /**
     * get status
     * 
     * @return -1001 : utmiss Authentication failed
     * -1005 : Init is not called or SetManufactureAndUASId is not called
     * 0 : Unknown
     * 1 : ZZ is empty
     * 2 : ZZ is saved
     * 3 : ZZ is uploaded
     */
    public static native int native_GetUploadStatus();

    /**
     * Init utmiss upload
     * 
     * @return -1 or 0
     */
    public static native int native_InitUtmissUpload(String productID, String versionName, String packageName);

    /**
     * listen for flight order id
     */
    public static native void native_ListenOrderID(JNIOrderIDCallback callback);

    /**
     * Called when country code changed from home location
     * 
     * This will trigger update of servers for location and config details
     */
    public static native void native_OnCountryCodeChanged(String countryCode);

    /**
     * called when push message arrived.
     *
     * @param type     notify = 1, message = 2
     * @param channel  mqtt = 1, fcm = 2
     * @param message  message string represents in json format
     * @param fromType 0 = from server, 1 not from server
     */
    public static native void native_OnPush(int type, int channel, byte[] message, int fromType);

    /**
     * Remove upload status observer
     *
     * @param ptr : token
     */
    public static native void native_RemoveUploadStatusObserver(long ptr);

    /**
     * Set Manufacture id and UAS id
     */
    public static native int native_SetManufactureAndUASId(String Manufacture, String UASId);

    /**
     * Supplies the object native code uses for all HTTP traffic, so it must be set before anything
     * needs the network.
     */
    public static native void native_SetNetworkHandler(NetworkHandlerCallback JNINetworkHandler);

    /**
     * Set serial number
     * 
     * @return -1 or 0
     */
    public static native int native_SetSerialNumber(String serialNumber);

    /**
     * only simulator enable true
     */
    public static native void native_SetSimulatorEnableRecord(boolean enable);

    /**
     * @return -1 or 0
     */
    public static native int native_SetSubscribeHandle(JNISubscribeCallback callback1, JNISubscribeCallback callback2);

    /**
     * Uninit utmiss upload
     */
    public static native void native_UninitUtmissUpload();
}
