/*
 * Shows a searchable list of missions, read either from local mission folders or from a remote
 * server, and opens a RoutesFragment for the mission the user picks. Loading starts when the
 * service connection changes, when an RC_SAVE activity result arrives, or when a
 * MissionRepositoryFragment becomes the top fragment again. Results pass through
 * onLocalMissionsLoaded or onRemoteMissionsLoaded into onListLoaded, which fills missionsList and
 * then calls search to rebuild searchingList, the list the adapter draws. The state methods
 * (showLoader, showEmpty, showError, showAuthError, showList) call hideAll first, so only one
 * state is visible at a time. A pending server request is kept in cancellableTask so that it can
 * be cancelled.
 */
package com.dalrevo.android.vsm.dji.fragments.openmission

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.constraintlayout.widget.Group
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

import com.dalrevo.android.model.io.FileReadWriteResponse
import com.dalrevo.android.model.io.FileReadWriteStatus
import com.dalrevo.android.model.network.NetworkResponse
import com.dalrevo.android.shared.app.SafeToasts
import com.dalrevo.android.shared.utils.AndroidAppUtils
import com.dalrevo.android.vsm.dji.dialogs.LoginDialog
import com.dalrevo.android.vsm.dji.fragments.openmission.adapter.MissionsAdapter
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.djishared.R
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment
import com.dalrevo.messaging.api.MessageFuture
import com.dalrevo.ucs.client.proto.DomainProto

import timber.log.Timber

class MissionsFragment : WithVsmAppMainServiceFragment<DjiVsmAppMainService>() {

    companion object {
        const val BUNDLE_KEY_IS_LOCAL = "BUNDLE_KEY_IS_LOCAL"
        /**
         * Request code checked in onActivityResult; results with any other code are ignored.
         */
        const val RC_SAVE = 123
        const val LOGIN_DIALOG_TAG = "LoginDialog"

        /**
         * onCreateView reads the flag back; for example, newInstance(false) loads from the server
         * and uses remoteRouteListener.
         */
        fun newInstance(isLocal: Boolean) = MissionsFragment().also {
            it.arguments = Bundle().apply {
                putBoolean(BUNDLE_KEY_IS_LOCAL, isLocal)
            }
        }
    }

