/*
 * Checks that actions given to DjiSdkState wait until markRegistered is called on the emitter from
 * initialize, then run in the order they were added. An action that throws does not stop the ones
 * after it. Actions added after registration run at once.
 */
package com.dalrevo.android.vsm.dji.facade;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class DjiSdkStateTest {
    private final List<String> runs = new ArrayList<>();

    @Test
    public void actionsWaitForRegistrationThenRunAtOnce() {
        final DjiSdkState.Emitter emitter = DjiSdkState.INSTANCE.initialize();
        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> runs.add("first"));
        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> {
            throw new IllegalStateException("failing action");
        });
        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> runs.add("second"));
        assertEquals(List.of(), runs);

        emitter.markRegistered();
        assertEquals(List.of("first", "second"), runs);

        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> runs.add("late"));
        assertEquals(List.of("first", "second", "late"), runs);
    }
}
