package com.dalrevo.android.vsm.dji.fragments.openmission

import com.dalrevo.android.model.network.NetworkResponse
import com.dalrevo.android.vsm.dji.ucs.client.UcsClientController
import com.dalrevo.messaging.api.MessageFuture

import timber.log.Timber

/**
 * Answer of the server to the cancellation of a request; nothing waits for it.
 */
object CancelTaskCallback : UcsClientController.RequestCallback<Void?> {
    /**
     * A single stateless instance. The sent request is not kept, since nothing cancels a
     * cancellation.
     */
    override fun onRequestSent(messageFuture: MessageFuture, requestId: Int) {
    }

    override fun onResponse(response: NetworkResponse<Void?>) {
        // A refused cancellation is only logged.
        if (response.hasErrors) {
            Timber.w("Request not cancelled: %s", response.errorDescriptionLocalized)
        }
    }
}
