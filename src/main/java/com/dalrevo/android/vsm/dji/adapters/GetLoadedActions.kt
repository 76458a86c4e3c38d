/*
 * Binds one WaypointV2MissionOperator as a no-argument function that returns the list of actions
 * loaded on it.
 */
package com.dalrevo.android.vsm.dji.adapters

import dji.common.mission.waypointv2.Action.WaypointV2Action
import dji.sdk.mission.waypoint.WaypointV2MissionOperator
import kotlin.jvm.functions.Function0
import kotlin.jvm.internal.FunctionReferenceImpl

@KeepMembers
@KeepClassName
internal class GetLoadedActions(operator: WaypointV2MissionOperator) : FunctionReferenceImpl(
    0,
    operator,
    WaypointV2MissionOperator::class.java,
    "getLoadedActions",
    "getLoadedActions()Ljava/util/List;",
    0,
), Function0<Any?> {

    /**
     * Both the list and its elements are typed nullable, so callers must allow for either being
     * null.
     */
    override fun invoke(): List<WaypointV2Action?>? {
        return (this.receiver as WaypointV2MissionOperator).loadedActions
    }

}
