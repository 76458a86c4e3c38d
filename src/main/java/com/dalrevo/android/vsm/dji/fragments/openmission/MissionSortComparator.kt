package com.dalrevo.android.vsm.dji.fragments.openmission

/**
 * Orders missions by name, ignoring case.
 */
class MissionSortComparator : Comparator<UcsMissionWrap> {
    /**
     * Names equal apart from case compare as 0.
     */
    override fun compare(first: UcsMissionWrap, second: UcsMissionWrap): Int =
        first.missionName.compareTo(second.missionName, ignoreCase = true)
}
