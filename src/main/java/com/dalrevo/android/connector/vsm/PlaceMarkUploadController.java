/*
 * Callback contract for making a bitmap asynchronously and uploading it. A BitmapProvider hands
 * its result to an OnGetBitmapListener, and an upload reports through OnSavedListener.
 */
package com.dalrevo.android.connector.vsm;

import android.graphics.Bitmap;

public interface PlaceMarkUploadController {

    interface OnGetBitmapListener {
        void onGetBitmap(Bitmap bitmap);
    }

    interface BitmapProvider {
        void generateBitmap(OnGetBitmapListener resultListener);
    }

    interface OnSavedListener {
        void OnSaved(boolean showDemoWarning);
    }

    void setBitmapProvider(BitmapProvider bitmapProvider);
    void checkGeoserver();
    void submitCaptureImageAndUpload(OnSavedListener listener);

    void clearNotification();
}
