/*
 * Checks how MediaStreamerContainerImpl picks a streamer from the stored provider preference. A
 * dynamic proxy implements VideoFeedProvider and records every consumer passed to
 * setExternalFeedConsumer. The anonymous subclass builds a real RTSP client streamer and throws
 * from the other two factories, so init fails the test if it asks for either. A second init with
 * the same provider must keep the same streamer. Switching to no provider must leave none active,
 * after the old streamer has detached from the feed.
 */
package com.dalrevo.android.mstreamer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.Logger;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;
import com.dalrevo.android.mstreamer.rtsp.RtspClientWithPrefs;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.utils.log.ToTimberLogger;
import com.dalrevo.mstreamer.utils.IframeProvider;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaStreamerContainerImplTest {

    @Test
    public void sameProviderKeepsItsStreamerAndNoneLetsGoOfTheFeed() {
        final Context context = RuntimeEnvironment.getApplication();
        final MstreamerPrefs prefs = new MstreamerPrefs(context);
        // the feed remembers who consumes it
        final List<Object> consumers = new ArrayList<>();
        final VideoFeedProvider feed = (VideoFeedProvider) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {VideoFeedProvider.class}, (proxy, method, args) -> {
                    if (method.getName().equals("setExternalFeedConsumer")) {
                        consumers.add(args[0]);
                    }
                    return null;
                });
        // as the main service builds it; the video server and RTMP streamers are not asked for here
        final MediaStreamerContainerImpl container = new MediaStreamerContainerImpl(new ToTimberLogger(), feed, () -> null,
                prefs, new VehicleModelContainer(), null) {
            @Override
            public MediaStreamer createRtspClientMediaStreamer(Logger logger, VideoFeedProvider videoFeedProvider, IframeProvider iframeProvider) {
                return new RtspClientWithPrefs(context, logger, videoFeedProvider, iframeProvider, LocalBroadcastManager.getInstance(context), this);
            }

            @Override
            public MediaStreamer createUgcsVideoStreamer(Logger logger, VideoFeedProvider videoFeedProvider, IframeProvider iframeProvider, NotificationManager manager) {
                // Throwing here makes init fail if it builds a streamer for a provider that was
                // not chosen.
                throw new AssertionError();
            }

            @Override
            public MediaStreamer createRtmpClientMediaStreamer(Logger logger, VideoFeedProvider videoFeedProvider) {
                throw new AssertionError();
            }
        };

        // the provider preference reaching the main service's container: SettingsFromMainScreenTest
        prefs.setMstreamProviderType(MstreamProviderType.RTSP_CLIENT);
        container.init();
        final MediaStreamer rtsp = container.getActiveMediaStreamer();
        // The second init sees the same preference and must reuse the streamer, not build a new
        // one.
        container.init();
        assertEquals(rtsp, container.getActiveMediaStreamer());

        // the old streamer lets go of the feed before none takes its place
        prefs.setMstreamProviderType(MstreamProviderType.NO);
        container.init();
        assertNull(container.getActiveMediaStreamer());
        // The first consumer set on the feed was the RTSP streamer itself, and the last was null,
        // which releases the feed.
        assertEquals(rtsp, consumers.get(0));
        assertNull(consumers.get(consumers.size() - 1));
    }
}
