/*
 * Serves four kinds of request against a UCS server over one socket message session: the server's
 * id, its mission list, a mission's routes with elevation data, and cancelling a request. Each
 * public method queues its work through submit onto a single-thread worker, which turns the result
 * or a RequestFailedException into a NetworkResponse for the callback. requestServerId must come
 * first: it finds a server, connects and authorizes (storing clientId, serverId and the elevation
 * format) and logs in. The later requests check the caller's serverId against that session and
 * reuse its clientId. closeSession resets all of this state when the server goes away or the
 * transport fails.
 */
package com.dalrevo.android.vsm.dji.ucs.client;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.Nullable;

import com.dalrevo.android.connector.client.HciProtocolVersion;
import com.dalrevo.android.connector.proto.FromProtoUtils;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.domain.VsmException;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.dto.ValuePair;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.mission.items.MissionItem;
import com.dalrevo.android.model.network.NetworkResponse;
import com.dalrevo.android.vsm.dji.authentification.AuthCredential;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.services.spatial.ElevationService;
import com.dalrevo.android.vsm.services.spatial.model.ElevationData;
import com.dalrevo.android.vsm.services.spatial.util.ElevationDtoUtils;
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils;
import com.dalrevo.messaging.api.MessageFuture;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.messaging.ssl.SocketConnector;
import com.dalrevo.ucs.client.proto.DomainProto;
import com.dalrevo.ucs.client.proto.MessagesProto;
import com.dalrevo.ucs.client.proto.MessagesProto.HciMessage;
import com.dalrevo.ucs.vsm.proto.codec.ProtoCodecFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.concurrent.CompletableFuture;
import timber.log.Timber;

public class UcsClientControllerImpl implements UcsClientController, UcsServerSSDPAdapter.SSDPUriListener {
    /**
     * Bounds each wait for a server answer and also the wait for the login credential; 30000 ms is
     * 30 seconds.
     */
    private static final long REQUEST_TIMEOUT_MS = 30000;
    /**
     * Object type sent in the object list request, so the list holds missions only.
     */
    private static final String OBJECT_TYPE_MISSION = "Mission";
    /**
     * Servers from this version on send the elevation tiles of the second format.
     */
    private static final HciProtocolVersion ELEVATION_V2_PROTOCOL_VERSION = new HciProtocolVersion(1, 2);
    /**
     * The elevation area reaches this part of the routes' extent (and at least this many degrees)
     * past them on each side.
     */
    private static final double ELEVATION_AREA_EXTENSION = 0.25;
    /**
     * Floor for the extension in degrees, so routes with a very small spread in latitude or
     * longitude still get an area around them.
     */
    private static final double ELEVATION_AREA_MIN_EXTENSION_DEG = 0.001;

    private final Context context;
    private final UcsServerSSDPAdapter ucsServerSSDPAdapter;
    private final HciProtocolVersion minimumProtocolVersion;
    private final VsmToUcsConnector ucsConnector;
    private final AuthCredential authCredential;
    private final ElevationService elevationService;
    /**
     * Runs the requests one after the other; the connection state below is used only there.
     */
    private final ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * Source of message ids, starting at 1 because incrementAndGet runs before first use; the id
     * is what pairs an answer with its request.
     */
    private final AtomicInteger requestIds = new AtomicInteger();

    private SocketConnector connector;
    private MessageSession session;
    private Uri sessionUri;
    /**
     * Taken from the authorization answer and put into every later message.
     */
    private int clientId;
    /**
     * Compared by checkServer with the id the caller passes, so later requests only run on the
     * server that requestServerId reported.
     */
    private String serverId;
    /**
     * Cleared by closeSession and by an unauthorized server error, so the next requestServerId
     * logs in again.
     */
    private boolean loggedIn;

