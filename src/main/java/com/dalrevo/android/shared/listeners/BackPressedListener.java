/*
 * Callback contract with a single method for receivers of back-press events.
 */
package com.dalrevo.android.shared.listeners;

public interface BackPressedListener {
    void onBackPressed();
}
