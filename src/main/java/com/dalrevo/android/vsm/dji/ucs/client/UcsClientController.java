package com.dalrevo.android.vsm.dji.ucs.client;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.dalrevo.android.model.network.NetworkResponse;
import com.dalrevo.messaging.api.MessageFuture;
import com.dalrevo.ucs.client.proto.DomainProto;

import java.util.List;

/**
 * Client of the ground station's client (hci) server: signs in, lists the missions and downloads
 * a mission's routes with the elevation data of their area. Every request answers through its
 * callback, on the controller's own thread.
 */
public interface UcsClientController {

    /**
     * Both calls of a request run on the controller's thread. A request that sends several
     * messages reports each of them through onRequestSent.
     */
    interface RequestCallback<T> {
        /**
         * A request of the call went out: the future ends with its answer (cancelling it drops
         * the answer), and cancelRequest(requestId) stops it on the server.
         */
        void onRequestSent(MessageFuture messageFuture, int requestId);

        /**
         * Not called when the request was cancelled.
         */
        void onResponse(NetworkResponse<T> response);
    }

    /**
     * Connects to the server at serverUri, or to the one found by SSDP when it is null (the one on
     * the host of a connected station first), signs in with the stored credential and answers
     * the server's id.
     */
    void requestServerId(@Nullable Uri serverUri, RequestCallback<String> callback);

    /**
     * serverId must be the one answered by requestServerId for the current connection, or the
     * answer is a failure.
     */
    void requestMissionList(String serverId, RequestCallback<List<DomainProto.DomainObjectWrapper>> callback);

    /**
     * The routes of the mission, processed by the server, with the elevation data around them.
     */
    void requestMissionDownload(String serverId, int missionId, String missionName, RequestCallback<List<UcsWrapProcessedRoute>> callback);

    /**
     * requestId is one reported to onRequestSent; on success the answer carries null.
     */
    void cancelRequest(int requestId, RequestCallback<Void> callback);
}