    public UcsClientControllerImpl(Context context, UcsServerSSDPAdapter ucsServerSSDPAdapter, HciProtocolVersion minimumProtocolVersion,
                                   VsmToUcsConnector ucsConnector, AuthCredential authCredential, ElevationService elevationService) {
        this.context = context;
        this.ucsServerSSDPAdapter = ucsServerSSDPAdapter;
        this.minimumProtocolVersion = minimumProtocolVersion;
        this.ucsConnector = ucsConnector;
        this.authCredential = authCredential;
        this.elevationService = elevationService;
        // Registering here means servers that go away reach uriChnaged even before any request is
        // made.
        ucsServerSSDPAdapter.setSSDPUriListener(this);
    }

    @Override
    public void uriChnaged(Uri newUri, int typeOfChange) {
        // A server that stopped announcing itself is left; the next request looks for another.
        if (typeOfChange == 2) {
            // Done on the worker because sessionUri and the session are only touched there; the
            // comparison therefore sees the session as left by any requests queued earlier.
            worker.submit(() -> {
                if (newUri.equals(sessionUri)) {
                    closeSession();
                }
            });
        }
    }

    @Override
    public void requestServerId(@Nullable Uri serverUri, RequestCallback<String> callback) {
        submit(callback, () -> {
            // A given URI is used as it is; otherwise findServerUri picks one, and null means no
            // server is known.
            final Uri uri = serverUri != null ? serverUri : findServerUri();
            if (uri == null) {
                throw new RequestFailedException(NetworkResponse.ErrorCode.UCS_UNAVAILABLE, context.getString(R.string.ucs_client_error_unavailable));
            }
            // Keeps an open session to the same URI; any other URI closes the current one and
            // authorizes anew, replacing clientId and serverId.
            openSession(uri, callback);
            if (!loggedIn) {
                login(callback);
            }
            // Returns the id recorded during authorization; callers pass it back to the other
            // requests.
            return serverId;
        });
    }

    @Override
    public void requestMissionList(String serverId, RequestCallback<List<DomainProto.DomainObjectWrapper>> callback) {
        submit(callback, () -> {
            // Fails unless a session is open and belongs to the server the caller named.
            checkServer(serverId);
            final HciMessage response = request(HciMessage.newBuilder().setGetObjectListRequest(
                    MessagesProto.GetObjectListRequest.newBuilder()
                            .setClientId(clientId)
                            .setObjectType(OBJECT_TYPE_MISSION)), callback);
            return response.getGetObjectListResponse().getObjectsList();
        });
    }

    @Override
    public void requestMissionDownload(String serverId, int missionId, String missionName, RequestCallback<List<UcsWrapProcessedRoute>> callback) {
        submit(callback, () -> {
            checkServer(serverId);
            final HciMessage response = request(HciMessage.newBuilder().setGetMissionRoutesRequest(
                    MessagesProto.GetMissionRoutesRequest.newBuilder()
                            .setClientId(clientId)
                            .setMissionId(missionId)), callback);
            // Each route is unpacked and tagged by toRoute; one unreadable route fails the whole
            // download.
            final List<Mission> routes = new ArrayList<>();
            for (MessagesProto.ProcessedRoute processedRoute : response.getGetMissionRoutesResponse().getRoutesList()) {
                routes.add(toRoute(processedRoute, serverId, missionId, missionName));
            }
            // A server answer with no routes is reported like the server's own empty-route error.
            if (routes.isEmpty()) {
                throw new RequestFailedException(NetworkResponse.ErrorCode.TRYING_TO_DOWNLOAD_EMPTY_ROUTE, context.getString(R.string.ucs_client_error_empty_route));
            }
            // One area and one elevation request cover all routes; every wrapped route shares the
            // same area and data list.
            final ValuePair<LatLong, LatLong> area = getExtendedBoundingBox(routes);
            final List<ElevationData> elevationData = requestElevationData(area, callback);
            final List<UcsWrapProcessedRoute> result = new ArrayList<>();
            for (Mission route : routes) {
                result.add(new UcsWrapProcessedRoute(route, area, elevationData));
            }
            return result;
        });
    }

