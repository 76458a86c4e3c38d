/*
 * Single-method callback that receives a Lens through onChange.
 */
package com.dalrevo.android.domain.camera;

public interface LensChangeListener {
    void onChange(Lens lens);
}
