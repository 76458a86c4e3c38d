/*
 * Binds one WaypointV2MissionOperator as a one-argument function that cancels an action upload,
 * forwarding the nullable DJIError completion callback unchanged.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIError
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class CancelV2UploadAction(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "cancelV2UploadAction",
        "cancelV2UploadAction(Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
        0,
    ),
    Function1<CommonCallbacks.CompletionCallback<DJIError?>?, Any?> {

    /**
     * No state is kept between calls, so the same instance can be invoked repeatedly, and each
     * call goes to the one operator fixed at construction.
     */
    override fun invoke(p1: CommonCallbacks.CompletionCallback<DJIError?>?) =
        (this.receiver as WaypointV2MissionOperator).cancelV2UploadAction(p1)

}
