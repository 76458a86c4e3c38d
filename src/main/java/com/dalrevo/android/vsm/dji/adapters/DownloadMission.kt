/*
 * Binds one WaypointV2MissionOperator as a one-argument function that downloads the mission from
 * it, passing the DJIWaypointV2Error completion callback through unchanged.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The name and descriptor strings must keep matching the operator method, because they are what
 * the reference reports about itself.
 */
@KeepMembers
@KeepClassName
internal class DownloadMission(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    1,
    operator,
    WaypointV2MissionOperator::class.java,
    "downloadMission",
    "downloadMission(Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
    0
), Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>?, Any?> {

    override fun invoke(p1: CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>?) =
        (this.receiver as WaypointV2MissionOperator).downloadMission(p1)

}
