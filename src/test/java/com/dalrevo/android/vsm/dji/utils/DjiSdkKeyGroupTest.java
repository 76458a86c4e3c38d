/*
 * Checks DjiSdkKeyGroup against the KeyManager singleton. Setting up listeners reports each key's
 * current value, or a failure when it has none, and after that every pushed value, with a value of
 * the wrong class reported as a failure. The anonymous subclass builds flight controller keys, and
 * calls records each callback as text.
 */
package com.dalrevo.android.vsm.dji.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;

public class DjiSdkKeyGroupTest {
    /**
     * Parallel to TYPES: the class at index i is the value type expected for KEYS[i].
     */
    private static final String[] KEYS = {FlightControllerKey.IS_FLYING, FlightControllerKey.ALTITUDE};
    private static final Class<?>[] TYPES = {Boolean.class, Float.class};

    private final KeyManager keyManager = KeyManager.getInstance();
    private final List<String> calls = new ArrayList<>();
    private final DjiSdkKeyGroup group = new DjiSdkKeyGroup(KEYS, TYPES, new DjiSdkKeyGroup.Listener() {
        @Override
        public void onValueChange(String key, Object newValue) {
            calls.add(key + "=" + newValue);
        }

        @Override
        public void onFailure(String key, String msg) {
            calls.add(key + " failed");
        }
    }) {
        @Override
        public DJIKey create(String key) {
            return FlightControllerKey.create(key);
        }
    };

    @After
    public void tearDown() {
        // KeyManager is a shared singleton, so its pushed values and listeners are cleared after
        // each test.
        keyManager.standInReset();
    }

    @Test
    public void deliversCurrentAndChangedValuesOfTheExpectedTypeUntilTornDown() {
        // Pushed before the listeners exist, so it is read as the current value during set-up.
        keyManager.standInPush(group.findKey(FlightControllerKey.IS_FLYING), true);

        group.setUpKeyListeners(keyManager);
        // Altitude has no value yet: its first read fails.
        assertEquals(Arrays.asList("IsFlying=true", "Altitude failed"), calls);

        calls.clear();
        keyManager.standInPush(group.findKey(FlightControllerKey.ALTITUDE), 12.5f);
        // "high" is a String where Float is declared, so it is reported as a failure; the null
        // pushed for IsFlying brings no call at all.
        keyManager.standInPush(group.findKey(FlightControllerKey.ALTITUDE), "high");
        keyManager.standInPush(group.findKey(FlightControllerKey.IS_FLYING), null);
        assertEquals(Arrays.asList("Altitude=12.5", "Altitude failed"), calls);

        group.tearDownKeyListeners();
        // After tear-down no listener is left on the key, and a name outside the group gives null
        // from findKey.
        assertEquals(0, keyManager.standInListenerCount(group.findKey(FlightControllerKey.ALTITUDE)));
        assertTrue(group.findKey("NotInGroup") == null);
    }
}
