/*
 * Links a circle's data, supplied by subclasses, to a drawn map circle held through a proxy
 * interface. The first updateCircle asks the support object to add the circle; later calls push
 * centre, visibility, colours, stroke and radius to the proxy. Removing the proxy returns the
 * circle to the not-on-map state.
 */
package com.dalrevo.android.maps.circles;

import android.content.res.Resources;

import com.dalrevo.android.model.coordinate.LatLong;

public abstract class CircleInfo {

    public interface ProxyCircle {
        void setVisible(boolean isVisible);
        void setFillColor(int color);
        void setStrokeColor(int color);
        void setStrokeWidth(float width);
        void setRadius(double radius);
        void setCenter(LatLong center);
        void removeCircle();
    }

    public interface CircleInfoSupport {
        void addCircle(CircleInfo circleInfo);
        Resources getResources();
    }

    /**
     * Null means the circle is not drawn; isOnMap and updateCircle both branch on it.
     */
    private ProxyCircle proxyCircle;

    public void setProxyCircle(ProxyCircle proxyCircle) {
        this.proxyCircle = proxyCircle;
    }

    public ProxyCircle getProxyCircle() {
        return proxyCircle;
    }

    public abstract int getFillColorRes();
    public abstract LatLong getCenter();
    public abstract double getRadius();
    public abstract boolean isEnabled();

    /**
     * Zero means no stroke colour resource, which updateCircle uses to skip the lookup.
     */
    public int getStrokeColorRes() { return 0; }
    public float getStrokeWidth() { return 0; }

    public boolean isOnMap() {
        return proxyCircle != null;
    }

    public void updateCircle(CircleInfoSupport circleInfoSupport) {
        if (proxyCircle == null) {
            // No properties are pushed on this call; they reach the map only once a proxy is set
            // and updateCircle runs again.
            circleInfoSupport.addCircle(this);
        } else {
            proxyCircle.setCenter(getCenter());
            proxyCircle.setVisible(isEnabled());
            proxyCircle.setFillColor(circleInfoSupport.getResources().getColor(getFillColorRes()));
            // The stroke colour is only looked up when a subclass supplies a resource for it.
            if (getStrokeColorRes() != 0) {
                proxyCircle.setStrokeColor(circleInfoSupport.getResources().getColor(getStrokeColorRes()));
            }
            // Stroke width is always pushed, so the default of 0 applies when a subclass does not
            // override it.
            proxyCircle.setStrokeWidth(getStrokeWidth());
            proxyCircle.setRadius(getRadius());
        }
    }

    public void removeProxyCircle() {
        if (proxyCircle != null) {
            proxyCircle.removeCircle();
        }
        // Cleared even when already null, so a later updateCircle adds the circle afresh.
        proxyCircle = null;
    }
}
