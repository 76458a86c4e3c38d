// Run-time stand-in for the DJI SDK's dji.sdk.sdkmanager.DJISDKManager. Registration is the SDK's
// licence check and stays in force: registerApp always answers with a registration error. Behind
// that gate, tests and tries hand a stand-in aircraft (standin.dji) to the callback the program
// registered.
package dji.sdk.sdkmanager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import dji.common.error.DJIError;
import dji.common.error.DJISDKError;
import dji.keysdk.KeyManager;
import dji.sdk.base.BaseComponent;
import dji.sdk.base.BaseProduct;

public class DJISDKManager {
    public static final String USB_ACCESSORY_ATTACHED = "dji.sdk.sdkmanager.DJISDKManager.USB_ACCESSORY_ATTACHED";

    private static final String API_KEY_META_DATA = "com.dji.sdk.API_KEY";

    private static DJISDKManager instance;

    private volatile SDKManagerCallback callback;
    private volatile BaseProduct product;
    private volatile boolean connecting;
    private LiveStreamManager liveStreamManager;
    private BaseProduct liveStreamProduct;

    public interface SDKManagerCallback {
        void onRegister(DJIError error);

        void onProductDisconnect();

        void onProductConnect(BaseProduct product);

        void onProductChanged(BaseProduct product);

        void onComponentChange(BaseProduct.ComponentKey key, BaseComponent oldComponent, BaseComponent newComponent);

        void onInitProcess(DJISDKInitEvent event, int totalProcess);

        void onDatabaseDownloadProgress(long current, long total);
    }

    private DJISDKManager() {
    }

    public static synchronized DJISDKManager getInstance() {
        if (instance == null) {
            instance = new DJISDKManager();
        }
        return instance;
    }

    /**
     * The licence check: no key passes it here. An application without a key gets EMPTY_APP_KEY,
     * one with a key INVALID_APP_KEY.
     */
    public void registerApp(Context context, SDKManagerCallback callback) {
        this.callback = callback;
        // The answer comes at once, on the caller's thread, whereas the SDK answers later, after
        // its own check.
        callback.onRegister(hasApiKey(context) ? DJISDKError.INVALID_APP_KEY : DJISDKError.EMPTY_APP_KEY);
    }

    public boolean hasSDKRegistered() {
        return false;
    }

    /**
     * The flag is ignored: callbacks here run on whatever thread calls them, whereas the SDK can
     * move them to the UI thread.
     */
    public void setCallbackRunInUIThread(boolean enable) {
    }

    public String getSDKVersion() {
        return "4.16.4 (run-time stand-in)";
    }

    public KeyManager getKeyManager() {
        return KeyManager.getInstance();
    }

    public BaseProduct getProduct() {
        return product;
    }

    /** Null while no product is connected. */
    public LiveStreamManager getLiveStreamManager() {
        final BaseProduct current = product;
        if (current == null) {
            return null;
        }
        if (liveStreamManager == null || liveStreamProduct != current) {
            liveStreamManager = new LiveStreamManager();
            liveStreamProduct = current;
        }
        return liveStreamManager;
    }

    public boolean startConnectionToProduct() {
        connecting = true;
        return true;
    }

    public void stopConnectionToProduct() {
        connecting = false;
    }

    public void destroy() {
        connecting = false;
    }

    private static boolean hasApiKey(Context context) {
        try {
            final ApplicationInfo info = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            final Bundle metaData = info.metaData;
            final String key = metaData == null ? null : metaData.getString(API_KEY_META_DATA);
            return key != null && !key.isEmpty();
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    // ---- stand-in hooks (not SDK members) ----

    /** The callback the program handed to registerApp, or null before that. */
    public SDKManagerCallback standInCallback() {
        return callback;
    }

    public boolean standInIsConnecting() {
        return connecting;
    }

    /** Sets the product getProduct() returns (null: none); the callbacks are the caller's to call. */
    public void standInSetProduct(BaseProduct product) {
        this.product = product;
    }

    public static synchronized void standInReset() {
        instance = null;
    }
}