    @Override
    public void cancelRequest(int requestId, RequestCallback<Void> callback) {
        // Because the worker runs one call at a time, this message goes out only after any request
        // in progress ends. Cancelling the MessageFuture passed to onRequestSent is what ends a
        // waiting request sooner. Only an open session is required, which request itself checks.
        submit(callback, () -> {
            request(HciMessage.newBuilder().setCancelRequestRequest(
                    MessagesProto.CancelRequestRequest.newBuilder()
                            .setClientId(clientId)
                            .setRequestId(requestId)), callback);
            return null;
        });
    }

    /**
     * Work that runs on the worker; failures that come with an error code are reported as failure
     * responses.
     */
    private interface Call<T> {
        T run() throws RequestFailedException;
    }

    private <T> void submit(RequestCallback<T> callback, Call<T> call) {
        worker.submit(() -> {
            NetworkResponse<T> response;
            try {
                response = NetworkResponse.createSuccess(call.run());
            } catch (RequestFailedException e) {
                // A cancelled request has no code and gets no response: the callback is never
                // called for it.
                if (e.errorCode == null) {
                    Timber.d("Request cancelled");
                    return;
                }
                Timber.w("Request failed: %s %s", e.errorCode, e.getMessage());
                response = NetworkResponse.createFailure(e.errorCode, e.getMessage());
            } catch (RuntimeException e) {
                Timber.e(e, "Request failed");
                response = NetworkResponse.createFailure(NetworkResponse.ErrorCode.UNKNOWN, context.getString(R.string.ucs_client_error_unknown));
            }
            // Called on the worker thread, once per request that was not cancelled.
            callback.onResponse(response);
        });
    }

    /**
     * The server on the host of a connected station comes first, then any server found.
     */
    @Nullable
    private Uri findServerUri() {
        for (InetSocketAddress address : ConnectionInfoUtils.getRemoteAddresses(ucsConnector)) {
            final String ip = address.getAddress().getHostAddress();
            final Integer port = ucsServerSSDPAdapter.GetPortIfAvailble(ip);
            // A null or non-positive port counts as no server on that host.
            if (port != null && port > 0) {
                return new Uri.Builder().scheme("tcp").encodedAuthority(ip + ":" + port).build();
            }
        }
        // Falls back to any announced server; a null here makes requestServerId fail as
        // unavailable.
        return ucsServerSSDPAdapter.getFirstAvailableSsdpServerFor();
    }

    private void openSession(Uri uri, RequestCallback<?> callback) throws RequestFailedException {
        // An open session to the same URI is kept, together with its login.
        if (session != null && session.isOpened() && uri.equals(sessionUri)) {
            return;
        }
        // Clears the old state first, so a failed connect leaves no old session or login behind.
        closeSession();
        final SocketConnector socketConnector = new SocketConnector(new ProtoCodecFactory(HciMessage.parser()), 2);
        try {
            // Host and port come from the URI; the connect failure and any runtime error are both
            // reported as unavailable.
            session = socketConnector.connect(new InetSocketAddress(uri.getHost(), uri.getPort()));
        } catch (IOException | RuntimeException e) {
            Timber.w(e, "Cannot connect to %s", uri);
            throw new RequestFailedException(NetworkResponse.ErrorCode.UCS_UNAVAILABLE, context.getString(R.string.ucs_client_error_unavailable));
        }
        // Stored only after a successful connect, so closeSession closes the connector of the live
        // session.
        connector = socketConnector;
        sessionUri = uri;

        final MessagesProto.AuthorizeHciResponse authorization;
        try {
            // Authorization is the first message on a new session. It sends the connector's id as
            // peer id and yields client id, server id and protocol version.
            authorization = request(HciMessage.newBuilder().setAuthorizeHciRequest(
                    MessagesProto.AuthorizeHciRequest.newBuilder().setPeerId(ucsConnector.getConnectorId())), callback)
                    .getAuthorizeHciResponse();
        } catch (RequestFailedException e) {
            // A session that fails authorization is not kept, so the next request connects again.
            closeSession();
            throw e;
        }
        final HciProtocolVersion serverVersion = new HciProtocolVersion(authorization.getVersionMajor(), authorization.getVersionMinor());
        Timber.i("Connected to %s, server %s, protocol %s", uri, authorization.getServerId(), serverVersion);
        // With a minimum of 1.1, for example, a server at 1.0 is closed and refused, while 1.1 and
        // 2.0 pass.
        if (isOlder(serverVersion, minimumProtocolVersion)) {
            closeSession();
            throw new RequestFailedException(NetworkResponse.ErrorCode.UPGRADE_REQUIRED,
                    context.getString(R.string.ucs_client_error_upgrade_required, minimumProtocolVersion.toString()));
        }
        // requestElevationData later picks the request message by this format.
        elevationService.setClientElevationVersion(isOlder(serverVersion, ELEVATION_V2_PROTOCOL_VERSION)
                ? ElevationService.DataFormat.V1 : ElevationService.DataFormat.V2);
        // Set only once the server is accepted; a refused server leaves the previous values but no
        // session, so checkServer still fails.
        clientId = authorization.getClientId();
        serverId = authorization.getServerId();
    }

