/*
 * Runs the DJI main activity end to end under Robolectric and checks what its Google map fragments
 * show. Each test opens the activity, connects the drone at 47.3977, 8.5456 through StartHost, and
 * then polls a map's overlays until the expected markers appear. The first test has a TestStation
 * upload a three-waypoint route and checks the route markers, the polyline and the camera. The
 * second test picks a map type from the popup and disconnects the aircraft. Services start before
 * each test and station links are stopped after it.
 */
package com.dalrevo.android.maps.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrevo.android.maps.markers.MarkerDrone;
import com.dalrevo.android.maps.markers.MarkerHome;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.markers.MissionItemMarkerInfo;
import com.dalrevo.android.maps.providers.google.GoogleMapFragment;
import com.dalrevo.android.maps.providers.google.GoogleMapPrefs;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.vsm.dji.activities.DjiMainActivity;
import com.dalrevo.android.vsm.dji.fragments.map.DjiMapFullScreenFragment;
import com.dalrevo.android.vsm.dji.fragments.map.DjiMapMiniFragment;
import com.dalrevo.android.vsm.dji.service.DjiSharedVsmAppMainServiceImpl;
import com.dalrevo.android.vsm.dji.start.ShadowRxPlatformDependent;
import com.dalrevo.android.vsm.dji.start.StartHost;
import com.dalrevo.android.vsm.dji.ucs.TestStation;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.connector.proto.ProtoFieldConstants.Commands;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_command;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Device_response;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Field_value;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Parameter_field;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Status_code;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import standin.dji.StandInDrone;

