/*
 * Binds each UcsMissionWrap to a row showing its name and a marker for the current mission. A
 * click passes the mission together with the adapter's isLocal flag, so one listener can tell the
 * two lists apart. The caller sets the current mission separately.
 */
package com.dalrevo.android.vsm.dji.fragments.openmission.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dalrevo.android.model.mission.Mission
import com.dalrevo.android.vsm.dji.fragments.openmission.UcsMissionWrap
import com.dalrevo.android.vsm.djishared.R

/**
 * Rows of the mission list over the caller's own list; the mission of the current route is
 * marked.
 */
class MissionsAdapter(
    private val missionList: List<UcsMissionWrap>,
    private val isLocal: Boolean,
    private val onMissionClickListener: OnMissionClickListener
) : RecyclerView.Adapter<MissionsAdapter.ViewHolder>() {

    interface OnMissionClickListener {
        fun onMissionClick(missionWrap: UcsMissionWrap, isLocal: Boolean)
    }

    private var currentMission: Mission? = null

    fun setCurrentMission(mission: Mission?) {
        // Only stores the mission; rows already bound keep their old marker until they are bound
        // again.
        currentMission = mission
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder =
        ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_ucs_mission, parent, false))

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val missionWrap = missionList[position]
        holder.name.text = missionWrap.missionName
        // The property is copied to a local val so the null check can smart-cast it.
        val mission = currentMission
        // A mission is matched by server id and mission id, not by name; a null current mission
        // marks no row.
        val isCurrent = mission != null && mission.serverId == missionWrap.serverId && mission.missionId == missionWrap.missionId
        holder.current.visibility = if (isCurrent) View.VISIBLE else View.GONE
        // The listener is set on every bind, so a recycled row reports the mission it now shows.
        holder.itemView.setOnClickListener { onMissionClickListener.onMissionClick(missionWrap, isLocal) }
    }

    override fun getItemCount(): Int = missionList.size

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val name: TextView = view.findViewById(R.id.mission_name)
        val current: TextView = view.findViewById(R.id.mission_current)
    }
}
