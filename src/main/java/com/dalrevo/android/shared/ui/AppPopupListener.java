/*
 * Callback contract with a single method, through which an owner is asked to hide a popup.
 */
package com.dalrevo.android.shared.ui;

public interface AppPopupListener {
    void hidePopup();
}
