/*
 * Generic single-method callback that hands one result value to its receiver.
 */
package com.dalrevo.android.model.callback;

public interface SimpleCallback<X> {
    void onResult(X x);
}
