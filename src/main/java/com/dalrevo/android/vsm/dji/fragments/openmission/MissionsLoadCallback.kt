/*
 * Runs a two-step chain. This callback receives the server id and then starts requestMissionList
 * with a nested callback. Every request sent in either step is handed to fragment.changeTask.
 * Errors from both steps go through onError, and a successful list closes the login dialog and is
 * passed to the fragment.
 */
package com.dalrevo.android.vsm.dji.fragments.openmission

import com.dalrevo.android.model.network.NetworkResponse
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService
import com.dalrevo.android.vsm.dji.ucs.client.UcsClientController
import com.dalrevo.messaging.api.MessageFuture
import com.dalrevo.ucs.client.proto.DomainProto

/**
 * Takes the server id of the signed-in server, then loads its missions into the fragment. A
 * refused sign-in asks for the login.
 */
class MissionsLoadCallback(
    private val service: DjiVsmAppMainService,
    private val fragment: MissionsFragment
) : UcsClientController.RequestCallback<String> {

    override fun onRequestSent(messageFuture: MessageFuture, requestId: Int) {
        // The fragment gets each request's future and id; the nested callback passes the second
        // request the same way.
        fragment.changeTask(messageFuture, requestId)
    }

    override fun onResponse(response: NetworkResponse<String>) {
        if (response.hasErrors) {
            // The error description is asserted non-null whenever hasErrors is set; a null one
            // throws.
            onError(response.errorCode, response.errorDescriptionLocalized!!)
            return
        }
        // A response without errors must carry the server id.
        val serverId = response.result!!
        service.ucsClientController.requestMissionList(
            serverId,
            object : UcsClientController.RequestCallback<List<DomainProto.DomainObjectWrapper>> {
                override fun onRequestSent(messageFuture: MessageFuture, requestId: Int) {
                    fragment.changeTask(messageFuture, requestId)
                }

                override fun onResponse(response: NetworkResponse<List<DomainProto.DomainObjectWrapper>>) {
                    if (response.hasErrors) {
                        onError(response.errorCode, response.errorDescriptionLocalized!!)
                        return
                    }
                    // Only closing the dialog is posted to the UI thread; onRemoteMissionsLoaded
                    // is called on the callback's own thread.
                    fragment.runOnUiThread { fragment.closeLoginDialog() }
                    fragment.onRemoteMissionsLoaded(serverId, response)
                }
            })
    }

    private fun onError(errorCode: NetworkResponse.ErrorCode?, error: String) {
        // UNAUTHORIZED reports no list at all: it shows the error and reopens the login dialog, on
        // the UI thread and only while the fragment is added.
        if (errorCode == NetworkResponse.ErrorCode.UNAUTHORIZED) {
            fragment.runOnUiThread {
                if (fragment.isAdded) {
                    fragment.showAuthError(error)
                    fragment.showLoginDialog()
                }
            }
        } else {
            // Any other error is reported as a failed load with an empty server id; errorCode must
            // be non-null here or the !! throws.
            fragment.onRemoteMissionsLoaded("", NetworkResponse.createFailure(errorCode!!, error))
        }
    }
}
