/*
 * Splits a byte stream into NAL units across calls, keeping partial data in buf between them.
 * process appends each byte and counts trailing zero bytes in startMarkers. When 00 00 00 01
 * completes, the bytes before it form one unit and buf is reseeded with the start code. Units keep
 * their leading start code, and the instance must not be shared by concurrent calls.
 */
package com.dalrevo.mstreamer.utils;

import java.util.ArrayList;
import java.util.Arrays;

public class NaluExtractor
{
    /**
     * Default buffer size in bytes; one unit plus the next start code must fit below it.
     */
    public static final int DEFAULT_CPC = 100_000;

    public static final byte SM0 = 0x00;
    public static final byte SM1 = 0x01;

    public final int cap;

    public final byte[] buf;
    public int startMarkers = 0;
    public int size = 0;



    public NaluExtractor()
    {
        cap = DEFAULT_CPC;
        buf = new byte[cap];
        clean();
    }

    public NaluExtractor(int capacity) {
        cap = capacity;
        buf = new byte[cap];
        clean();
    }

    public void clean() {
        startMarkers = 0;
        size = 0;
    }

    public static ArrayList<byte[]> process(byte[] buffer, int len, NaluExtractor info) {

        ArrayList<byte[]> resList = null;

        for (int i = 0; i < len; i ++) {

            byte b = buffer[i];

            info.buf[info.size] = b;
            info.size++;

            // A full buffer discards all buffered data and the rest of this input, and any units
            // already found in this call are not returned.
            if (info.size == info.cap) {
                info.clean();
                return null;
            }

            if (b == SM0) {
                // Runs longer than three zeros still count as three, so extra zeros stay at the
                // end of the previous unit.
                if (info.startMarkers < 3) info.startMarkers++;
            }

            else if (b == SM1) {

                if (info.startMarkers == 3) {

                    // Only data that began with a start code is emitted, so bytes before the first
                    // start code are dropped.
                    if (info.size > 4
                            && info.buf[0] == SM0
                            && info.buf[1] == SM0
                            && info.buf[2] == SM0
                            && info.buf[3] == SM1) {

                        // Drops the start code that just arrived; with buf = 00 00 00 01 65 AA 00
                        // 00 00 01 (size 10) the unit is the first 6 bytes.
                        byte[] nalu = Arrays.copyOf(info.buf, info.size - 4);

                        if (resList == null) {
                            resList = new ArrayList<>(7);
                        }

                        resList.add(nalu);

                    }

                    // Reseeds the buffer so the next unit starts with its own start code.
                    info.startMarkers = 0;
                    info.buf[0] = SM0;
                    info.buf[1] = SM0;
                    info.buf[2] = SM0;
                    info.buf[3] = SM1;
                    info.size = 4;
                }
                else {
                    // A 01 after fewer than three zeros is payload, so three-byte start codes are
                    // not recognised.
                    info.startMarkers = 0;
                }

            }
            else {
                info.startMarkers = 0;
            }

        }

        return resList;

    }


}
