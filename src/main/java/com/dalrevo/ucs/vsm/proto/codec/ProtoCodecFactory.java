package com.dalrevo.ucs.vsm.proto.codec;

import com.dalrevo.messaging.api.CodecFactory;
import com.dalrevo.messaging.api.MessageDecoder;
import com.dalrevo.messaging.api.MessageEncoder;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;
import com.google.protobuf.CodedInputStream;
import com.google.protobuf.CodedOutputStream;
import com.google.protobuf.MessageLite;
import com.google.protobuf.Parser;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Frames Vsm_message on a stream with protobuf's length-delimited format: the size of the message
 * as a varint32, then the message itself (what MessageLite.writeDelimitedTo writes and
 * parseDelimitedFrom reads). Another message type (the client protocol's HciMessage) is framed the
 * same way when its parser is given.
 */
public class ProtoCodecFactory implements CodecFactory {
    /**
     * Larger frames are taken for corrupt input.
     */
    static final int MAX_FRAME_SIZE = 16 * 1024 * 1024;
    /**
     * A varint32 takes at most five bytes.
     */
    private static final int MAX_VARINT32_SIZE = 5;

    /**
     * Stateless, so one instance serves every connection. A message that is not a MessageLite
     * fails the cast with ClassCastException.
     */
    private static final MessageEncoder ENCODER = message -> {
        final MessageLite messageLite = (MessageLite) message;
        final int size = messageLite.getSerializedSize();
        // The frame is the varint size plus the body. A 300-byte message needs a two-byte varint
        // (300 ≥ 128), so the array holds 302 bytes.
        final byte[] frame = new byte[CodedOutputStream.computeUInt32SizeNoTag(size) + size];
        final CodedOutputStream output = CodedOutputStream.newInstance(frame);
        try {
            output.writeUInt32NoTag(size);
            messageLite.writeTo(output);
            // Confirms the array was filled exactly to its computed length.
            output.checkNoSpaceLeft();
        } catch (IOException e) {
            // Writing into an array of the computed size cannot run out of space.
            throw new IllegalStateException(e);
        }
        return frame;
    };

    private final Parser<? extends MessageLite> parser;

    public ProtoCodecFactory() {
        this(Vsm_message.parser());
    }

    public ProtoCodecFactory(Parser<? extends MessageLite> parser) {
        this.parser = parser;
    }

    @Override
    public MessageEncoder getEncoder() {
        return ENCODER;
    }

    /**
     * Returns a new decoder: it keeps the bytes of an incomplete frame of its own connection.
     */
    @Override
    public MessageDecoder getDecoder() {
        // A new instance on each call, because the decoder carries the unread tail of one
        // connection.
        return new Decoder(parser);
    }

    private static final class Decoder implements MessageDecoder {
        private final Parser<? extends MessageLite> parser;
        /**
         * Bytes received but not decoded yet: the start of an incomplete frame.
         */
        private byte[] pending = new byte[0];

        private Decoder(Parser<? extends MessageLite> parser) {
            this.parser = parser;
        }

        @Override
        public List<Object> decode(ByteBuffer buffer) throws IOException {
            // Joins the kept tail with the new bytes. The whole buffer is consumed on every call.
            final byte[] bytes = Arrays.copyOf(pending, pending.length + buffer.remaining());
            buffer.get(bytes, pending.length, buffer.remaining());
            final List<Object> messages = new ArrayList<>();
            int offset = 0;
            while (offset < bytes.length) {
                final int frameStart = frameStart(bytes, offset);
                // The size varint is cut off, so the bytes from offset wait for the next call.
                if (frameStart < 0) {
                    break;
                }
                // Reads the varint again from offset. frameStart has only located where it ends.
                final int size = readSize(bytes, offset);
                // The body has not fully arrived yet. Subtracting on this side cannot overflow, as
                // frameStart + size could.
                if (size > bytes.length - frameStart) {
                    break;
                }
                // A size of 0 yields a default message and advances offset by just the one size
                // byte.
                messages.add(parser.parseFrom(CodedInputStream.newInstance(bytes, frameStart, size)));
                offset = frameStart + size;
            }
            // Keeps the start of the incomplete frame. This is empty when every frame was
            // complete.
            pending = Arrays.copyOfRange(bytes, offset, bytes.length);
            return messages;
        }

        /**
         * Returns where the message of the frame at offset begins, after its size, or -1 when the
         * size is not complete yet.
         */
        private static int frameStart(byte[] bytes, int offset) throws IOException {
            for (int i = offset; i < bytes.length; i++) {
                // A clear high bit marks the last byte of the varint.
                if ((bytes[i] & 0x80) == 0) {
                    return i + 1;
                }
                // The fifth byte still carries the continuation bit, so the size would need a
                // sixth byte.
                if (i - offset + 1 >= MAX_VARINT32_SIZE) {
                    throw new IOException("Malformed frame size");
                }
            }
            return -1;
        }

        private static int readSize(byte[] bytes, int offset) throws IOException {
            final int size = CodedInputStream.newInstance(bytes, offset, bytes.length - offset).readRawVarint32();
            // A five-byte varint can decode to a negative int. Both that and anything above 16 MiB
            // are refused.
            if (size < 0 || size > MAX_FRAME_SIZE) {
                throw new IOException("Frame size out of range: " + size);
            }
            return size;
        }
    }
}
