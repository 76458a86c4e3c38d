/*
 * Formats SPS data for stream descriptions: Base64 text via Guava and a profile-level string of
 * three bytes in lowercase hex.
 */
package com.dalrevo.mstreamer.utils;

import com.google.common.io.BaseEncoding;

public final class H264Utils {

    private H264Utils() {    }

    public static String encodeToB64String(byte[] bytes) {
        return BaseEncoding.base64().encode(bytes);
    }

    /**
     * Takes the three bytes after the header byte, assuming sps has no start code; it needs at
     * least four bytes.
     */
    public static String getProfileLevel(byte[] sps) {
        return toHexString(sps, 1, 3);
    }

    private static String toHexString(byte[] buffer, int start, int len) {
        String c;
        StringBuilder s = new StringBuilder();
        for (int i = start; i < start + len; i++) {
            // Masking with 0xFF avoids sign extension, and single digits are zero-padded so each
            // byte gives two characters.
            c = Integer.toHexString(buffer[i] & 0xFF);
            s.append(c.length() < 2 ? "0" + c : c);
        }
        return s.toString();
    }

}
