package com.dalrevo.android.vsm.dji.utils;

import java.util.Arrays;
import java.util.Locale;

import dji.common.error.DJIError;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;

/**
 * A group of DJI SDK keys watched together. For each key the listener gets the current value once
 * and then every change (an unknown, null value is not passed on); a value of another type than
 * the expected one is reported as a failure. Subclasses build the keys of their component in {@link #create(String)}.
 */
public abstract class DjiSdkKeyGroup {

    public interface Listener {
        void onValueChange(String key, Object newValue);

        void onFailure(String key, String msg);
    }

    /**
     * keys, expectedTypes, djiKeys and keyListeners share one index: entry i of each belongs to
     * keys[i].
     */
    private final String[] keys;
    private final Class<?>[] expectedTypes;
    private final Listener listener;
    /**
     * Filled lazily by getDjiKey. An entry that create returned null for stays null and is tried
     * again on the next use.
     */
    private final DJIKey[] djiKeys;
    private final KeyListener[] keyListeners;
    /**
     * Set only between setUpKeyListeners and tearDownKeyListeners; teardown removes the listeners
     * from this same manager.
     */
    private KeyManager keyManager;

    /**
     * keys and expectedTypes are parallel arrays: the type at index i belongs to the key at index i.
     */
    public DjiSdkKeyGroup(final String[] keys, final Class<?>[] expectedTypes, final Listener listener) {
        // Checked up front because setUpKeyListeners reads both arrays with the same index. A
        // shorter expectedTypes would otherwise fail later with an index error.
        if (keys.length != expectedTypes.length) {
            throw new IllegalArgumentException("Each key needs an expected type.");
        }
        this.keys = keys;
        this.expectedTypes = expectedTypes;
        this.listener = listener;
        this.djiKeys = new DJIKey[keys.length];
        this.keyListeners = new KeyListener[keys.length];
    }

    /**
     * May return null; setUpKeyListeners then reports that key through onFailure and skips it.
     */
    public abstract DJIKey create(String key);

    /**
     * The key object of a key of this group, built on first use; null for a key not in the group.
     */
    public DJIKey findKey(final String key) {
        // Linear search with equals. With duplicate keys the first match wins, and a null key
        // matches nothing.
        for (int i = 0; i < keys.length; i++) {
            if (keys[i].equals(key)) {
                return getDjiKey(i);
            }
        }
        return null;
    }

    private DJIKey getDjiKey(final int i) {
        if (djiKeys[i] == null) {
            djiKeys[i] = create(keys[i]);
        }
        return djiKeys[i];
    }

    /**
     * Listens to every key of the group and asks for its current value. Call
     * {@link #tearDownKeyListeners()} before setting up again.
     */
    public void setUpKeyListeners(final KeyManager keyManager) {
        // Kept so that tearDownKeyListeners removes the listeners from the manager they were added
        // to.
        this.keyManager = keyManager;
        for (int i = 0; i < keys.length; i++) {
            // Copied to locals so the lambda and the callback capture this key's values rather
            // than the loop variable.
            final String key = keys[i];
            final Class<?> expectedType = expectedTypes[i];
            final DJIKey djiKey = getDjiKey(i);
            if (djiKey == null) {
                listener.onFailure(key, "The key can't be created.");
                continue;
            }
            // The instance is stored so teardown can remove exactly this listener.
            keyListeners[i] = (oldValue, newValue) -> deliver(key, expectedType, newValue);
            keyManager.addListener(djiKey, keyListeners[i]);
            // The current value is requested after the listener is added, so a change between the
            // two still arrives; both paths go through deliver.
            keyManager.getValue(djiKey, new GetCallback() {
                @Override
                public void onSuccess(Object value) {
                    deliver(key, expectedType, value);
                }

                @Override
                public void onFailure(DJIError djiError) {
                    // A null error is still reported, as "unknown error", rather than dropped.
                    listener.onFailure(key, djiError == null ? "unknown error" : djiError.getDescription());
                }
            });
        }
    }

    public void tearDownKeyListeners() {
        // Without a setUp there is nothing to remove, and a second teardown does nothing.
        if (keyManager == null) {
            return;
        }
        for (int i = 0; i < keyListeners.length; i++) {
            if (keyListeners[i] != null) {
                keyManager.removeListener(keyListeners[i]);
                // Cleared so that a key skipped at the next setUp holds no old listener.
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
        // Expected types must be boxed classes such as Float.class, because isInstance on a
        // primitive class like float.class is always false.
        if (!expectedType.isInstance(value)) {
            listener.onFailure(key, String.format(Locale.US, "Unexpected value type %s, expected %s",
                    value.getClass().getSimpleName(), expectedType.getSimpleName()));
            return;
        }
        listener.onValueChange(key, value);
    }

    /**
     * Example: keys {"A", "B"} give "setUpKeyListeners: [A, B]".
     */
    public static String defaultLogMsg(final String[] keys) {
        return "setUpKeyListeners: " + Arrays.toString(keys);
    }

    public static String defaultErrorMsg(final String key, final String msg) {
        return String.format(Locale.US, "Key %s failed: %s", key, msg);
    }

    /**
     * Example: ("Voltage", 1, "timeout") gives "Key Voltage[1] failed: timeout". Locale.US keeps
     * the index in ASCII digits.
     */
    public static String defaultErrorMsg(final String key, final int idx, final String msg) {
        return String.format(Locale.US, "Key %s[%d] failed: %s", key, idx, msg);
    }
}
