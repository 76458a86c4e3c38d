package com.dalrevo.android.vsm.dji.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import dji.common.airlink.PhysicalSource;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class DjiVideoFeedProviderTest {

    @Test
    public void fpvFeedGoesToTheFpvViewOnlyAndTheCameraFeedAlsoToTheStreamer() throws Exception {
        StandInDrone.resetStandIn();
        DJISDKManager.getInstance().standInSetProduct(new StandInDrone(47.0, 8.0).aircraft());
        final DjiVideoFeedProvider provider = new DjiVideoFeedProvider(new VehicleModelContainer(),
                new MstreamerPrefs(RuntimeEnvironment.getApplication()));
        final List<String> received = new CopyOnWriteArrayList<>();
        // Each consumer records its name with the first byte of the data, so the list shows which
        // feed reached which consumer.
        provider.setExternalFeedConsumer((data, size) -> received.add("streamer " + data[0]));
        provider.setInternalMainCameraFeedConsumer((data, size) -> received.add("camera " + data[0]));
        provider.setInternalFpvFeedConsumer((data, size) -> received.add("fpv " + data[0]));
        final Semaphore sourcesKnown = new Semaphore(0);
        provider.addVideoSrcAvailabilityListener(sourcesKnown::release);
        // Waits up to 5 s for the provider to report its sources known before the test changes
        // them.
        assertTrue(sourcesKnown.tryAcquire(5, TimeUnit.SECONDS));

        // the secondary feed turns to the FPV camera
        final VideoFeeder feeder = VideoFeeder.getInstance();
        feeder.standInSetSource(feeder.getSecondaryVideoFeed(), PhysicalSource.FPV_CAM);
        // a listener added now is told once the provider's thread has taken the change in
        final Semaphore changeTaken = new Semaphore(0);
        provider.addVideoSrcAvailabilityListener(changeTaken::release);
        assertTrue(changeTaken.tryAcquire(5, TimeUnit.SECONDS));
        assertTrue(provider.isFpvAvailable());

        // The list is read right after the sends with no wait, so each consumer has already run
        // when standInSend returns, and the primary feed reaches the camera consumer before the
        // streamer.
        feeder.standInSend(feeder.getSecondaryVideoFeed(), new byte[] {2});
        feeder.standInSend(feeder.getPrimaryVideoFeed(), new byte[] {1});
        assertEquals(List.of("fpv 2", "camera 1", "streamer 1"), received);
    }
}
