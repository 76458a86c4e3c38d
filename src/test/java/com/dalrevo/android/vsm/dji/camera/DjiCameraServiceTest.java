/*
 * Drives DjiCameraService with a StandInDrone aircraft and checks the main camera the service
 * publishes. The connect helper installs the aircraft as the SDK manager's product and pushes the
 * camera's state. It then raises the product-connected event through a test-owned emitter, which
 * the service reaches through the inner ProductEvents. The first non-null main camera the service
 * raises completes a future, and that camera is returned. The tests then check the lenses found,
 * and that photo mode, shooting and the shooting-state listener all go through the returned
 * camera.
 */
package com.dalrevo.android.vsm.dji.camera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.LensType;
import com.dalrevo.android.vsm.dji.facade.DjiProductEvents;
import com.dalrevo.common.events.Event;
import com.dalrevo.common.events.EventWithArgs;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import dji.sdk.base.BaseProduct;
import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInDrone;

/**
 * Behind the licence gate: the stand-in aircraft is handed to the camera service as the connected
 * product, and the service wraps and initializes its camera.
 */
@RunWith(RobolectricTestRunner.class)
public class DjiCameraServiceTest {
    /**
     * Owned by the test: ProductEvents hands the service only the event side, so the service can
     * subscribe but only the test raises a connection.
     */
    private final EventWithArgs.Emitter<BaseProduct> raiseProductConnected = new EventWithArgs.Emitter<>();

    @Before
    public void resetStandIn() {
        StandInDrone.resetStandIn();
    }

    @Test
    public void findsTheMainCameraAndItsLenses() throws Exception {
        final Camera camera = connect(StandInDrone.matrice300WithH20T(47.3977, 8.5456));

        // For this aircraft the service must pick the H20Camera wrapper, not a generic camera.
        assertTrue(camera instanceof H20Camera);
        final Set<LensType> types = new HashSet<>();
        for (Lens lens : camera.getLenses())
            types.add(lens.getType());
        // Comparing sets ignores the order of the lenses and any repeated type.
        assertEquals(Set.of(LensType.ZOOM, LensType.WIDE, LensType.THERMAL), types);
        assertTrue(camera.isThermal());
        assertEquals(LensType.THERMAL, camera.getThermalLens().getType());
        // The stand-in streams its default source, which is the wide lens.
        assertEquals(LensType.WIDE, camera.getActiveLens().getType());
    }

    @Test
    public void shootPhotoModePhotoAndShootingStateGoThroughTheCamera() throws Exception {
        final StandInDrone drone = new StandInDrone(47.3977, 8.5456);
        final Camera camera = connect(drone);
        // Copy-on-write lists take additions safely from whichever thread raises the camera
        // events.
        final List<ShootPhotoMode> modeEvents = new CopyOnWriteArrayList<>();
        ((DjiCamera) camera).getPhotoModeChangedEvent().plusAssign(modeEvents::add);
        final List<Boolean> shooting = new CopyOnWriteArrayList<>();
        camera.addShootingSinglePhotoChangeListener(shooting::add);

        final CompletableFuture<Exception> modeSet = new CompletableFuture<>();
        // The callback gets null on success, so the future completes with null. The 5-second limit
        // turns a callback that never comes into a TimeoutException instead of a hang.
        camera.setShootPhotoMode(ShootPhotoMode.INTERVAL, modeSet::complete);
        assertNull(modeSet.get(5, TimeUnit.SECONDS));
        assertEquals(ShootPhotoMode.INTERVAL, camera.getShootPhotoMode());
        // Exactly one mode event is expected, the change to INTERVAL, with no repeat.
        assertEquals(List.of(ShootPhotoMode.INTERVAL), modeEvents);

        final CompletableFuture<Exception> shot = new CompletableFuture<>();
        camera.startShootPhoto(shot::complete);
        assertNull(shot.get(5, TimeUnit.SECONDS));
        assertEquals(1, drone.camera().standInPhotoCount());
        // The shooting listener sees true while the photo is taken and then false, in that order.
        assertEquals(List.of(true, false), shooting);
    }

    private Camera connect(StandInDrone drone) throws Exception {
        final DjiCameraService service = new DjiCameraService(new ProductEvents(), RuntimeEnvironment.getApplication());
        final CompletableFuture<Camera> mainCamera = new CompletableFuture<>();
        // Null main-camera notifications are skipped, so only a real camera completes the future.
        // A later complete call on a finished future has no effect.
        service.getMainCameraChangedEvent().plusAssign(camera -> {
            if (camera != null)
                mainCamera.complete(camera);
        });
        // The product is installed and its camera state pushed before the connection is raised, so
        // both are in place when the service's handler runs.
        DJISDKManager.getInstance().standInSetProduct(drone.aircraft());
        drone.camera().standInPushState();
        raiseProductConnected.invoke(drone.aircraft());
        final Camera camera = mainCamera.get(10, TimeUnit.SECONDS);
        // The camera raised by the event must be the same object the service reports as its main
        // camera.
        assertSame(camera, service.getMainCamera());
        return camera;
    }

    /**
     * Only the connected event is live. Disconnection returns a fresh emitter's event on each
     * call, and the changed events are stubs, so none of them ever fires. getConnectedProduct
     * returns null, so the service learns of the aircraft only through the event.
     */
    private final class ProductEvents implements DjiProductEvents {
        @Override
        public EventWithArgs<BaseProduct> getProductConnectedEvent() {
            return raiseProductConnected.getEvent();
        }

        @Override
        public Event getProductDisconnectedEvent() {
            return new Event.Emitter().getEvent();
        }

        @Override
        public EventWithArgs<BaseProduct> getProductChanged() {
            return EventWithArgs.Companion.createStub();
        }

        @Override
        public EventWithArgs<ComponentChangedEventArgs> getComponentChanged() {
            return EventWithArgs.Companion.createStub();
        }

        @Override
        public BaseProduct getConnectedProduct() {
            return null;
        }
    }
}
