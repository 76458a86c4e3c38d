package com.dji.utmisslib.jni;

/**
 * The JNI Tag is used to denote that classes will be used by native layers.
 * Note the classes definitions of classes that implement this interface cannot be changed or jni will break.
 */
public interface JNIProguardKeepTag {
}
