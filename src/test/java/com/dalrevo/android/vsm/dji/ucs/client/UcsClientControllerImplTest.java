/*
 * Tests the UCS client controller end to end against a MinaAcceptor on a loopback port, which
 * decodes each frame as an HciMessage with the project codec and replies from the canned table in
 * answer. setUp binds the server first and only then builds the controller from a proxy connector,
 * an SSDP adapter and saved credentials. Each test starts a controller request and blocks for up
 * to ten seconds on a CompletableFuture that the request callback completes. The
 * refusedAuthorizations counter is shared between the acceptor's threads and the tests, so a test
 * can set it to make the next authorizations fail before it sends them. tearDown stops the server
 * after every test.
 */
package com.dalrevo.android.vsm.dji.ucs.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.dalrevo.android.connector.client.HciProtocolVersion;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.CommandArgKey;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.android.connector.vsm.VsmToUcsConnector;
import com.dalrevo.android.model.mission.Mission;
import com.dalrevo.android.model.network.NetworkResponse;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.authentification.AuthCredentialImpl;
import com.dalrevo.android.vsm.dji.ucs.ssdp.SsdpListenerImpl;
import com.dalrevo.android.vsm.services.spatial.ElevationServiceImpl;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;
import com.dalrevo.messaging.api.MessageEvent;
import com.dalrevo.messaging.api.MessageFuture;
import com.dalrevo.messaging.api.MessageListenerAdapter;
import com.dalrevo.messaging.api.MessageSession;
import com.dalrevo.messaging.api.MessageSessionEvent;
import com.dalrevo.messaging.api.MessageSessionListenerAdapter;
import com.dalrevo.messaging.mina.MinaAcceptor;
import com.dalrevo.ucs.client.proto.DomainProto;
import com.dalrevo.ucs.client.proto.MessagesProto;
import com.dalrevo.ucs.client.proto.MessagesProto.HciMessage;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field;
import com.dalrevo.ucs.vsm.proto.codec.ProtoCodecFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import java8.util.concurrent.CompletableFuture;

/**
 * The client against a station server on loopback, played by the project's own acceptor and codec.
 */
