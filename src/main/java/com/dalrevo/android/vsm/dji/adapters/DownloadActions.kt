/*
 * Binds one WaypointV2MissionOperator as a one-argument function that downloads the actions from
 * it. Results arrive only through the DJIWaypointV2Error completion callback, since invoke itself
 * returns Unit.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.error.DJIWaypointV2Error
import dji.common.util.CommonCallbacks
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.Unit
import kotlin.jvm.functions.Function1
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class DownloadActions(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    1,
    operator,
    WaypointV2MissionOperator::class.java,
    "downloadActions",
    "downloadActions(Ldji/common/util/CommonCallbacks\$CompletionCallback;)V",
    0
), Function1<CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>?, Any?> {

    /**
     * The receiver is read from FunctionReferenceImpl on every call rather than kept in a field of
     * this class.
     */
    override fun invoke(p1: CommonCallbacks.CompletionCallback<DJIWaypointV2Error?>?) =
        (this.receiver as WaypointV2MissionOperator).downloadActions(p1)

}
