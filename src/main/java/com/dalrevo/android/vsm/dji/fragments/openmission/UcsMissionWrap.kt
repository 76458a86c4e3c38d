package com.dalrevo.android.vsm.dji.fragments.openmission

import com.dalrevo.ucs.client.proto.DomainProto

/**
 * A mission of the list: one stored on the device or one of the ground station's server.
 */
data class UcsMissionWrap(val serverId: String, val missionId: Int, val missionName: String) {

    /**
     * wrapStringsList keeps the order of the stored folders, one wrap per triple.
     */
    companion object {
        /**
         * From the stored mission folders (server id, mission id, mission name); null stays null.
         */
        fun wrapStringsList(missions: List<Triple<String, Int, String>>?): List<UcsMissionWrap>? =
            missions?.map { UcsMissionWrap(it.first, it.second, it.third) }

        /**
         * Every entry gets the given server id, which the list pairs with the mission id to tell
         * missions of different servers apart.
         */
        fun wrap(missions: List<DomainProto.Mission>, serverId: String): List<UcsMissionWrap> =
            missions.map { UcsMissionWrap(serverId, it.id, it.name) }
    }
}
