/*
 * Covers small model utilities under Robolectric. It checks AppUtils with debug off and LatLong
 * validity and equality. It also checks Parcel round trips of coordinates, file-name rules,
 * BidiMap uniqueness, HttpStatus lookup and minute-second formatting.
 */
package com.dalrevo.android.model.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.coordinate.LatLongAlt;
import com.dalrevo.android.model.coordinate.LatLongAltYaw;
import com.dalrevo.android.model.network.HttpStatus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ModelUtilsTest {

    @Test
    public void releaseBuildReportsUnreachedCodeWithoutThrowingButCrashAlwaysThrows() {
        // The test depends on debug being false; with it off, the next two calls must return
        // without throwing.
        assertFalse(AppUtils.debug);
        AppUtils.unhandledSwitch("X");
        // Object does not implement Runnable, so this reaches the must-implement case, which here
        // must only be reported.
        AppUtils.activityMustImplement(Object.class, Runnable.class);
        // crashApplication throws IllegalStateException even with debug off.
        assertThrows(IllegalStateException.class, () -> AppUtils.crashApplication("bad channel"));
    }

    @Test
    public void coordinateIsValidInsideTheEarthRangeAndNotUnset() {
        assertTrue(new LatLong(-33.9, 151.2).isValid());
        // A LatLong built without arguments is not valid.
        assertFalse(new LatLong().isValid());
        assertFalse(new LatLong(91, 0).isValid());
        // NaN fails the range check just as the out-of-range latitude 91 does.
        assertFalse(new LatLong(Double.NaN, 10).isValid());
        assertEquals(new LatLong(1, 2), new LatLong(1, 2));
        assertNotEquals(new LatLongAlt(1, 2, 3), new LatLongAlt(1, 2, 4));
    }

    @Test
    public void parcelBytesGiveTheCoordinateBack() {
        final LatLongAlt alt = new LatLongAlt(56.9, 24.1, 120.5);
        final byte[] bytes = ParcelableUtils.marshall(alt);
        // Unmarshalling the whole array from offset 0 through LatLongAlt.CREATOR must give a
        // coordinate equal to the original.
        assertEquals(alt, ParcelableUtils.unmarshall(bytes, 0, bytes.length, LatLongAlt.CREATOR));

        final LatLongAltYaw yaw = new LatLongAltYaw(alt, 90);
        final byte[] yawBytes = ParcelableUtils.marshall(yaw);
        // The yaw of 90 survives the round trip of the subclass.
        assertEquals(90, ParcelableUtils.unmarshall(yawBytes, 0, yawBytes.length, LatLongAltYaw.CREATOR).getYaw(), 0);
    }

    @Test
    public void fileNamesWithoutSeparatorsOrReservedCharacters() {
        assertTrue(FileUtils.isValidName("route-1.json"));
        // A name is rejected for a path separator, a reserved character such as ':', the ".."
        // name, or blank text.
        assertFalse(FileUtils.isValidName("../route"));
        assertFalse(FileUtils.isValidName("a:b"));
        assertFalse(FileUtils.isValidName(".."));
        assertFalse(FileUtils.isValidName(" "));
    }

    @Test
    public void csvHeaderMapRejectsDuplicates() {
        final BidiMap<String, Integer> map = new BidiMap<>();
        map.add("lat", 0);
        assertEquals("lat", map.getByValue(0));
        // Keys and values must both be unique: a repeated key or a repeated value each throws
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> map.add("lat", 1));
        assertThrows(IllegalArgumentException.class, () -> map.add("lon", 0));
    }

    @Test
    public void statusLineAndUnknownCodes() {
        assertEquals("200 OK", HttpStatus.findByCode(200).toString());
        // The unknown code 299 maps to INTERNAL_SERVER_ERROR rather than to null.
        assertEquals(HttpStatus.INTERNAL_SERVER_ERROR, HttpStatus.findByCode(299));
    }

    @Test
    public void flightTimeAsMinutesAndSeconds() {
        assertEquals("02:05", TimeUtils.durationToMmSs(125));
        // Minutes do not wrap at 60: 3725 s is 62 min 5 s.
        assertEquals("62:05", TimeUtils.durationToMmSs(3725));
        // A negative duration is shown as 00:00.
        assertEquals("00:00", TimeUtils.durationToMmSs(-3));
    }
}
