package com.dalrevo.android.maps.markers;

import com.dalrevo.android.model.coordinate.LatLong;

/**
 * A map marker description that the map provider draws through a proxy marker, and that keeps the
 * drawn marker in step with its own state.
 */
public abstract class MarkerInfo {

    /**
     * The provider's handle on the drawn marker. removeMarker must also drop the provider's own
     * record of the marker.
     */
    public interface ProxyMarker {
        void setPosition(LatLong position);
        void setTitle(String title);
        void setRotation(float rotation);
        void setVisible(boolean isVisible);
        void removeMarker();
    }

    public interface MarkerInfoSupport {
        void addMarker(MarkerInfo markerInfo);
    }

    /**
     * Null until the map has added the marker; isOnMap depends on this.
     */
    private ProxyMarker proxyMarker;

    public void setProxyMarker(ProxyMarker proxyMarker) {
        this.proxyMarker = proxyMarker;
    }

    public ProxyMarker getProxyMarker() {
        return proxyMarker;
    }

    public abstract LatLong getPosition();

    /**
     * The defaults below suit a marker with no title, no rotation, always shown and fixed in
     * place.
     */
    public String getTitle() {
        return null;
    }

    public float getRotation() {
        return 0;
    }

    public boolean isVisible() {
        return true;
    }

    public boolean isDraggable() {
        return false;
    }

    /**
     * Drawable of the marker; 0 means the provider's default marker.
     */
    public int getIcon() {
        return 0;
    }

    public boolean isOnMap() {
        return proxyMarker != null;
    }

    /**
     * The first call only asks the map to add the marker; its state is applied on later calls,
     * once a proxy is set.
     */
    public void updateMarker(MarkerInfoSupport markerInfoSupport) {
        if (proxyMarker == null) {
            // If the map skips the marker, for example because it has no position yet, no proxy is
            // set and each later update asks again.
            markerInfoSupport.addMarker(this);
        } else {
            // getPosition may return null. The Google proxy then leaves the marker where it is.
            proxyMarker.setPosition(getPosition());
            proxyMarker.setTitle(getTitle());
            proxyMarker.setRotation(getRotation());
            proxyMarker.setVisible(isVisible());
        }
    }

    /**
     * Like updateMarker, but an existing marker only moves and turns.
     */
    public void updateMarkerPosition(MarkerInfoSupport markerInfoSupport) {
        if (proxyMarker == null) {
            markerInfoSupport.addMarker(this);
        } else {
            proxyMarker.setPosition(getPosition());
            proxyMarker.setRotation(getRotation());
        }
    }

    public void removeProxyMarker() {
        if (proxyMarker != null) {
            proxyMarker.removeMarker();
        }
        // Cleared in both cases so a later updateMarker adds the marker again.
        proxyMarker = null;
    }
}
