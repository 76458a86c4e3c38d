/*
 * Lists and loads the routes of one mission. The arguments are read in onCreateView. Loading
 * starts at the first service connection and happens at most once per instance. A local mission's
 * routes are read from missionRepositoryController. A server mission is downloaded through
 * requestMissionDownload, each route is stored, and then the same stored list is read back. The
 * results are shown on the UI thread. One area switches between the list and the progress or
 * message views, and choosing a route loads it and pops the repository off the back stack.
 */
package com.dalrevo.android.vsm.dji.fragments.openmission

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentManager

import com.dalrevo.android.model.io.FileReadWriteResponse
import com.dalrevo.android.model.io.FileReadWriteStatus
import com.dalrevo.android.model.mission.io.RouteFile
import com.dalrevo.android.model.mission.io.RoutePath
import com.dalrevo.android.model.network.NetworkResponse
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.dji.ucs.client.UcsClientController
import com.dalrevo.android.vsm.dji.ucs.client.UcsWrapProcessedRoute
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment
import com.dalrevo.messaging.api.MessageFuture

import timber.log.Timber

/**
 * The routes of one mission. A mission of the server is downloaded first and stored on the
 * device; choosing a route makes it the current mission and closes the repository.
 */
class RoutesFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>() {

    companion object {
        const val FRAGMENT_NAME = "RoutesFragment"
        private const val BUNDLE_KEY_IS_LOCAL = "BUNDLE_KEY_IS_LOCAL"
        private const val BUNDLE_KEY_SERVER_ID = "BUNDLE_KEY_SERVER_ID"
        private const val BUNDLE_KEY_MISSION_ID = "BUNDLE_KEY_MISSION_ID"
        private const val BUNDLE_KEY_MISSION_NAME = "BUNDLE_KEY_MISSION_NAME"

        /**
         * The server id and mission id select the stored mission folder; the name is the title and
         * is also sent with the download request.
         */
        fun newInstance(isLocal: Boolean, serverId: String, missionId: Int, missionName: String) = RoutesFragment().also {
            it.arguments = Bundle().apply {
                putBoolean(BUNDLE_KEY_IS_LOCAL, isLocal)
                putString(BUNDLE_KEY_SERVER_ID, serverId)
                putInt(BUNDLE_KEY_MISSION_ID, missionId)
                putString(BUNDLE_KEY_MISSION_NAME, missionName)
            }
        }
    }

    private var isLocal = true
    private lateinit var serverId: String
    private var missionId = 0
    private lateinit var missionName: String
    /**
     * Routes in display order: a ListView position indexes this list directly.
     */
    private val routes = mutableListOf<RouteFile>()
    /**
     * The future of the download request, kept so onDestroyView can cancel it.
     */
    private var downloadTask: MessageFuture? = null
    /**
     * Set on the first service connection and never reset, so a reconnection does not load again.
     */
    private var loadStarted = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // requireArguments and the two !! calls throw unless the fragment came from newInstance.
        val arguments = requireArguments()
        isLocal = arguments.getBoolean(BUNDLE_KEY_IS_LOCAL)
        serverId = arguments.getString(BUNDLE_KEY_SERVER_ID)!!
        missionId = arguments.getInt(BUNDLE_KEY_MISSION_ID)
        missionName = arguments.getString(BUNDLE_KEY_MISSION_NAME)!!
        return inflater.inflate(R.layout.fragment_ucs_routes_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.routes_title).text = missionName
        // position matches routes because onRoutesRead builds the adapter from the same list.
        view.findViewById<ListView>(R.id.routes_list).setOnItemClickListener { _, _, position, _ ->
            loadRoute(routes[position])
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // A download still running is cancelled once the view is gone.
        downloadTask?.cancel(true)
    }

    override fun onServiceConnectionChanged() {
        super.onServiceConnectionChanged()
        // Without a service nothing starts; the next connection change tries again.
        val service = appMainService ?: return
        if (loadStarted) {
            return
        }
        loadStarted = true
        showProgress(getString(if (isLocal) R.string.routes_loading else R.string.routes_downloading))
        if (isLocal) {
            readRoutes(service)
        } else {
            download(service)
        }
    }

