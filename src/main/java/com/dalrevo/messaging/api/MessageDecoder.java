package com.dalrevo.messaging.api;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.List;

/**
 * Reads the messages out of the bytes of a stream as they arrive. The bytes given to one call
 * follow those of the previous call; an incomplete frame is kept until the rest of it comes.
 */
public interface MessageDecoder {
    /**
     * Returns the messages completed by these bytes, in order, possibly none.
     *
     * @throws IOException when the bytes cannot be a frame; the stream cannot be read further
     */
    List<Object> decode(ByteBuffer buffer) throws IOException;
}
