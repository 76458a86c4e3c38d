package com.dalrevo.android.vsm.dji.utils;

import java.util.Arrays;
import java.util.Locale;

import dji.common.error.DJIError;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;

/**
 * A {@link DjiSdkKeyGroup} for one of several components of the same kind (for example battery 0
 * or 1): the keys are built with the component index and the listener is told the index.
 */
public abstract class DjiSdkKeyGroupIndexed {

    public interface Listener {
        void onValueChange(String key, int idx, Object newValue);

        void onFailure(String key, int idx, String msg);
    }

    private final int index;
    private final String[] keys;
    private final Class<?>[] expectedTypes;
    private final Listener listener;
    private final KeyListener[] keyListeners;
    private KeyManager keyManager;

    public DjiSdkKeyGroupIndexed(final int index, final String[] keys, final Class<?>[] expectedTypes, final Listener listener) {
        if (keys.length != expectedTypes.length) {
            throw new IllegalArgumentException("Each key needs an expected type.");
        }
        this.index = index;
        this.keys = keys;
        this.expectedTypes = expectedTypes;
        this.listener = listener;
        this.keyListeners = new KeyListener[keys.length];
    }

    public abstract DJIKey create(String key, int index);

    public void setUpKeyListeners(final KeyManager keyManager) {
        this.keyManager = keyManager;
        for (int i = 0; i < keys.length; i++) {
            final String key = keys[i];
            final Class<?> expectedType = expectedTypes[i];
            final DJIKey djiKey = create(key, index);
            if (djiKey == null) {
                listener.onFailure(key, index, "The key can't be created.");
                continue;
            }
            keyListeners[i] = (oldValue, newValue) -> deliver(key, expectedType, newValue);
            keyManager.addListener(djiKey, keyListeners[i]);
            keyManager.getValue(djiKey, new GetCallback() {
                @Override
                public void onSuccess(Object value) {
                    deliver(key, expectedType, value);
                }

                @Override
                public void onFailure(DJIError djiError) {
                    listener.onFailure(key, index, djiError == null ? "unknown error" : djiError.getDescription());
                }
            });
        }
    }

    public void tearDownKeyListeners() {
        if (keyManager == null) {
            return;
        }
        for (int i = 0; i < keyListeners.length; i++) {
            if (keyListeners[i] != null) {
                keyManager.removeListener(keyListeners[i]);
                keyListeners[i] = null;
            }
        }
        keyManager = null;
    }

    private void deliver(final String key, final Class<?> expectedType, final Object value) {
        // No value (e.g. the product is gone) is not passed on: listeners rely on the expected type.
        if (value == null) {
            return;
        }
        if (!expectedType.isInstance(value)) {
            listener.onFailure(key, index, String.format(Locale.US, "Unexpected value type %s, expected %s",
                    value.getClass().getSimpleName(), expectedType.getSimpleName()));
            return;
        }
        listener.onValueChange(key, index, value);
    }

    public static String defaultLogMsg(final int index, final String[] keys) {
        return String.format(Locale.US, "setUpKeyListeners [%d]: %s", index, Arrays.toString(keys));
    }
}