    private lateinit var adapter: MissionsAdapter
    /**
     * Future and request id of the server request in flight, set through changeTask and used by
     * cancelTask.
     */
    private var cancellableTask: Pair<MessageFuture, Int>? = null
    private var onBackStackChangedListener: FragmentManager.OnBackStackChangedListener? = null
    /**
     * Keeps this default when the fragment has no arguments, so such a fragment reads local
     * missions.
     */
    private var isLocal: Boolean = true
    /**
     * Holds the last typed text, so that search() with no argument reapplies the filter after a
     * reload.
     */
    private var searchQuery = ""
    /**
     * Every loaded mission, sorted in place by search.
     */
    private val missionsList = mutableListOf<UcsMissionWrap>()
    /**
     * The adapter is given this same list object, so it is cleared and refilled in place and then
     * followed by notifyDataSetChanged.
     */
    private val searchingList = mutableListOf<UcsMissionWrap>()
    /**
     * Differs from remoteRouteListener only in the first argument to RoutesFragment.newInstance.
     * If the activity is not a WithFragmentActivity, the keyboard is hidden and nothing opens.
     */
    private val localRouteListener = object : MissionsAdapter.OnMissionClickListener {
        override fun onMissionClick(missionWrap: UcsMissionWrap, isLocal: Boolean) {
            // A click does nothing while no service is bound.
            appMainService ?: return
            AndroidAppUtils.hideSoftKeyboard(requireActivity())
            (activity as? WithFragmentActivity)?.addFullScreenFragment(
                RoutesFragment.newInstance(
                    true,
                    missionWrap.serverId,
                    missionWrap.missionId,
                    missionWrap.missionName
                ), RoutesFragment.FRAGMENT_NAME
            )
        }
    }
    private val remoteRouteListener = object : MissionsAdapter.OnMissionClickListener {
        override fun onMissionClick(missionWrap: UcsMissionWrap, isLocal: Boolean) {
            appMainService ?: return
            AndroidAppUtils.hideSoftKeyboard(requireActivity())
            (activity as? WithFragmentActivity)?.addFullScreenFragment(
                RoutesFragment.newInstance(
                    false,
                    missionWrap.serverId,
                    missionWrap.missionId,
                    missionWrap.missionName
                ), RoutesFragment.FRAGMENT_NAME
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Copied into a local val so that the null check smart-casts it.
        val arguments = arguments

        if (arguments != null) {
            isLocal = arguments.getBoolean(BUNDLE_KEY_IS_LOCAL)
        }

        return inflater.inflate(R.layout.fragment_ucs_missions_list, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val listView = requireView().findViewById<RecyclerView>(R.id.list)

        listView.addItemDecoration(DividerItemDecoration(listView.context, DividerItemDecoration.VERTICAL))

        // Pops every entry down to and including the MissionRepositoryFragment entry, leaving the
        // mission screens.
        requireView().findViewById<Button>(R.id.loading_discard).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                requireActivity().supportFragmentManager.popBackStack(
                    MissionRepositoryFragment.FRAGMENT_NAME,
                    FragmentManager.POP_BACK_STACK_INCLUSIVE
                )
            }
        })
        requireView().findViewById<Button>(R.id.login_button).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                showLoginDialog()
            }
        })
        // Built after onCreateView has set isLocal, so the click listener is chosen once for each
        // view.
        adapter = MissionsAdapter(
            missionList = searchingList,
            isLocal = isLocal,
            onMissionClickListener = if (isLocal) localRouteListener else remoteRouteListener
        )
        listView.adapter = adapter
        requireView().findViewById<EditText>(R.id.mission_search).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {

            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // Each keystroke refilters the list that is already loaded; nothing is requested
                // again.
                search(s.toString())
            }

        })
        // The listener is registered on the activity's manager, so onDestroyView must remove it;
        // otherwise each recreated view would add one more listener.
        onBackStackChangedListener = object : FragmentManager.OnBackStackChangedListener {
            override fun onBackStackChanged() {
                activity?.supportFragmentManager?.let {
                    val currentFragments = it.fragments
                    if (currentFragments.isNotEmpty() && currentFragments.last() is MissionRepositoryFragment) {
                        // Mission repository is on top again, reload the list
                        loadActualMissions()
                    }
                }
            }
        }
        activity?.supportFragmentManager?.addOnBackStackChangedListener(onBackStackChangedListener!!)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cancels a pending server request so that its result does not arrive for a view that is
        // gone.
        cancelTask()
        onBackStackChangedListener?.let {
            activity?.supportFragmentManager?.removeOnBackStackChangedListener(it)
        }
    }

    override fun onServiceConnectionChanged() {
        super.onServiceConnectionChanged()
        // When the service is gone, loadActualMissions returns at once and the current screen
        // stays as it is.
        loadActualMissions()
    }

    override fun onDroneConnectionChanged() {
        // Nothing to do
    }

    fun loadActualMissions() {
        val service = appMainService
        // Without a service, or while the fragment is not visible, nothing loads and the loader is
        // not shown.
        if (service == null || !isVisible) {
            return
        }
        // The loader replaces whatever state was showing while the request runs.
        runOnUiThread { showLoader() }
        if (isLocal) {
            service.missionProxy.missionReadWriter
                .readMissionFolderList{ onLocalMissionsLoaded(it) }
        } else {
            // If ucsClientController is null, no request is sent and the loader stays visible.
            // MissionsLoadCallback is handed the service and this fragment.
            service.ucsClientController?.requestServerId(
                null,
                MissionsLoadCallback(
                    service,
                    this@MissionsFragment
                )
            )
        }
    }

    fun showLoginDialog() {
        // An open dialog is treated as a failed login: the error is shown in that dialog instead
        // of opening a second one.
        val fr = findLoginDialog()
        if (fr != null) {
            fr.showError(getString(R.string.authentication_error))
            return
        }
        val loginDialog = LoginDialog()
        // Without a service or credential, the save checkbox is shown.
        val showSaveCreds = appMainService?.authCredential?.showSaveCheckBox ?: true
        loginDialog.setShowSaveCheckBox(showSaveCreds)
        loginDialog.setOnSubmitListener(LoginSubmitListener(loginDialog = loginDialog, fragment = this))
        loginDialog.show(childFragmentManager, LOGIN_DIALOG_TAG)
    }

    private fun findLoginDialog(): LoginDialog? {
        // Gives null when no fragment has the tag or when that fragment is not a LoginDialog.
        return childFragmentManager.findFragmentByTag(LOGIN_DIALOG_TAG) as? LoginDialog
    }

    fun closeLoginDialog() {
        val fr = findLoginDialog()
        fr?.dismiss()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == RC_SAVE) {
            if (resultCode == Activity.RESULT_OK) {
                Timber.d("SAVE CREDS: OK")
                SafeToasts.showToast(requireActivity(), "Credentials saved", Toast.LENGTH_SHORT)
            } else {
                Timber.e("SAVE CREDS: Canceled by user")
            }
            // Missions are reloaded whether the credentials were saved or the user cancelled.
            loadActualMissions()
        }
    }

    fun changeTask(messageFuture: MessageFuture, requestId: Int) {
        // The previous request is cancelled first, so only one request is tracked at a time.
        cancelTask()
        cancellableTask = Pair(messageFuture, requestId)
    }

    private fun cancelTask() {
        cancellableTask?.let {
            // A finished future is left alone. Otherwise both the local future (interrupting it)
            // and the server request with that id are cancelled.
            if (!it.first.isDone) {
                it.first.cancel(true)
                appMainService?.ucsClientController?.cancelRequest(it.second, CancelTaskCallback)
            }
        }
    }

    /**
     * Filters by case-insensitive substring: the query "fie" keeps "North Field" and drops "South
     * Barn". A blank query such as "  " keeps every mission.
     */
    private fun search(s: String = searchQuery) {
        searchingList.clear()
        searchQuery = s
        // With zero or one mission there is nothing to sort.
        if (missionsList.size > 1) {
            missionsList.sortWith(MissionSortComparator())
        }
        if (s.isNotBlank()) {
            val newList = missionsList
                .filter { it.missionName.contains(s, ignoreCase = true) }
            searchingList.addAll(newList)
        } else {
            searchingList.addAll(missionsList)
        }
        runOnUiThread { adapter.notifyDataSetChanged() }
        // The no-results label also shows when missionsList itself is empty.
        if (searchingList.isEmpty()) runOnUiThread { showNoSearchResults() }
        else runOnUiThread { hideNoSearchResults() }
    }

    private fun onLocalMissionsLoaded(result: FileReadWriteResponse<List<Triple<String, Int, String>>>) {
        // A failed read gives null to wrapStringsList. This path never passes an error string, so
        // it cannot reach showError.
        onListLoaded(UcsMissionWrap.wrapStringsList(result.toMission()))
    }

    fun onRemoteMissionsLoaded(
        serverId: String,
        result: NetworkResponse<List<DomainProto.DomainObjectWrapper>>
    ) {
        // On error, the localized description goes to showError. Otherwise the wrappers are
        // reduced to their missions and tagged with serverId.
        if (result.hasErrors) {
            onListLoaded(null, result.errorDescriptionLocalized!!)
        } else {
            onListLoaded(UcsMissionWrap.wrap(result.result!!.toMission(), serverId))
        }
    }

    /**
     * Checks run in order: not visible drops the result, a non-empty error shows the error, null
     * or empty data shows the empty message, and anything else shows the list. An empty error
     * string counts as no error.
     */
    private fun onListLoaded(wrapped: List<UcsMissionWrap>?, error: String? = null) {
        if (!isVisible) {
            return
        }

        if (!error.isNullOrEmpty()) {
            runOnUiThread {
                showError(error)
            }
            return
        }

        if (wrapped.isNullOrEmpty()) {
            runOnUiThread {
                showEmpty()
            }
            return
        }

        // The lists are the adapter's data, so they change on the UI thread only.
        runOnUiThread {
            missionsList.clear()
            missionsList.addAll(wrapped)
            // Set before search, so the notifyDataSetChanged inside search redraws rows with the
            // current mission known.
            adapter.setCurrentMission(appMainService?.missionProxy?.currentMission)
            search()
            showList()
        }
    }

    /**
     * Resets all four widgets; each caller then makes its own widget visible.
     */
    private fun hideAll() {
        requireView().findViewById<Group>(R.id.list_group).visibility = View.GONE
        requireView().findViewById<Group>(R.id.loading_group).visibility = View.GONE
        requireView().findViewById<TextView>(R.id.no_result_label).visibility = View.GONE
        requireView().findViewById<Button>(R.id.login_button).visibility = View.GONE
    }

    private fun showLoader() {
        hideAll()
        requireView().findViewById<Group>(R.id.loading_group).visibility = View.VISIBLE
    }

    private fun showEmpty() {
        hideAll()
        requireView().findViewById<TextView>(R.id.no_result_label).apply {
            text = getString(R.string.sa_ucs_mission_no_missions)
            visibility = View.VISIBLE
        }
    }

    fun showError(error: String) {
        hideAll()
        requireView().findViewById<TextView>(R.id.no_result_label).apply {
            text = error
            visibility = View.VISIBLE
        }
    }

    /**
     * Same as showError, but also shows the login button, which opens showLoginDialog.
     */
    fun showAuthError(error: String) {
        hideAll()
        requireView().findViewById<TextView>(R.id.no_result_label).apply {
            text = error
            visibility = View.VISIBLE
        }
        requireView().findViewById<Button>(R.id.login_button).apply {
            visibility = View.VISIBLE
        }
    }

    private fun showList() {
        hideAll()
        requireView().findViewById<Group>(R.id.list_group).visibility = View.VISIBLE
    }

    /**
     * Toggles only the label, without hideAll, so the list group stays visible under it.
     */
    private fun showNoSearchResults() {
        requireView().findViewById<TextView>(R.id.no_result_label).visibility = View.VISIBLE
    }

    private fun hideNoSearchResults() {
        requireView().findViewById<TextView>(R.id.no_result_label).visibility = View.GONE
    }

    private fun List<DomainProto.DomainObjectWrapper>.toMission(): List<DomainProto.Mission> {
        // The 10 is only the starting capacity; the list grows to hold any number of wrappers.
        return mapTo(ArrayList(10)) { it.mission }
    }

    private fun FileReadWriteResponse<List<Triple<String, Int, String>>>.toMission()
    : List<Triple<String, Int, String>>? {
        // A status other than OK or a missing result gives null; an OK result is returned
        // unchanged.
        if (status != FileReadWriteStatus.OK || result == null) {
            return null
        }
        return result
    }
}
