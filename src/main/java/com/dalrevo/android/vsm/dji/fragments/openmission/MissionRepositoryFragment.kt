/*
 * Switches between two mission lists. Each button replaces the child container's content with a
 * new MissionsFragment: true for the device's missions, false for the server's. The first creation
 * shows the device list.
 */
package com.dalrevo.android.vsm.dji.fragments.openmission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button

import androidx.fragment.app.Fragment

import com.dalrevo.android.vsm.djishared.R

/**
 * The mission repository screen: the missions stored on the device or those of the ground
 * station's server, one list at a time.
 */
class MissionRepositoryFragment : Fragment() {

    companion object {
        const val FRAGMENT_NAME = "MissionRepositoryFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
        inflater.inflate(R.layout.fragment_mission_repository, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<Button>(R.id.local_missions_button).setOnClickListener { showMissions(true) }
        view.findViewById<Button>(R.id.server_missions_button).setOnClickListener { showMissions(false) }
        // On recreation the child fragment manager restores the list that was shown, so the local
        // list is added only on first creation and a restored server list is kept.
        if (savedInstanceState == null) {
            showMissions(true)
        }
    }

    private fun showMissions(isLocal: Boolean) {
        // replace drops the previous list fragment, and nothing goes on the back stack, so Back
        // does not return to the other list.
        childFragmentManager.beginTransaction()
            .replace(R.id.missions_container, MissionsFragment.newInstance(isLocal))
            .commit()
    }
}