@RunWith(RobolectricTestRunner.class)
public class UcsClientControllerImplTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Decoding with HciMessage.parser() makes every request the controller writes arrive as one
     * typed HciMessage, which the session listener below casts and inspects.
     */
    private final MinaAcceptor server = new MinaAcceptor(new ProtoCodecFactory(HciMessage.parser()), 1, 4);
    private UcsClientControllerImpl controller;
    private UcsServerSSDPAdapter ssdpAdapter;
    private Uri serverUri;
    /** How many authorizations the station still answers with an error. */
    private final AtomicInteger refusedAuthorizations = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // Binding port 0 makes the OS pick a free port. The probe is closed at once so that the
        // acceptor can bind the same number on 127.0.0.1.
        final int port;
        try (ServerSocket probe = new ServerSocket(0)) {
            port = probe.getLocalPort();
        }
        server.addSessionListener(new MessageSessionListenerAdapter() {
            @Override
            public void sessionOpened(MessageSessionEvent event) {
                final MessageSession session = event.getSession();
                session.addListener(new MessageListenerAdapter() {
                    @Override
                    public void messageReceived(MessageEvent messageEvent) {
                        final HciMessage request = (HciMessage) messageEvent.getMessage();
                        // getAndDecrement lowers the counter even when it is already zero. After
                        // set(1), the first authorization reads 1 and is refused, leaving 0. The
                        // second reads 0 and is answered, leaving -1. At the default 0, no
                        // authorization is ever refused.
                        if (request.hasAuthorizeHciRequest() && refusedAuthorizations.getAndDecrement() > 0) {
                            // The error reply keeps the request id so the controller can match it
                            // to its pending request. Returning right after it keeps answer from
                            // also sending a normal response.
                            session.sendAsync(HciMessage.newBuilder().setRequestId(request.getRequestId())
                                    .setError(MessagesProto.Error.newBuilder().setType(MessagesProto.ErrorType.ET_NOT_ACTIVATED)).build());
                            return;
                        }
                        session.sendAsync(answer(request));
                    }
                });
            }
        });
        // The acceptor has to be listening before any test sends a request. The URI built from the
        // same port is what the tests hand to requestServerId.
        server.start(new InetSocketAddress("127.0.0.1", port));
        serverUri = Uri.parse("tcp://127.0.0.1:" + port);

        // A dynamic proxy answers 3 to getConnectorId and null to every other method, so the
        // connector reports no connected station.
        final VsmToUcsConnector ucsConnector = (VsmToUcsConnector) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[]{VsmToUcsConnector.class}, (proxy, method, args) -> method.getName().equals("getConnectorId") ? 3 : null);
        // The listener and the adapter get handlers on the main looper. Work they post there runs
        // only when a test drains that looper, as the SSDP test does with idle().
        final SsdpListenerImpl ssdpListener = new SsdpListenerImpl(new VehicleModelContainer(), context, new BaseVsmAppPrefs(context),
                () -> ucsConnector, null, new Handler(Looper.getMainLooper()));
        final AuthCredentialImpl credential = new AuthCredentialImpl(context);
        // These are the only login and password that answer accepts. Any other pair would get
        // ET_UNAUTHORIZED at login.
        credential.saveCredential(null, 0, "pilot", "secret", false);
        // The elevation service gets a fresh temporary directory, so no tiles from an earlier run
        // are present.
        final File elevationDir = Files.createTempDirectory("elevation").toFile();
        ssdpAdapter = new UcsServerSSDPAdapter(new Handler(Looper.getMainLooper()), new ToTimberLogger(), ssdpListener, ucsConnector);
        controller = new UcsClientControllerImpl(context, ssdpAdapter,
                new HciProtocolVersion(1, 1), ucsConnector, credential, new ElevationServiceImpl(elevationDir));
    }

    @After
    public void tearDown() {
        // Stopping the acceptor releases the port and its threads before the next test binds a new
        // one.
        server.stop();
    }

    /**
     * The station's server: signs in pilot/secret, lists two missions, gives mission 7 as one
     * route of two waypoints and refuses to process any other.
     */
    private static HciMessage answer(HciMessage request) {
        // Every reply, success or error, carries the request's id.
        final HciMessage.Builder response = HciMessage.newBuilder().setRequestId(request.getRequestId());
        if (request.hasAuthorizeHciRequest()) {
            return response.setAuthorizeHciResponse(MessagesProto.AuthorizeHciResponse.newBuilder()
                    .setClientId(11).setServerId("station-1").setVersionMajor(1).setVersionMinor(2)).build();
        }
        if (request.hasLoginRequest()) {
            final boolean known = request.getLoginRequest().getUserLogin().equals("pilot")
                    && request.getLoginRequest().getUserPassword().equals("secret");
            return known ? response.setLoginResponse(MessagesProto.LoginResponse.getDefaultInstance()).build()
                    : response.setError(MessagesProto.Error.newBuilder().setType(MessagesProto.ErrorType.ET_UNAUTHORIZED)).build();
        }
        if (request.hasGetObjectListRequest()) {
            return response.setGetObjectListResponse(MessagesProto.GetObjectListResponse.newBuilder()
                    .addObjects(DomainProto.DomainObjectWrapper.newBuilder().setMission(DomainProto.Mission.newBuilder().setId(7).setName("Survey")))
                    .addObjects(DomainProto.DomainObjectWrapper.newBuilder().setMission(DomainProto.Mission.newBuilder().setId(8).setName("Bridge")))).build();
        }
        // The mission-7 branch must come before the general route check below. Swapped, mission 7
        // would also get ET_ROUTE_PROCESSING_FAILED.
        if (request.hasGetMissionRoutesRequest() && request.getGetMissionRoutesRequest().getMissionId() == 7) {
            // The route is a MISSION_UPLOAD command with a name parameter and one MISSION_MOVE
            // sub-command per waypoint. The download test expects this name as the route name and
            // two waypoints.
            final Device_command.Builder route = Device_command.newBuilder().setCommandId(Commands.MISSION_UPLOAD.id)
                    .addParameters(parameter(Commands.MISSION_UPLOAD_NAME, Field_value.newBuilder().setStringValue("Survey route")))
                    .addSubCommands(move(56.90, 24.10))
                    .addSubCommands(move(56.91, 24.12));
            return response.setGetMissionRoutesResponse(MessagesProto.GetMissionRoutesResponse.newBuilder()
                    .addRoutes(MessagesProto.ProcessedRoute.newBuilder().setRouteId(70).setRouteUuid("route-70").setMission(route))).build();
        }
        if (request.hasGetMissionRoutesRequest()) {
            return response.setError(MessagesProto.Error.newBuilder().setType(MessagesProto.ErrorType.ET_ROUTE_PROCESSING_FAILED)).build();
        }
        // Any request not matched above, the elevation-tile request included, gets this one
        // elevation entry with default metadata.
        return response.setGetElevationTilesV2Response(MessagesProto.GetElevationTilesV2Response.newBuilder()
                .addData(DomainProto.ElevationData.newBuilder().setGeoServerUri("http://127.0.0.1/geoserver")
                        .setMetadata(DomainProto.ElevationSourceMetadata.getDefaultInstance()))).build();
    }

    private static Parameter_field.Builder parameter(CommandArgKey key, Field_value.Builder value) {
        return Parameter_field.newBuilder().setFieldId(key.id).setValue(value);
    }

    /**
     * Latitude and longitude go on the wire in radians; for example 56.90° becomes about 0.9931.
     * The altitude of 120 is sent as given.
     */
    private static Device_command.Builder move(double latitude, double longitude) {
        return Device_command.newBuilder().setCommandId(Commands.MISSION_MOVE.id)
                .addParameters(parameter(Commands.MISSION_MOVE_LATITUDE, Field_value.newBuilder().setDoubleValue(Math.toRadians(latitude))))
                .addParameters(parameter(Commands.MISSION_MOVE_LONGITUDE, Field_value.newBuilder().setDoubleValue(Math.toRadians(longitude))))
                .addParameters(parameter(Commands.MISSION_MOVE_ALTITUDE_AMSL, Field_value.newBuilder().setDoubleValue(120)));
    }

    /**
     * Adapts the controller's callback to a future. onRequestSent is ignored, and the first
     * onResponse completes the future that the test blocks on.
     */
    private static <T> UcsClientController.RequestCallback<T> into(CompletableFuture<NetworkResponse<T>> result) {
        return new UcsClientController.RequestCallback<T>() {
            @Override
            public void onRequestSent(MessageFuture messageFuture, int requestId) {
            }

            @Override
            public void onResponse(NetworkResponse<T> response) {
                result.complete(response);
            }
        };
    }

    /**
     * Authorizes and logs in against serverUri and returns the server id from the authorize
     * response, which is "station-1".
     */
    private String signIn() throws Exception {
        final CompletableFuture<NetworkResponse<String>> serverId = new CompletableFuture<>();
        controller.requestServerId(serverUri, into(serverId));
        return serverId.get(10, TimeUnit.SECONDS).getResult();
    }

    @Test
    public void listsTheMissionsAndDownloadsARouteWithItsElevationData() throws Exception {
        final String serverId = signIn();
        assertEquals("station-1", serverId);

        final CompletableFuture<NetworkResponse<List<DomainProto.DomainObjectWrapper>>> missions = new CompletableFuture<>();
        controller.requestMissionList(serverId, into(missions));
        // Index 1 is the second object in the server's list, so this also checks that the
        // controller keeps the server's order.
        assertEquals("Bridge", missions.get(10, TimeUnit.SECONDS).getResult().get(1).getMission().getName());

        final CompletableFuture<NetworkResponse<List<UcsWrapProcessedRoute>>> download = new CompletableFuture<>();
        controller.requestMissionDownload(serverId, 7, "Survey", into(download));
        final UcsWrapProcessedRoute route = download.get(10, TimeUnit.SECONDS).getResult().get(0);
        final Mission mission = route.mission;
        // The server id comes from sign-in, and the mission id and name from this call's
        // arguments. The route name comes from the MISSION_UPLOAD_NAME parameter, and route id 70
        // and uuid "route-70" from the processed route.
        assertEquals(List.of("station-1", 7, "Survey", "Survey route", 70, "route-70"),
                List.of(mission.serverId, mission.missionId, mission.missionName, mission.routeName, mission.routeId, mission.routeUuid));
        assertEquals(2, mission.getWaypointCount());
        assertEquals("http://127.0.0.1/geoserver", route.elevationData.get(0).getGeoServerUri());
        // The elevation area reaches past the waypoints.
        assertTrue(route.extendedBoundingBox.a.getLatitude() < 56.9 && route.extendedBoundingBox.b.getLongitude() > 24.12);
    }

    @Test
    public void withoutAStationOrAnAnnouncedServerNoServerIsAvailable() throws Exception {
        // The connector has no connected station (its session list is null, as the app's is then).
        final CompletableFuture<NetworkResponse<String>> serverId = new CompletableFuture<>();
        // With a null URI, no SSDP announcement and a connector without sessions, the controller
        // has no server to ask and reports UCS_UNAVAILABLE.
        controller.requestServerId(null, into(serverId));
        assertEquals(NetworkResponse.ErrorCode.UCS_UNAVAILABLE, serverId.get(10, TimeUnit.SECONDS).getErrorCode());
    }

    @Test
    public void theServerThatSsdpAnnouncesIsUsedEvenAfterAnEmptyPacket() throws Exception {
        final InetAddress station = InetAddress.getByName("127.0.0.1");
        // The empty packet comes first to show that an unparseable message does not stop the
        // adapter from taking the next announcement.
        ssdpAdapter.messageReceived("", station);
        // An announcement with the NT value ugcs:hci-server whose Location header is the test
        // server's URI.
        ssdpAdapter.messageReceived("NOTIFY * HTTP/1.1\r\nNT: ugcs:hci-server\r\nLocation: " + serverUri + "\r\n\r\n", station);
        // Runs whatever the adapter posted to its main-looper handler, so the announced server is
        // known before requestServerId is called with no URI.
        shadowOf(Looper.getMainLooper()).idle();

        final CompletableFuture<NetworkResponse<String>> serverId = new CompletableFuture<>();
        controller.requestServerId(null, into(serverId));
        assertEquals("station-1", serverId.get(10, TimeUnit.SECONDS).getResult());
    }

    @Test
    public void aRefusedAuthorizationIsAskedAgainOnTheNextRequest() throws Exception {
        // Exactly one authorization is refused, with ET_NOT_ACTIVATED, which the controller
        // reports as UCS_NOT_ACTIVATED.
        refusedAuthorizations.set(1);
        final CompletableFuture<NetworkResponse<String>> refused = new CompletableFuture<>();
        controller.requestServerId(serverUri, into(refused));
        assertEquals(NetworkResponse.ErrorCode.UCS_NOT_ACTIVATED, refused.get(10, TimeUnit.SECONDS).getErrorCode());

        // The station answers the next authorization, and the same server is asked again.
        assertEquals("station-1", signIn());
    }

    @Test
    public void aRouteTheServerCannotProcessFailsTheDownload() throws Exception {
        final String serverId = signIn();

        final CompletableFuture<NetworkResponse<List<UcsWrapProcessedRoute>>> download = new CompletableFuture<>();
        // Mission 8 exists in the list, but answer processes routes only for mission 7, so this
        // request gets ET_ROUTE_PROCESSING_FAILED.
        controller.requestMissionDownload(serverId, 8, "Bridge", into(download));

        final NetworkResponse<List<UcsWrapProcessedRoute>> response = download.get(10, TimeUnit.SECONDS);
        assertEquals(NetworkResponse.ErrorCode.ROUTE_PROCESSING_FAILED, response.getErrorCode());
        // Besides the error code, the response carries the localized text taken from the app's
        // string resource.
        assertEquals(context.getString(com.dalrevo.android.vsm.djishared.R.string.ucs_client_error_route_processing), response.getErrorDescriptionLocalized());
    }
}
