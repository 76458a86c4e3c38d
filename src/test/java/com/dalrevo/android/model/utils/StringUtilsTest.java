/*
 * Checks StringUtils by example: dotted IPv4 checking, strict host-only URL checking versus a
 * relaxed form that accepts scheme, port and path, slash-rooted paths without spaces, joining
 * strings, ints and an iterator with a separator, and formatting a value with its unit letter.
 */
package com.dalrevo.android.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

public class StringUtilsTest {

    @Test
    public void ipAddresses() {
        assertTrue(StringUtils.validIp("127.0.0.1"));
        // 256 is outside the 0 to 255 range of one part, and "10.0.0" has only three parts, so
        // both are refused.
        assertFalse(StringUtils.validIp("256.0.0.1"));
        assertFalse(StringUtils.validIp("10.0.0"));
    }

    @Test
    public void strictUrlIsAHostOnlyOtherwiseSchemePortAndPathAreAllowed() {
        assertTrue(StringUtils.validURL("localhost"));
        assertTrue(StringUtils.validURL("tiles.example.org"));
        // A dotted all-numeric host with a part above 255 is refused, so it does not pass as a
        // plain host name either.
        assertFalse(StringUtils.validURL("999.1.1.1"));
        // The one-argument form is strict and refuses scheme, port and path. Passing false accepts
        // them, but still refuses a space in the host and a null input.
        assertFalse(StringUtils.validURL("http://example.org:8080/live"));
        assertTrue(StringUtils.validURL("http://example.org:8080/live", false));
        assertFalse(StringUtils.validURL("bad host", false));
        assertFalse(StringUtils.validURL(null, false));
    }

    @Test
    public void paths() {
        assertTrue(StringUtils.validPath("/live/stream1"));
        assertFalse(StringUtils.validPath("live"));
        assertFalse(StringUtils.validPath("/a b"));
    }

    @Test
    public void joinAndFormat() {
        assertEquals("a, b", StringUtils.join(", ", new String[]{"a", "b"}));
        assertEquals("2,5", StringUtils.join(",", new int[]{2, 5}));
        assertEquals("1, 2", StringUtils.join(Arrays.asList(1, 2).iterator(), ", "));
        // 12.34 is shown with one decimal, 12.3, and the unit follows after one space.
        assertEquals("12.3 m", StringUtils.valueLetter(12.34, "m"));
    }
}
