/*
 * Supplies a default I-frame as a list of NAL unit byte arrays.
 */
package com.dalrevo.mstreamer.utils;

import java.io.IOException;
import java.util.ArrayList;

public interface IframeProvider
{
    ArrayList<byte[]> getDefault() throws IOException;
}
