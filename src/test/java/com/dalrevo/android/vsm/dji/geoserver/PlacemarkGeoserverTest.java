/*
 * Exercises the placemark round trip against a loopback geoserver under Robolectric. Preferences
 * point the app at the loopback host, port and layer, then a poll controller and an uploader are
 * built around a shared vehicle container and mission proxy. The tests check four things: polled
 * placemarks show up as markers in the mission proxy's first extra marker provider; an upload
 * carries the drone's GPS position and the captured JPEG; an upload to a layer the server lacks
 * reports false; and the overlay check tells a present layer from a missing one. Asynchronous
 * results are awaited by idling the main looper between short sleeps.
 */
package com.dalrevo.android.vsm.dji.geoserver;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.dalrevo.android.geoserver.LoopbackGeoserver;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService;
import com.dalrevo.android.maps.providers.geoserver.GeoserverInteractionService.GeoserverPlacemarkStatus;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.vsm.dji.drone.DroneBridge;
import com.dalrevo.android.vsm.dji.drone.callback.RCHardwareStateCallback;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiVsmPrefs;

import org.apache.sanselan.formats.jpeg.exifRewrite.ExifRewriter;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Proxy;
import java.net.InetAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class PlacemarkGeoserverTest {
    /**
     * Shared by the RC callback and the uploader, so a drone connected here in a test is the
     * vehicle whose position the uploader reads.
     */
    private final VehicleModelContainer vehicles = new VehicleModelContainer();
    private LoopbackGeoserver geoserver;
    private PlacemarkPollController poll;
    private MissionProxy missionProxy;
    private PlacemarkUploaderControllerImpl uploader;
    private RCHardwareStateCallback rcCallback;

    @Before
    public void setUp() throws Exception {
        geoserver = new LoopbackGeoserver("layer1");
        final Context context = RuntimeEnvironment.getApplication();
        // The preferences are committed before any controller exists, so whatever reads them, at
        // construction or later, sees the loopback server and layer1.
        pointTheAppAt(geoserver, "layer1");
        rcCallback = new RCHardwareStateCallback(vehicles);
        // Every call on this bridge returns rcCallback, whatever its method, so each bridge getter
        // the uploader uses hands back the RC callback built on the shared vehicles.
        final DroneBridge droneBridge = (DroneBridge) Proxy.newProxyInstance(DroneBridge.class.getClassLoader(),
                new Class<?>[]{DroneBridge.class}, (proxy, method, args) -> rcCallback);
        missionProxy = new MissionProxy(context, null);
        poll = new PlacemarkPollController(new DjiVsmPrefs(context), null);
        uploader = new PlacemarkUploaderControllerImpl(context, vehicles, null, poll, missionProxy, droneBridge);
    }

    @After
    public void tearDown() throws Exception {
        // cancel(false) lets a poll already running finish but stops later ones, and it comes
        // before close so no scheduled poll reaches a closed server.
        poll.jobFuture.cancel(false);
        geoserver.close();
    }

    @Test
    public void placemarksPolledFromTheGeoserverReachTheMapsMarkerProvider() {
        geoserver.addPlacemark("layer1", 47.25, 8.5);

        // Waits until the provider holds exactly one marker, not merely at least one.
        final List<MarkerInfo> markers = awaitMarkers(1);
        assertEquals(47.25, markers.get(0).getPosition().getLatitude(), 1e-9);
        assertEquals(8.5, markers.get(0).getPosition().getLongitude(), 1e-9);
        assertEquals("Placemark: 1", markers.get(0).getTitle());
    }

    @Test
    public void uploadedPlacemarkReachesTheGeoserverWithItsImageAndComesBackAsMarker() throws Exception {
        // The GPS fields set next are what the uploaded placemark must carry: 46.5 and 7.25 are
        // asserted on the server side.
        final VehicleModel drone = vehicles.connect(VehicleType.EMU_COPTER, "sn-1");
        drone.position.gps.latitude = 46.5;
        drone.position.gps.longitude = 7.25;
        final Bitmap frame = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        frame.eraseColor(0xFF336699);
        final ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // The frame is compressed at quality 85 as the expected image; the byte comparison at the
        // end holds only if the uploader encodes the frame identically and changes nothing but the
        // EXIF block.
        frame.compress(Bitmap.CompressFormat.JPEG, 85, jpeg);
        // The provider answers at once, on the caller's thread, with the same frame every time.
        uploader.setBitmapProvider(listener -> listener.onGetBitmap(frame));

        final List<Boolean> saved = new CopyOnWriteArrayList<>();
        // The callback gets one boolean per upload and may run on another thread while the test
        // reads the list, hence the copy-on-write list.
        uploader.submitCaptureImageAndUpload(saved::add);

        await(() -> !saved.isEmpty());
        assertEquals(List.of(true), saved);
        final LoopbackGeoserver.Placemark placemark = geoserver.getPlacemarks("layer1").get(0);
        assertEquals(46.5, placemark.latitude, 1e-9);
        assertEquals(7.25, placemark.longitude, 1e-9);
        // the frame's JPEG as compressed, with only the position's EXIF block added
        final ByteArrayOutputStream withoutExif = new ByteArrayOutputStream();
        // Stripping the EXIF segment from the stored image leaves the plain JPEG, which must equal
        // the local compression byte for byte.
        new ExifRewriter().removeExifMetadata(geoserver.getImage(placemark.imageId), withoutExif);
        assertArrayEquals(jpeg.toByteArray(), withoutExif.toByteArray());
        // The uploaded placemark comes back through polling as the provider's single marker.
        assertEquals(1, awaitMarkers(1).size());
    }

    @Test
    public void uploadToALayerTheGeoserverLacksFailsAfterTheImage() {
        // Switches the layer to one the loopback server never created; commit makes the change
        // visible before the upload starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("PREF_SHARED_GEOSERVER_PLACEMARK_KEY", "layer2").commit();
        vehicles.connect(VehicleType.EMU_COPTER, "sn-1");
        uploader.setBitmapProvider(listener -> listener.onGetBitmap(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));

        final List<Boolean> saved = new CopyOnWriteArrayList<>();
        uploader.submitCaptureImageAndUpload(saved::add);

        await(() -> !saved.isEmpty());
        // Exactly one result, false, and nothing lands in layer1 either.
        assertEquals(List.of(false), saved);
        assertTrue(geoserver.getPlacemarks("layer1").isEmpty());
    }

    @Test
    public void geoserverCheckFindsTheSelectedPlacemarkLayerOrReportsItMissing() {
        final String host = InetAddress.getLoopbackAddress().getHostAddress();
        // The same server answers OK for its layer and LAYER_ERROR for an unknown one, so the
        // check distinguishes a missing layer from an unreachable server.
        assertEquals(GeoserverPlacemarkStatus.OK, GeoserverInteractionService.checkGeoserverOverlay(host, geoserver.getPort(), "layer1", 2000));
        assertEquals(GeoserverPlacemarkStatus.LAYER_ERROR, GeoserverInteractionService.checkGeoserverOverlay(host, geoserver.getPort(), "layer2", 2000));
    }

    /** The user's geoserver settings: the loopback geoserver, its placemark layer, and the photoshoot on. */
    public static void pointTheAppAt(LoopbackGeoserver geoserver, String placemarkLayer) {
        // The port is stored as a string, and commit rather than apply writes the values
        // synchronously, so setUp can build the controllers right after this returns.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("PREF_SHARED_GEOSERVER_PLACEMARK_PHOTOSHOOT", true)
                .putBoolean("PREF_SHARED_GEOSERVER_USE_UCS_ADDRESS", false)
                .putString("PREF_SHARED_GEOSERVER_HOST_KEY", InetAddress.getLoopbackAddress().getHostAddress())
                .putString("PREF_SHARED_GEOSERVER_PORT_KEY", String.valueOf(geoserver.getPort()))
                .putString("PREF_SHARED_GEOSERVER_PLACEMARK_KEY", placemarkLayer)
                .commit();
    }

    private List<MarkerInfo> awaitMarkers(int count) {
        // Relies on the mission proxy having at least one extra marker provider, with the
        // placemarks in the first; the count must match exactly.
        await(() -> missionProxy.getExtraMarkerProviders().get(0).getMarkers().size() == count);
        return missionProxy.getExtraMarkerProviders().get(0).getMarkers();
    }

    private static void await(BooleanSupplier condition) {
        // At most 200 rounds of 50 ms, about 10 s; each round idles the main looper so work posted
        // there runs, and the final assertion fails if the condition never held.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertTrue(condition.getAsBoolean());
    }
}
