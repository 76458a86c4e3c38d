/*
 * Adapts a no-argument Kotlin function to Runnable, discarding its return value.
 */
package com.dalrevo.android.vsm.dji.camera

internal class DjiCameraServiceSamJavaLangRunnableClosure0(
    private val function: () -> Any?
) : Runnable {

    override fun run() {
        function.invoke()
    }
}
