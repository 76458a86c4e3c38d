/*
 * Declares the callback a host activity implements to receive payload clicks.
 */
package com.dalrevo.android.vsm.dji.fragments.payload;

public interface WithPayloadControlActivity {
    void onPayloadClick();
}
