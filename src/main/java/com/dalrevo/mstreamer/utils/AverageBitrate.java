package com.dalrevo.mstreamer.utils;

import java.util.ArrayDeque;

/**
 * Bit rate over the last second: push the size of each chunk as it passes, averageBitRate gives
 * bits per second. Safe to push from one thread and read from another.
 */
public class AverageBitrate
{
    /**
     * Samples older than this are dropped.
     */
    public static final long WINDOW_MS = 1000;

    /**
     * Each sample is {time in ms, bytes}, oldest first; bytesInWindow is the sum of their bytes.
     */
    private final ArrayDeque<long[]> samples = new ArrayDeque<>();
    private long bytesInWindow = 0;

    /**
     * @param size bytes that have just passed
     */
    public synchronized void push(int size) {
        final long now = System.currentTimeMillis();
        dropOld(now);
        samples.addLast(new long[] {now, size});
        bytesInWindow += size;
    }

    /**
     * Bits per second over the window; 0 when nothing was pushed within it. For example 10 chunks
     * of 1000 bytes give 80000.
     */
    public synchronized long averageBitRate() {
        dropOld(System.currentTimeMillis());
        // Divides by the whole window even when the samples span less of it, so the rate climbs
        // gradually after a start.
        return bytesInWindow * 8 * 1000 / WINDOW_MS;
    }

    private void dropOld(long now) {
        // A sample exactly WINDOW_MS old already counts as outside.
        while (!samples.isEmpty() && now - samples.peekFirst()[0] >= WINDOW_MS) {
            bytesInWindow -= samples.pollFirst()[1];
        }
    }
}
