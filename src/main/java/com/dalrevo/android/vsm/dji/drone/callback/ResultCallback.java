/*
 * Receives the outcome of an operation as an exception and a result of type T.
 */
package com.dalrevo.android.vsm.dji.drone.callback;

public interface ResultCallback<T> {

    void onResult(Exception e, T result);
}
