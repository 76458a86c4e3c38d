// Stand-in for com.google.android.gms.maps.UiSettings of Google Play services Maps, which no registry here serves.
package com.google.android.gms.maps;

/**
 * The map's gesture switches.
 */
public final class UiSettings {

    private boolean rotateGesturesEnabled = true;
    private boolean scrollGesturesEnabled = true;

    UiSettings() {
    }

    /**
     * Only stored: no gesture here reads these, unlike Google Maps.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGesturesEnabled = enabled;
    }

    public void setScrollGesturesEnabled(boolean enabled) {
        scrollGesturesEnabled = enabled;
    }
}
