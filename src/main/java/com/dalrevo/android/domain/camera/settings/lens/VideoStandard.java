/*
 * Enumerates video standards PAL and NTSC, plus UNKNOWN.
 */
package com.dalrevo.android.domain.camera.settings.lens;

public enum VideoStandard {
    PAL,
    NTSC,
    UNKNOWN
}
