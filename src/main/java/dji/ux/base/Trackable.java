package dji.ux.base;

/**
 * Analytic class        : Trackable
 * <p>
 * Class Description     : An interface that should be implemented if widget is to be tracked.
 */

public interface Trackable {
    /**
     * Returns true if this widget should be tracked by analytics.
     */
    boolean shouldTrack();
}
