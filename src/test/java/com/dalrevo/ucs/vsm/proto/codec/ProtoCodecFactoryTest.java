/*
 * Checks the protobuf codec's framing. The decoder buffers bytes fed one at a time until a whole
 * frame has arrived and returns nothing before that. A frame whose declared length exceeds the
 * limit is rejected with IOException.
 */
package com.dalrevo.ucs.vsm.proto.codec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dalrevo.messaging.api.MessageDecoder;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;

import org.junit.Test;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Collections;

public class ProtoCodecFactoryTest {
    private final ProtoCodecFactory factory = new ProtoCodecFactory();

    @Test
    public void decoderKeepsAPartialFrameUntilItIsWhole() throws IOException {
        final Vsm_message message = Vsm_message.newBuilder().setMessageId(300).setDeviceId(1).build();
        final byte[] frame = factory.getEncoder().encode(message);
        // The decoder keeps partial data between calls, so this one instance must be given every
        // piece.
        final MessageDecoder decoder = factory.getDecoder();

        for (int i = 0; i < frame.length - 1; i++) {
            // Each call before the last byte returns an empty list, because the frame is still
            // incomplete.
            assertTrue(decoder.decode(ByteBuffer.wrap(frame, i, 1)).isEmpty());
        }
        // The last byte completes the frame, and exactly one message equal to the original comes
        // out.
        assertEquals(Collections.singletonList(message), decoder.decode(ByteBuffer.wrap(frame, frame.length - 1, 1)));
    }

    @Test(expected = IOException.class)
    public void oversizedFrameIsRejected() throws IOException {
        // Varint 0x7fffffff: far beyond the frame size limit.
        factory.getDecoder().decode(ByteBuffer.wrap(new byte[]{-1, -1, -1, -1, 7}));
    }
}