    override fun onDroneConnectionChanged() {
        // Nothing to do
    }

    private fun download(service: DjiVsmAppMainService) {
        service.ucsClientController.requestMissionDownload(serverId, missionId, missionName,
            object : UcsClientController.RequestCallback<List<UcsWrapProcessedRoute>> {
                override fun onRequestSent(messageFuture: MessageFuture, requestId: Int) {
                    downloadTask = messageFuture
                }

                override fun onResponse(response: NetworkResponse<List<UcsWrapProcessedRoute>>) {
                    if (response.hasErrors) {
                        runOnUiThread { showMessage(response.errorDescriptionLocalized!!) }
                        return
                    }
                    // Routes are stored one by one. At the first one that is not OK the loop
                    // returns: routes stored before it stay on the device, and the list is not
                    // read.
                    for (route in response.result!!) {
                        val stored = service.missionRepositoryController.storeRoute(route)
                        if (stored.status != FileReadWriteStatus.OK) {
                            Timber.w("Route %s not stored: %s", route.mission.routeName, stored.status)
                            runOnUiThread { showMessage(getString(R.string.routes_store_error)) }
                            return
                        }
                    }
                    // After all routes are stored, the list is read back from the device, so a
                    // server mission is shown exactly as a local one would be.
                    readRoutes(service)
                }
            })
    }

    private fun readRoutes(service: DjiVsmAppMainService) {
        // The same folder lookup serves local missions and freshly downloaded ones.
        service.missionRepositoryController.readRouteList(serverId, missionId) { onRoutesRead(it) }
    }

    private fun onRoutesRead(response: FileReadWriteResponse<List<RouteFile>>) {
        runOnUiThread {
            // The read can finish after the fragment has left; requireView would then throw.
            if (!isAdded) {
                return@runOnUiThread
            }
            val result = response.result
            // A failed read and an empty list both show the routes_none message.
            if (response.status != FileReadWriteStatus.OK || result.isNullOrEmpty()) {
                showMessage(getString(R.string.routes_none))
                return@runOnUiThread
            }
            routes.clear()
            // sortedBy uses String's own ordering, which is case-sensitive, so "Beta" comes before
            // "alpha".
            routes.addAll(result.sortedBy { it.routeName })
            val listView = requireView().findViewById<ListView>(R.id.routes_list)
            listView.adapter = ArrayAdapter(requireContext(), android.R.layout.simple_list_item_1, routes.map { it.routeName })
            requireView().findViewById<ProgressBar>(R.id.routes_progress).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.routes_message).visibility = View.GONE
            listView.visibility = View.VISIBLE
        }
    }

    private fun loadRoute(routeFile: RouteFile) {
        val service = appMainService ?: return
        showProgress(getString(R.string.routes_loading))
        // The route is found by server id, mission id and the file's name with extension.
        service.missionRepositoryController.loadRoute(RoutePath(serverId, missionId, routeFile.fileNameWithExt)) { response ->
            runOnUiThread {
                if (!isAdded) {
                    return@runOnUiThread
                }
                // Only an OK load goes on to pop the back stack up to and including the
                // MissionRepositoryFragment.FRAGMENT_NAME entry, which removes this fragment as
                // well.
                if (response.status != FileReadWriteStatus.OK) {
                    showMessage(getString(R.string.routes_load_error))
                    return@runOnUiThread
                }
                // The route is the current mission now: back to the map.
                requireActivity().supportFragmentManager.popBackStack(
                    MissionRepositoryFragment.FRAGMENT_NAME,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        }
    }

    private fun showProgress(text: String) {
        // Hides the list and shows the spinner with the text; it needs a view, or requireView
        // throws.
        requireView().findViewById<ListView>(R.id.routes_list).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.routes_progress).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.routes_message).apply {
            this.text = text
            visibility = View.VISIBLE
        }
    }

    /**
     * A message is the progress layout without the spinner. It checks isAdded itself, so the
     * download callback can call it directly.
     */
    private fun showMessage(text: String) {
        if (!isAdded) {
            return
        }
        showProgress(text)
        requireView().findViewById<ProgressBar>(R.id.routes_progress).visibility = View.GONE
    }
}
