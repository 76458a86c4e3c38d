package com.dalrevo.android.vsm.dji.utils;

/**
 * Video/radio link of the product: OcuSync, Lightbridge or Wi-Fi.
 */
public enum AirLinkType {
    /**
     * The three constants are listed in the same order as the link types in the comment above.
     */
    OS,
    LB,
    WF
}
