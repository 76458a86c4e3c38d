/*
 * Binds one WaypointV2MissionOperator as a no-argument function that returns its loaded action
 * count.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class GetLoadedActionCount(operator: WaypointV2MissionOperator) :
    FunctionReferenceImpl(
        0,
        operator,
        WaypointV2MissionOperator::class.java,
        "getLoadedActionCount",
        "getLoadedActionCount()I",
        0,
    ),
    Function0<Any?> {

    override fun invoke(): Int =
        (this.receiver as WaypointV2MissionOperator).loadedActionCount

}
