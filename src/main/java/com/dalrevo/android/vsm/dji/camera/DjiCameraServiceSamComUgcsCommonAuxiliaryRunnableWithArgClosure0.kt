/*
 * Adapts a one-argument Kotlin function to RunnableWithArg, discarding whatever the function
 * returns.
 */
package com.dalrevo.android.vsm.dji.camera

import com.dalrevo.common.auxiliary.RunnableWithArg

internal class DjiCameraServiceSamComUgcsCommonAuxiliaryRunnableWithArgClosure0(
    private val function: (Any?) -> Any?
) : RunnableWithArg<Any?> {

    override fun run(arg: Any?) {
        function.invoke(arg)
    }
}
