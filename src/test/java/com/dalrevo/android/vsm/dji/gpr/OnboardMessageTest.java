/*
 * Checks the onboard protocol's framing: the checksum class against the standard check value of
 * CRC-16/MCRF4XX, and a frame that is encoded, parsed back and then rejected once corrupted or
 * empty.
 */
package com.dalrevo.android.vsm.dji.gpr;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.vsm.dji.gpr.protocol.diagnostics.MessageIdentity;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.CrcMCRF4XX;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage;

import org.junit.Test;

import java.nio.charset.StandardCharsets;

public class OnboardMessageTest {

    @Test
    public void crcIsMcrf4xx() {
        final CrcMCRF4XX crc = new CrcMCRF4XX();
        // The nine ASCII digits are the usual check input for CRC algorithms.
        crc.feedBytes("123456789".getBytes(StandardCharsets.US_ASCII), 0, 9);
        assertEquals(0x6F91, crc.getCrcValue());
    }

    @Test
    public void frameDecodesAsEncodedAndCorruptionIsRejected() {
        final byte[] frame = new OnboardMessage((byte) -4, new byte[]{1, 2, 3}, MessageIdentity.Outgoing.nextForSingleMessageActivity("t"))
                .toByteArray();
        // A three-byte payload yields a seven-byte frame, so the framing adds four bytes around
        // the payload.
        assertEquals(3 + 4, frame.length);

        final OnboardMessage parsed = OnboardMessage.parseMessage(frame);
        assertTrue(parsed.isValid());
        assertEquals(-4, parsed.getId());
        assertArrayEquals(new byte[]{1, 2, 3}, parsed.getPayload());

        // A single flipped bit inside the frame must make parsing report it invalid.
        frame[3] ^= 0x10;
        assertFalse(OnboardMessage.parseMessage(frame).isValid());
        // An empty array yields an invalid message instead of an exception.
        assertFalse(OnboardMessage.parseMessage(new byte[0]).isValid());
    }
}
