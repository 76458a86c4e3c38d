/*
 * Routes Mapbox SDK log output into Timber, with each severity method calling the Timber method of
 * the same level. Only the message is forwarded; the tag and throwable arguments are not passed on
 * to Timber.
 */
package com.dalrevo.android.maps.providers.mapbox;

import com.mapbox.mapboxsdk.log.LoggerDefinition;

import timber.log.Timber;

public class MapboxLogger implements LoggerDefinition {
    @Override
    public void v(String tag, String msg) {
        Timber.v(msg);
    }

    @Override
    public void v(String tag, String msg, Throwable tr) {
        Timber.v(msg);
    }

    @Override
    public void d(String tag, String msg) {
        Timber.d(msg);
    }

    @Override
    public void d(String tag, String msg, Throwable tr) {
        Timber.d(msg);
    }

    @Override
    public void i(String tag, String msg) {
        Timber.i(msg);
    }

    @Override
    public void i(String tag, String msg, Throwable tr) {
        Timber.i(msg);
    }

    @Override
    public void w(String tag, String msg) {
        Timber.w(msg);
    }

    @Override
    public void w(String tag, String msg, Throwable tr) {
        Timber.w(msg);
    }

    @Override
    public void e(String tag, String msg) {
        Timber.e(msg);
    }

    @Override
    public void e(String tag, String msg, Throwable tr) {
        Timber.e(msg);
    }
}
