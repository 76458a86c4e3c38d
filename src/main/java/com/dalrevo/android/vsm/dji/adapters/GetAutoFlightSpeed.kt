/*
 * Binds one WaypointV2MissionOperator as a one-argument function that asks it for the auto flight
 * speed. The Float arrives later through the CompletionCallbackWith, while invoke itself returns
 * Unit.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class GetAutoFlightSpeed(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    1,
    operator,
    WaypointV2MissionOperator::class.java,
    "getAutoFlightSpeed",
    "getAutoFlightSpeed(Ldji/common/util/CommonCallbacks\$CompletionCallbackWith;)V",
    0,
), Function1<CommonCallbacks.CompletionCallbackWith<Float?>?, Any?> {

    /**
     * Both the callback and its Float value are typed nullable, so callers should handle a null
     * speed.
     */
    override fun invoke(p1: CommonCallbacks.CompletionCallbackWith<Float?>?) =
        (this.receiver as WaypointV2MissionOperator).getAutoFlightSpeed(p1)

}
