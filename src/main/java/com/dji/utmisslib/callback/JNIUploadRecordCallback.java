/*
 * Callback that receives an UtmissUploadRecord and carries the keep tag for native use.
 */
package com.dji.utmisslib.callback;

import com.dji.utmisslib.UtmissUploadRecord;
import com.dji.utmisslib.jni.JNIProguardKeepTag;

public interface JNIUploadRecordCallback extends JNIProguardKeepTag {
    public void onCallback(UtmissUploadRecord UploadRecord);
}
