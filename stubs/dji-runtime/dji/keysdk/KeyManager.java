// Run-time stand-in for the DJI SDK's dji.keysdk.KeyManager: an in-memory store of key values
// with listeners, set handlers and action handlers. The stand-in aircraft (standin.dji) pushes
// values and registers the handlers; tests reset it with standInReset().
package dji.keysdk;

import dji.common.error.DJIError;
import dji.keysdk.callback.ActionCallback;
import dji.keysdk.callback.GetCallback;
import dji.keysdk.callback.KeyListener;
import dji.keysdk.callback.SetCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class KeyManager {

    /** Handles setValue of a key: returns null on success or the error to report. */
    public interface SetHandler {
        DJIError set(Object value);
    }

    /** Handles performAction of a key: returns null on success or the error to report. */
    public interface ActionHandler {
        DJIError perform(Object... arguments);
    }

    private static final KeyManager INSTANCE = new KeyManager();

    private final Map<DJIKey, Object> values = new ConcurrentHashMap<>();
    private final Map<DJIKey, List<KeyListener>> listeners = new ConcurrentHashMap<>();
    private final Map<DJIKey, SetHandler> setHandlers = new ConcurrentHashMap<>();
    private final Map<DJIKey, ActionHandler> actionHandlers = new ConcurrentHashMap<>();

    private KeyManager() {
    }

    public static KeyManager getInstance() {
        return INSTANCE;
    }

    public Object getValue(DJIKey key) {
        return values.get(key);
    }

    public void getValue(DJIKey key, GetCallback callback) {
        final Object value = values.get(key);
        if (value == null) {
            callback.onFailure(DJIError.COMMON_DISCONNECTED);
        } else {
            callback.onSuccess(value);
        }
    }

    /** Without a set handler for the key the value is stored (and pushed) as given. */
    public void setValue(DJIKey key, Object value, SetCallback callback) {
        final SetHandler handler = setHandlers.get(key);
        final DJIError error = handler == null ? null : handler.set(value);
        if (error == null && handler == null) {
            standInPush(key, value);
        }
        // The callback runs on the caller's thread before setValue returns, unlike the SDK, which
        // answers only once the aircraft replies.
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        }
    }

    /** Without an action handler for the key the action is not supported. */
    public void performAction(DJIKey key, ActionCallback callback, Object... arguments) {
        final ActionHandler handler = actionHandlers.get(key);
        final DJIError error = handler == null ? DJIError.COMMON_UNSUPPORTED : handler.perform(arguments);
        if (callback != null) {
            if (error == null) {
                callback.onSuccess();
            } else {
                callback.onFailure(error);
            }
        }
    }

    public void addListener(DJIKey key, KeyListener listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    public void removeListener(KeyListener listener) {
        for (List<KeyListener> list : listeners.values()) {
            list.remove(listener);
        }
    }

    public boolean isKeySupported(DJIKey key) {
        return values.containsKey(key) || setHandlers.containsKey(key) || actionHandlers.containsKey(key);
    }

    // ---- stand-in hooks (not SDK members) ----

    /** Stores the value (null removes it) and tells the key's listeners when it changed. */
    public void standInPush(DJIKey key, Object value) {
        final Object old = value == null ? values.remove(key) : values.put(key, value);
        if (old == null ? value == null : old.equals(value)) {
            return;
        }
        final List<KeyListener> keyListeners = listeners.get(key);
        if (keyListeners != null) {
            for (KeyListener listener : new ArrayList<>(keyListeners)) {
                listener.onValueChange(old, value);
            }
        }
    }

    public void standInOnSet(DJIKey key, SetHandler handler) {
        setHandlers.put(key, handler);
    }

    public void standInOnAction(DJIKey key, ActionHandler handler) {
        actionHandlers.put(key, handler);
    }

    /** Number of listeners on the key, so a test can tell what the program watches. */
    public int standInListenerCount(DJIKey key) {
        final List<KeyListener> keyListeners = listeners.get(key);
        return keyListeners == null ? 0 : keyListeners.size();
    }

    public void standInReset() {
        values.clear();
        listeners.clear();
        setHandlers.clear();
        actionHandlers.clear();
    }
}
