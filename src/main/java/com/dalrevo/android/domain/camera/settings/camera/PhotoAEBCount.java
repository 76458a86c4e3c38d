/*
 * Enumerates the AEB counts 3, 5 and 7 as int values, with UNKNOWN mapped to -1.
 */
package com.dalrevo.android.domain.camera.settings.camera;

public enum PhotoAEBCount {
    AEB_COUNT_3(3),
    AEB_COUNT_5(5),
    AEB_COUNT_7(7),
    UNKNOWN(-1);

    private int val;

    PhotoAEBCount(final int value) {
        val = value;
    }

    public int getVal() {
        return val;
    }
}
