/*
 * A bound, mutable property reference to the controls property of one
 * CameraIsothermSettingsFragment instance. get reads that fragment's current controls, and set
 * writes a new value into it.
 */
package com.dalrevo.android.vsm.dji.fragments

import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class CameraIsothermSettingsFragmentOnMainCameraChanged1(fragment: com.dalrevo.android.vsm.dji.fragments.CameraIsothermSettingsFragment) :
    MutablePropertyReference0Impl(
        fragment,
        com.dalrevo.android.vsm.dji.fragments.CameraIsothermSettingsFragment::class.java,
        "controls",
        "getControls()Lcom/dalrevo/android/vsm/dji/fragments/CameraIsothermSettingsFragment\$Controls;",
        0
    ) {
    override fun get(): Any? {
        return (receiver as com.dalrevo.android.vsm.dji.fragments.CameraIsothermSettingsFragment).controls
    }

    /**
     * The value is cast to Controls before it is assigned. A null or non-Controls value makes the
     * cast throw, so controls is never changed to such a value here.
     */
    override fun set(value: Any?) {
        (receiver as com.dalrevo.android.vsm.dji.fragments.CameraIsothermSettingsFragment).controls = value as com.dalrevo.android.vsm.dji.fragments.CameraIsothermSettingsFragment.Controls
    }
}
