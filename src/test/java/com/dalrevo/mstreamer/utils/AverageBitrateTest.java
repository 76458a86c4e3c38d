/*
 * Checks that AverageBitrate reports the bytes pushed within its window as bits per second, and
 * drops pushes older than the window.
 */
package com.dalrevo.mstreamer.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AverageBitrateTest {
    @Test
    public void averagesTheLastSecondInBitsPerSecond() throws Exception {
        final AverageBitrate averageBitrate = new AverageBitrate();
        for (int i = 0; i < 10; i++) {
            averageBitrate.push(1000);
        }
        // 10 pushes of 1000 bytes are 10000 bytes; times 8 gives 80000.
        assertEquals(80000, averageBitrate.averageBitRate());

        Thread.sleep(AverageBitrate.WINDOW_MS + 50);
        averageBitrate.push(500);
        // Only the new 500 bytes remain in the window: 500 times 8 is 4000.
        assertEquals(4000, averageBitrate.averageBitRate());
    }
}
