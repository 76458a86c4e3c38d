package com.dalrevo.android.domain.camera.settings.lens;

/**
 * Exposure compensation steps in EV (N = minus, P = plus); FIXED when the lens does not allow it.
 */
public enum ExposureCompensation {
    /**
     * Steps run from -5.0 to +5.0 EV in thirds, shown to one decimal. N_0_0 is zero, and FIXED
     * lies outside the range.
     */
    N_5_0,
    N_4_7,
    N_4_3,
    N_4_0,
    N_3_7,
    N_3_3,
    N_3_0,
    N_2_7,
    N_2_3,
    N_2_0,
    N_1_7,
    N_1_3,
    N_1_0,
    N_0_7,
    N_0_3,
    N_0_0,
    P_0_3,
    P_0_7,
    P_1_0,
    P_1_3,
    P_1_7,
    P_2_0,
    P_2_3,
    P_2_7,
    P_3_0,
    P_3_3,
    P_3_7,
    P_4_0,
    P_4_3,
    P_4_7,
    P_5_0,
    FIXED
}
