/*
 * Checks that DjiKeyValueChangedEvent keeps a KeyManager listener on its camera key only while it
 * has a subscriber. Each pushed value goes through the converter before reaching the subscriber,
 * and null values are dropped. The listener count goes back to 0 after unsubscribing, and later
 * pushes no longer reach the list.
 */
package com.dalrevo.android.vsm.dji.facade;

import static org.junit.Assert.assertEquals;

import com.dalrevo.common.auxiliary.RunnableWithArg;

import dji.keysdk.CameraKey;
import dji.keysdk.KeyManager;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import standin.dji.StandInDrone;

public class DjiKeyValueChangedEventTest {
    private final CameraKey key = CameraKey.create(CameraKey.SHOOT_PHOTO_MODE);
    private final List<String> values = new ArrayList<>();

    @Before
    public void resetStandIn() {
        StandInDrone.resetStandIn();
    }

    @Test
    public void watchesTheKeyOnlyWhileSubscribedAndRaisesConvertedValues() {
        final KeyManager keyManager = KeyManager.getInstance();
        final DjiKeyValueChangedEvent<String> event = new DjiKeyValueChangedEvent<>(key, value -> "mode " + value);
        final RunnableWithArg<String> listener = values::add;
        assertEquals(0, keyManager.standInListenerCount(key));

        event.plusAssign(listener);
        keyManager.standInPush(key, "SINGLE");
        // A null push gives no call, so "mode null" never shows up in the list.
        keyManager.standInPush(key, null);
        assertEquals(List.of("mode SINGLE"), values);

        event.minusAssign(listener);
        assertEquals(0, keyManager.standInListenerCount(key));
        keyManager.standInPush(key, "BURST");
        assertEquals(List.of("mode SINGLE"), values);
    }
}
