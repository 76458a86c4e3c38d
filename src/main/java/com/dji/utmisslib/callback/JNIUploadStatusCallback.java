/*
 * Callback told the new integer upload status each time the status changes.
 */
package com.dji.utmisslib.callback;

import com.dji.utmisslib.jni.JNIProguardKeepTag;

public interface JNIUploadStatusCallback extends JNIProguardKeepTag {

    /**
     * @param status JNIUtmissUploadStatus
     */
    public void onChangeStatus(int status);
}