/**
 * The main screen's map, with the user's map setting at the Google map (its engine is the
 * stand-in in stubs/libraries/google-maps, which keeps what the program puts on it).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dji.thirdparty.rx.internal.util", shadows = ShadowRxPlatformDependent.class)
public class MainScreenMapTest {

    private final StartHost host = new StartHost();
    /**
     * These coordinates are the positions where the drone and home markers and the focused camera
     * are expected in both tests.
     */
    private final StandInDrone drone = new StandInDrone(47.3977, 8.5456);

    @Before
    public void startServices() throws Exception {
        // Called before services start, so they come up against a reset StandInDrone in every
        // test.
        StandInDrone.resetStandIn();
        host.startDeclaredServices();
        // Set on every run before the activity opens, so the map screens build a
        // GoogleMapFragment, which map() waits for.
        MapPrefs.getInstance(RuntimeEnvironment.getApplication()).setMapProvider(MapProviderType.GOOGLE_MAP);
    }

    @After
    public void closeStationLinks() throws Exception {
        // Stops station links with a limit of 5000, so one test's UCS connection does not stay
        // open into the next.
        host.stopStationLinks(5000);
    }

    @Test
    public void mapShowsTheAircraftAndTheUploadedRouteAndFocusesOnTheDrone() throws Exception {
        final DjiMainActivity main = openAndConnect();
        final GoogleMapFragment mini = map(main, R.id.mini_widget_fragment_container);
        // The home marker is expected at the drone's own spot, and the mini map must also centre
        // there; waitFor keeps polling until all three conditions hold.
        host.waitFor(() -> at(marker(mini, MarkerDrone.class), 47.3977, 8.5456) && at(marker(mini, MarkerHome.class), 47.3977, 8.5456)
                && near(mini.getMapCenter(), 47.3977, 8.5456));

        // the station uploads a route of three waypoints
        final DjiSharedVsmAppMainServiceImpl service = host.service(DjiSharedVsmAppMainServiceImpl.class);
        // The connection port stays null until the UCS connector is listening; the station can
        // only connect after that.
        host.waitFor(() -> service.getUcsConnector().getConnectionPort() != null);
        // Try-with-resources closes the station connection after the upload, including when the
        // status assertion fails.
        try (TestStation station = new TestStation(service.getUcsConnector().getConnectionPort(), 4, 0)) {
            // The first register-device message from the program supplies the device id that the
            // upload command is addressed to.
            final int deviceId = station.next(Vsm_message::hasRegisterDevice).getDeviceId();
            // One MISSION_UPLOAD carrying three MISSION_MOVE sub-commands, each built by move()
            // from degrees.
            final Device_command.Builder upload = Device_command.newBuilder().setCommandId(Commands.MISSION_UPLOAD.id)
                    .addSubCommands(move(47.3980, 8.5460)).addSubCommands(move(47.3990, 8.5470)).addSubCommands(move(47.4000, 8.5480));
            // station.command waits for the response, so it runs on another thread. That leaves
            // the test thread free to call host.waitFor until the answer arrives. The checked
            // exception is wrapped because a Supplier cannot throw it.
            final CompletableFuture<Device_response> answer = CompletableFuture.supplyAsync(() -> {
                try {
                    return station.command(deviceId, upload);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
            host.waitFor(answer::isDone);
            // STATUS_OK means the program accepted the uploaded route.
            assertEquals(Status_code.STATUS_OK, answer.get().getCode());
        }
        // Route markers are counted by their MissionItemMarkerInfo type, because the drone and
        // home markers are in the same markers map.
        host.waitFor(() -> mini.getOverlays().markers.values().stream().filter(m -> m instanceof MissionItemMarkerInfo).count() == 3);
        final List<LatLng> path = ((Polyline) mini.getOverlays().missionPath).getPoints();
        assertEquals(3, path.size());
        // the camera went to the new route
        assertTrue(near(mini.getMapCenter(), 47.3990, 8.5470));
        // Polyline points keep the order of the sub-commands: the second point has latitude
        // 47.3990 and the third has longitude 8.5480.
        assertEquals(47.3990, path.get(1).latitude, 1e-6);
        assertEquals(8.5480, path.get(2).longitude, 1e-6);

        // the full map: the user moves it away, then focuses on the drone
        main.onMiniWidgetClick();
        // idle runs the pending fragment transaction, so the full-screen container holds its map
        // screen before map() looks for it.
        host.idle();
        final GoogleMapFragment full = map(main, R.id.map_fullscreen_fragment_container);
        host.waitFor(() -> marker(full, MarkerDrone.class) != null);
        // Moves the camera to 47.5, 8.7, away from the drone, so the focus click must visibly
        // bring it back.
        full.updateCamera(new LatLong(47.5, 8.7), null);
        main.findViewById(R.id.focus_on_drone_location).performClick();
        host.idle();
        // After the focus click the full map centres on the drone's coordinates again, within 1e-5
        // degrees.
        assertTrue(near(full.getMapCenter(), 47.3977, 8.5456));
    }

    @Test
    public void fullMapTakesTheTypeChosenAndDropsTheAircraftOnDisconnect() throws Exception {
        final DjiMainActivity main = openAndConnect();
        final GoogleMapFragment mini = map(main, R.id.mini_widget_fragment_container);
        // Waits for the aircraft marker on the mini map, which shows the connection is in place
        // before switching screens.
        host.waitFor(() -> marker(mini, MarkerDrone.class) != null);

        main.onMiniWidgetClick();
        host.idle();
        final GoogleMapFragment full = map(main, R.id.map_fullscreen_fragment_container);

        // the map-type popup: the user picks the normal map
        main.findViewById(R.id.map_types).performClick();
        host.idle();
        // The row container id comes from com.dalrevo.android.vsm.R, not from the djishared R
        // imported above.
        final ViewGroup rows = main.findViewById(com.dalrevo.android.vsm.R.id.map_type_rows);
        // The popup rows are indexed by the GoogleMapType ordinal, so the row at MAP_TYPE_NORMAL's
        // ordinal picks the normal map.
        rows.getChildAt(GoogleMapPrefs.GoogleMapType.MAP_TYPE_NORMAL.ordinal()).performClick();
        host.idle();
        // A one-element array lets the getMapAsync lambda hand the GoogleMap back to the test.
        final GoogleMap[] googleMap = {null};
        full.getMapAsync(map -> googleMap[0] = map);
        // idle runs the getMapAsync callback before googleMap[0] is read.
        host.idle();
        assertEquals(GoogleMapPrefs.GoogleMapType.MAP_TYPE_NORMAL.getGoogleMapTypeValue(), googleMap[0].getMapType());

        // the aircraft goes: its marker and its home leave the map
        host.waitFor(() -> marker(full, MarkerDrone.class) != null);
        drone.disconnect(dji.sdk.sdkmanager.DJISDKManager.getInstance().standInCallback());
        // Both the aircraft marker and the home marker must leave the map after the disconnect.
        host.waitFor(() -> marker(full, MarkerDrone.class) == null && marker(full, MarkerHome.class) == null);
    }

    /**
     * Opens DjiMainActivity and calls initMe on the main service. It then connects the drone with
     * a limit of 10000 and fails the test if that returns null. Finally it idles so the
     * connection's effects reach the UI.
     */
    private DjiMainActivity openAndConnect() throws Exception {
        final DjiMainActivity main = (DjiMainActivity) host.start(new Intent(RuntimeEnvironment.getApplication(), DjiMainActivity.class));
        host.service(DjiSharedVsmAppMainServiceImpl.class).initMe();
        assertNotNull(host.connectAircraftBehindTheGate(drone, 10000));
        host.idle();
        return main;
    }

    /** The Google map of the map screen in the container, once it is there. */
    private GoogleMapFragment map(DjiMainActivity main, int container) throws Exception {
        // A one-element array lets the polling lambda hand the found fragment back to the method.
        final Fragment[] map = {null};
        host.waitFor(() -> {
            final Fragment screen = main.getSupportFragmentManager().findFragmentById(container);
            // Only the mini and full-screen map screens hold the inner map container; any other
            // fragment in the container is skipped until it is replaced.
            if (screen instanceof DjiMapMiniFragment || screen instanceof DjiMapFullScreenFragment) {
                map[0] = screen.getChildFragmentManager().findFragmentById(com.dalrevo.android.maps.R.id.map_fragment_container);
            }
            // The method also waits for isMapReady, so callers can read overlays and the camera
            // straight away.
            return map[0] instanceof GoogleMapFragment && ((GoogleMapFragment) map[0]).isMapReady();
        });
        return (GoogleMapFragment) map[0];
    }

    /** The map's marker of the kind, or null. */
    private static Marker marker(GoogleMapFragment map, Class<? extends MarkerInfo> kind) {
        // The keys are the markers placed on the Google map and the values are the program's
        // MarkerInfo objects; the first entry of the requested kind wins.
        for (Map.Entry<Marker, MarkerInfo> marker : map.getOverlays().markers.entrySet()) {
            if (kind.isInstance(marker.getValue())) {
                return marker.getKey();
            }
        }
        return null;
    }

    private static boolean at(Marker marker, double latitude, double longitude) {
        // A null marker counts as not there, which lets waitFor keep polling before the marker
        // appears; positions must match within 1e-5 degrees.
        return marker != null && Math.abs(marker.getPosition().latitude - latitude) < 1e-5
                && Math.abs(marker.getPosition().longitude - longitude) < 1e-5;
    }

    private static boolean near(LatLong point, double latitude, double longitude) {
        return point != null && Math.abs(point.getLatitude() - latitude) < 1e-5 && Math.abs(point.getLongitude() - longitude) < 1e-5;
    }

    private static Device_command.Builder move(double latitude, double longitude) {
        final Device_command.Builder move = Device_command.newBuilder().setCommandId(Commands.MISSION_MOVE.id);
        // Latitude and longitude are sent in radians, while the AMSL altitude of 20 is sent as it
        // stands.
        put(move, Commands.MISSION_MOVE_LATITUDE.id, Math.toRadians(latitude));
        put(move, Commands.MISSION_MOVE_LONGITUDE.id, Math.toRadians(longitude));
        return put(move, Commands.MISSION_MOVE_ALTITUDE_AMSL.id, 20);
    }

    private static Device_command.Builder put(Device_command.Builder command, int field, double value) {
        return command.addParameters(Parameter_field.newBuilder().setFieldId(field).setValue(Field_value.newBuilder().setDoubleValue(value)));
    }
}
