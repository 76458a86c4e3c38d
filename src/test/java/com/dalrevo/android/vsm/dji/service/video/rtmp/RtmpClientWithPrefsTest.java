package com.dalrevo.android.vsm.dji.service.video.rtmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;

@RunWith(RobolectricTestRunner.class)
public class RtmpClientWithPrefsTest {

    @Test
    public void withoutServerUrlNothingStartsAndTheStatusSaysWhy() {
        final Context context = RuntimeEnvironment.getApplication();
        // streaming switched on, but no RTMP URL set
        final MediaStreamerContainer started = (MediaStreamerContainer) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {MediaStreamerContainer.class}, (proxy, method, args) -> method.getReturnType() == boolean.class ? true : null);
        final RtmpClientWithPrefs client = new RtmpClientWithPrefs(context, new VehicleModelContainer(), started);

        assertFalse(client.start());
        final MediaStreamerStatus status = client.getStatus();
        assertEquals(MediaStreamerStatus.StatusType.FAILURE, status.stus);
        assertEquals("Set the RTMP server URL first", status.description);
        assertFalse(client.isRunning());
    }
}