    private void login(RequestCallback<?> callback) throws RequestFailedException {
        // The credential arrives through a callback, so a future carries it back to the worker,
        // which blocks for up to the request timeout.
        final CompletableFuture<String[]> credential = new CompletableFuture<>();
        authCredential.loadCredential((login, password) -> credential.complete(new String[]{login, password}));
        final String[] loginAndPassword;
        try {
            loginAndPassword = credential.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (InterruptedException | ExecutionException | TimeoutException e) {
            // No credential in time, or an interrupted wait, counts as unauthorized.
            throw new RequestFailedException(NetworkResponse.ErrorCode.UNAUTHORIZED, context.getString(R.string.ucs_client_error_unauthorized));
        }
        // A missing login or password also counts as unauthorized, and the server is not
        // contacted.
        if (loginAndPassword[0] == null || loginAndPassword[1] == null) {
            throw new RequestFailedException(NetworkResponse.ErrorCode.UNAUTHORIZED, context.getString(R.string.ucs_client_error_unauthorized));
        }
        request(HciMessage.newBuilder().setLoginRequest(
                MessagesProto.LoginRequest.newBuilder()
                        .setClientId(clientId)
                        .setUserLogin(loginAndPassword[0])
                        .setUserPassword(loginAndPassword[1])), callback);
        // Reached only when the server answered without error, since request throws otherwise.
        loggedIn = true;
    }

    private void checkServer(String serverId) throws RequestFailedException {
        // A session that has closed meanwhile, or a different server id, counts as unavailable.
        if (session == null || !session.isOpened() || !serverId.equals(this.serverId)) {
            throw new RequestFailedException(NetworkResponse.ErrorCode.UCS_UNAVAILABLE, context.getString(R.string.ucs_client_error_unavailable));
        }
    }

    /**
     * Sends the request and waits for its answer; an answer with an error fails the request.
     */
    private HciMessage request(HciMessage.Builder builder, RequestCallback<?> callback) throws RequestFailedException {
        final MessageSession messageSession = session;
        // Fails at once when there is no open session, before an id is used.
        if (messageSession == null || !messageSession.isOpened()) {
            throw new RequestFailedException(NetworkResponse.ErrorCode.UCS_UNAVAILABLE, context.getString(R.string.ucs_client_error_unavailable));
        }
        // The future accepts only an HciMessage carrying this same id, so answers to other
        // messages are ignored.
        final int requestId = requestIds.incrementAndGet();
        final MessageFuture future = new MessageFuture(messageSession,
                message -> message instanceof HciMessage && ((HciMessage) message).getRequestId() == requestId);
        messageSession.sendAsync(builder.setRequestId(requestId).build());
        // Hands the caller the future, so it can cancel this wait, and the id, which cancelRequest
        // sends to the server.
        callback.onRequestSent(future, requestId);
        final HciMessage response;
        try {
            response = (HciMessage) future.get(REQUEST_TIMEOUT_MS, TimeUnit.MILLISECONDS);
        } catch (CancellationException e) {
            throw new RequestFailedException(null, "cancelled");
        } catch (TimeoutException e) {
            // A timeout gives up only this wait; the session stays open for the next request.
            future.cancel(true);
            throw new RequestFailedException(NetworkResponse.ErrorCode.REQUEST_TIMEOUT, context.getString(R.string.ucs_client_error_timeout));
        } catch (InterruptedException | ExecutionException e) {
            // Any other failure of the wait closes the session, so the next request connects
            // again.
            closeSession();
            throw new RequestFailedException(NetworkResponse.ErrorCode.UCS_UNAVAILABLE, context.getString(R.string.ucs_client_error_unavailable));
        }
        // Server errors arrive inside a normal answer and are mapped by fromError.
        if (response.hasError()) {
            throw fromError(response.getError());
        }
        return response;
    }

    private RequestFailedException fromError(MessagesProto.Error error) {
        Timber.w("Server error %s: %s", error.getType(), error.getDescription());
        switch (error.getType()) {
            case ET_UNAUTHORIZED:
                // Forgets the login so the next requestServerId on this session logs in again.
                loggedIn = false;
                return new RequestFailedException(NetworkResponse.ErrorCode.UNAUTHORIZED, context.getString(R.string.ucs_client_error_unauthorized));
            case ET_NOT_ACTIVATED:
                return new RequestFailedException(NetworkResponse.ErrorCode.UCS_NOT_ACTIVATED, context.getString(R.string.ucs_client_error_not_activated));
            case ET_EMPTY_ROUTE:
                return new RequestFailedException(NetworkResponse.ErrorCode.TRYING_TO_DOWNLOAD_EMPTY_ROUTE, context.getString(R.string.ucs_client_error_empty_route));
            case ET_ROUTE_PROCESSING_FAILED:
                return new RequestFailedException(NetworkResponse.ErrorCode.ROUTE_PROCESSING_FAILED, context.getString(R.string.ucs_client_error_route_processing));
            // Every other error type is reported as unknown.
            default:
                return new RequestFailedException(NetworkResponse.ErrorCode.UNKNOWN, context.getString(R.string.ucs_client_error_unknown));
        }
    }

    private Mission toRoute(MessagesProto.ProcessedRoute processedRoute, String serverId, int missionId, String missionName) throws RequestFailedException {
        final Mission route;
        try {
            route = FromProtoUtils.unpackMission(processedRoute.getMission());
        } catch (VsmException e) {
            Timber.w(e, "Route %d not read", processedRoute.getRouteId());
            throw new RequestFailedException(NetworkResponse.ErrorCode.ROUTE_PROCESSING_FAILED, context.getString(R.string.ucs_client_error_route_processing));
        }
        // Null stands for a route without items, reported as an empty route.
        if (route == null) {
            throw new RequestFailedException(NetworkResponse.ErrorCode.TRYING_TO_DOWNLOAD_EMPTY_ROUTE, context.getString(R.string.ucs_client_error_empty_route));
        }
        // Tags the route with its server, mission and route identity and its modification time.
        route.serverId = serverId;
        route.missionId = missionId;
        route.missionName = missionName;
        route.routeId = processedRoute.getRouteId();
        route.routeUuid = processedRoute.getRouteUuid();
        route.routeModificationDate = processedRoute.getModificationTime();
        return route;
    }

    /**
     * The corners (south-west, north-east) of the area around the routes' positions.
     */
    private static ValuePair<LatLong, LatLong> getExtendedBoundingBox(List<Mission> routes) {
        // Start values that any real coordinate replaces; items without a coordinate are skipped.
        double minLat = Double.MAX_VALUE;
        double minLon = Double.MAX_VALUE;
        double maxLat = -Double.MAX_VALUE;
        double maxLon = -Double.MAX_VALUE;
        for (Mission route : routes) {
            for (MissionItem item : route.getMissionItems()) {
                if (item instanceof MissionItem.SpatialItem) {
                    final LatLong coordinate = ((MissionItem.SpatialItem) item).getCoordinate();
                    minLat = Math.min(minLat, coordinate.getLatitude());
                    minLon = Math.min(minLon, coordinate.getLongitude());
                    maxLat = Math.max(maxLat, coordinate.getLatitude());
                    maxLon = Math.max(maxLon, coordinate.getLongitude());
                }
            }
        }
        // For example, latitudes 56.90 to 56.94 span 0.04 and are extended by 0.01 on each side,
        // while a span of 0.002 gives 0.0005, so the 0.001 floor is used instead.
        final double latExtension = Math.max((maxLat - minLat) * ELEVATION_AREA_EXTENSION, ELEVATION_AREA_MIN_EXTENSION_DEG);
        final double lonExtension = Math.max((maxLon - minLon) * ELEVATION_AREA_EXTENSION, ELEVATION_AREA_MIN_EXTENSION_DEG);
        return new ValuePair<>(new LatLong(minLat - latExtension, minLon - lonExtension),
                new LatLong(maxLat + latExtension, maxLon + lonExtension));
    }

    private List<ElevationData> requestElevationData(ValuePair<LatLong, LatLong> area, RequestCallback<?> callback) throws RequestFailedException {
        // The server takes the corners in radians; 56.9 degrees, for example, becomes about 0.993.
        final double minLatitude = Math.toRadians(area.a.getLatitude());
        final double minLongitude = Math.toRadians(area.a.getLongitude());
        final double maxLatitude = Math.toRadians(area.b.getLatitude());
        final double maxLongitude = Math.toRadians(area.b.getLongitude());
        // Set in openSession from the server's protocol version.
        final ElevationService.DataFormat dataFormat = elevationService.getClientElevationVersion();
        try {
            if (dataFormat == ElevationService.DataFormat.V2) {
                final HciMessage response = request(HciMessage.newBuilder().setGetElevationTilesV2Request(
                        MessagesProto.GetElevationTilesV2Request.newBuilder()
                                .setClientId(clientId)
                                .setMinLatitude(minLatitude).setMinLongitude(minLongitude)
                                .setMaxLatitude(maxLatitude).setMaxLongitude(maxLongitude)), callback);
                return ElevationDtoUtils.getElevationData(response.getGetElevationTilesV2Response(), dataFormat);
            }
            final HciMessage response = request(HciMessage.newBuilder().setGetElevationTilesRequest(
                    MessagesProto.GetElevationTilesRequest.newBuilder()
                            .setClientId(clientId)
                            .setMinLatitude(minLatitude).setMinLongitude(minLongitude)
                            .setMaxLatitude(maxLatitude).setMaxLongitude(maxLongitude)), callback);
            return ElevationDtoUtils.getElevationData(response.getGetElevationTilesResponse(), dataFormat);
        } catch (RequestFailedException e) {
            // Cancellation and a lost login pass through unchanged, so submit drops or reports
            // them as such; every other failure, a timeout included, becomes an elevation error.
            if (e.errorCode == null || e.errorCode == NetworkResponse.ErrorCode.UNAUTHORIZED) {
                throw e;
            }
            throw new RequestFailedException(NetworkResponse.ErrorCode.CANT_PREPARE_ELEVATION_DATA, context.getString(R.string.ucs_client_error_elevation));
        }
    }

    private static boolean isOlder(HciProtocolVersion version, HciProtocolVersion than) {
        // Major first, then minor: 1.1 is older than 1.2 and 2.0, but not older than 1.1 or 0.9.
        return version.major < than.major || (version.major == than.major && version.minor < than.minor);
    }

    private void closeSession() {
        // With no connector nothing is closed, but the state, login included, is always cleared.
        if (connector != null) {
            try {
                connector.close();
            } catch (IOException e) {
                Timber.w(e, "Closing the connection to %s failed", sessionUri);
            }
        }
        connector = null;
        session = null;
        sessionUri = null;
        loggedIn = false;
    }

    /**
     * A failed request; without an error code, a cancelled one.
     */
    private static final class RequestFailedException extends Exception {
        @Nullable
        final NetworkResponse.ErrorCode errorCode;

        RequestFailedException(@Nullable NetworkResponse.ErrorCode errorCode, String message) {
            super(message);
            this.errorCode = errorCode;
        }
    }
}
