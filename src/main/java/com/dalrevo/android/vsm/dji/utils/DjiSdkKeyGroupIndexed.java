/*
 * Wraps a DjiSdkKeyGroup by composition instead of extending it. The constructor builds an
 * anonymous group whose listener adds the fixed index to every callback and whose key factory
 * forwards to create(key, index). Setup and teardown pass straight through, so the group's pairing
 * and order rules for those calls still apply.
 */
package com.dalrevo.android.vsm.dji.utils;

import java.util.Arrays;
import java.util.Locale;

import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;

/**
 * A {@link DjiSdkKeyGroup} for one of several components of the same kind (for example battery 0
 * or 1): the keys are built with the component index and the listener is told the index.
 */
public abstract class DjiSdkKeyGroupIndexed {

    public interface Listener {
        void onValueChange(String key, int idx, Object newValue);

        void onFailure(String key, int idx, String msg);
    }

    private final DjiSdkKeyGroup group;

    /**
     * Both anonymous classes capture index, so one instance serves one component; watching battery
     * 0 and battery 1 takes two instances.
     */
    public DjiSdkKeyGroupIndexed(final int index, final String[] keys, final Class<?>[] expectedTypes, final Listener listener) {
        group = new DjiSdkKeyGroup(keys, expectedTypes, new DjiSdkKeyGroup.Listener() {
            @Override
            public void onValueChange(String key, Object newValue) {
                listener.onValueChange(key, index, newValue);
            }

            @Override
            public void onFailure(String key, String msg) {
                listener.onFailure(key, index, msg);
            }
        }) {
            @Override
            public DJIKey create(String key) {
                // The qualified this is needed because inside the anonymous group the name create
                // refers to the group's own one-argument method.
                return DjiSdkKeyGroupIndexed.this.create(key, index);
            }
        };
    }

    public abstract DJIKey create(String key, int index);

    public void setUpKeyListeners(final KeyManager keyManager) {
        group.setUpKeyListeners(keyManager);
    }

    public void tearDownKeyListeners() {
        group.tearDownKeyListeners();
    }

    public static String defaultLogMsg(final int index, final String[] keys) {
        return String.format(Locale.US, "setUpKeyListeners [%d]: %s", index, Arrays.toString(keys));
    }
}
