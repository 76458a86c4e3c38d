/*
 * Binds one WaypointV2MissionOperator as a one-argument function that cancels a mission upload in
 * progress.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

/**
 * The callback here is typed with DJIWaypointV2Error rather than DJIError, matching the operator's
 * signature, so callers must supply that callback type.
 */
@KeepMembers
@KeepClassName
internal class CancelUploadingMission(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        1,
        operator,
        WaypointV2MissionOperator::class.java,
        "cancelUploadingMission",
        "cancelUploadingMission(Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
        0,
    ),
    Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>?, Any?> {

    override fun invoke(p1: CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>?) =
        (this.receiver as WaypointV2MissionOperator).cancelUploadingMission(p1)

}
