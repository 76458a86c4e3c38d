package com.dalrevo.android.vsm.dji.service.callback;

/**
 * Progress of a download, in the units the source reports (for example bytes).
 */
public interface LoadProgressCallback {
    /**
     * loaded and total share one unit, with total being the whole download.
     */
    void onLoadProgressChanged(long loaded, long total);
}
