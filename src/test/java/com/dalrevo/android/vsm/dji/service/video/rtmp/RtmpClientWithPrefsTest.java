package com.dalrevo.android.vsm.dji.service.video.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.activities.RtmpClientPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInDrone;

@RunWith(RobolectricTestRunner.class)
public class RtmpClientWithPrefsTest {
    private final Context context = RuntimeEnvironment.getApplication();
    // streaming switched on
    private final MediaStreamerContainer started = (MediaStreamerContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class<?>[] {MediaStreamerContainer.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null);

    @Test
    public void withoutServerUrlNothingStartsAndTheStatusSaysWhy() {
        final RtmpClientWithPrefs client = new RtmpClientWithPrefs(context, new VehicleModelContainer(), started);

        assertFalse(client.start());
        final MediaStreamerStatus status = client.getStatus();
        assertEquals(MediaStreamerStatus.StatusType.FAILURE, status.stus);
        assertEquals("Set the RTMP server URL first", status.description);
        assertFalse(client.isRunning());
    }

    @Test
    public void aStreamTheAircraftRefusesShowsAsFailed() throws InterruptedException {
        StandInDrone.resetStandIn();
        DJISDKManager.getInstance().standInSetProduct(new StandInDrone(47.0, 8.0).aircraft());
        final VehicleModelContainer vehicles = new VehicleModelContainer();
        vehicles.connect(VehicleType.DJI_PHANTOM_4_PRO_V2, StandInDrone.SERIAL_NUMBER);
        new RtmpClientPrefs(context).setRtmpClientUrl("rtmp://localhost/live/test");
        final RtmpClientWithPrefs client = new RtmpClientWithPrefs(context, vehicles, started);

        assertTrue(client.start());
        for (int i = 0; i < 250 && client.getStatus().stus != MediaStreamerStatus.StatusType.FAILURE; i++) {
            Thread.sleep(20);
        }
        assertEquals("RTMP streaming failed (code -1)", client.getStatusString());
    }
}
