/*
 * Enumerates video file formats, with UNKNOWN for unrecognized values.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum VideoFileFormat {
    MOV,
    MP4,
    TIFF_SEQ,
    SEQ,
    UNKNOWN
}
