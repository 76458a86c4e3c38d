package com.dalrevo.android.vsm.dji.drone;

import android.content.Context;
import android.hardware.usb.UsbAccessory;
import android.hardware.usb.UsbManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

import timber.log.Timber;

/**
 * What every aircraft bridge shares: the context, the local broadcaster, one worker thread for the
 * bridge's work, and the USB accessory (remote controller) watch.
 */
public abstract class DroneBridgeBase {

    /**
     * One thread, so the bridge's tasks (connect, disconnect, init) run one at a time, in order.
     */
    protected static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    protected final LocalBroadcastManager lbm;
    /**
     * It calls the bridge's abstract accessory callbacks, always on the worker thread.
     */
    protected final UsbAccessoryManager usbAccessoryManager = new UsbAccessoryManager();

    private final Context context;

    protected DroneBridgeBase(final Context context) {
        this.context = context;
        this.lbm = LocalBroadcastManager.getInstance(context);
    }

    protected Context getContext() {
        return context;
    }

    /**
     * Called on the worker thread when a USB accessory shows up.
     */
    abstract void onUsbAccessoryConnectedSync(UsbAccessory accessory);

    /**
     * Called on the worker thread when the USB accessory seen before is gone.
     */
    abstract void onUsbAccessoryDisconnectedSync();

    /**
     * Tracks the attached USB accessory and reports a change to the bridge.
     */
    protected class UsbAccessoryManager {
        /**
         * Read and written only on the worker thread, so no lock is needed.
         */
        private UsbAccessory currentAccessory;

        /**
         * Looks at the attached accessories on the worker thread.
         */
        public void check() {
            // Returns at once; the check runs later, in order with the bridge's other tasks.
            WORKER.submit(this::checkSync);
        }

        private void checkSync() {
            final UsbManager usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
            final UsbAccessory[] accessories = usbManager != null ? usbManager.getAccessoryList() : null;
            // Only the first attached accessory is looked at; without the USB service the list
            // counts as empty.
            final UsbAccessory accessory = accessories != null && accessories.length > 0 ? accessories[0] : null;

            // A different accessory replacing the current one is reported as a new connect with no
            // disconnect first; the same one seen again reports nothing.
            if (accessory != null && !accessory.equals(currentAccessory)) {
                Timber.i("USB accessory connected: %s", accessory.getModel());
                currentAccessory = accessory;
                onUsbAccessoryConnectedSync(accessory);
            } else if (accessory == null && currentAccessory != null) {
                Timber.i("USB accessory disconnected");
                currentAccessory = null;
                onUsbAccessoryDisconnectedSync();
            }
        }
    }
}
