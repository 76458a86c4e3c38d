/*
 * Keeps a single value fragment in an activity container that matches the type of the selected
 * payload's value. subscribe attaches this listener to the storage of the service's payload
 * controller and shows the current fragment, and every storage callback re-runs
 * displayValueFragment. getFragmentForValue decides whether to keep, replace or remove the
 * fragment. The fragment transaction and the currentFragment and currentType fields are then
 * applied on the main looper.
 */
package com.dalrevo.android.vsm.dji.fragments.payload;

import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.vsm.dji.activities.common.BaseActivityVsm;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadStateStorage;
import com.dalrevo.android.vsm.dji.gpr.protocol.ucs.PayloadValue;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;

import java.util.Objects;

public class PayloadValueFragmentManager<SERVICE extends DjiVsmAppMainService> implements PayloadStateStorage.IPayloadStateUpdateListener {
    final BaseActivityVsm<SERVICE> activity;
    final int containerId;

    PayloadStateStorage storage;

    Fragment currentFragment;

    Byte currentType;

    public PayloadValueFragmentManager(BaseActivityVsm<SERVICE> activity, int containerId) {
        this.activity = activity;
        this.containerId = containerId;
    }

    public void subscribe() {
        // Removes the listener from any storage held before, so repeated subscribe calls do not
        // register it twice there.
        unsubscribe();
        DjiVsmAppMainService service = activity.getAppService();
        if (service != null) {
            PayloadController controller = service.getPayloadController();
            if (controller != null) {
                storage = controller.getState();
                storage.addListener(this);
            }
        }
        displayValueFragment();
    }

    public void unsubscribe() {
        if (storage != null) {
            storage.removeListener(this);
        }
    }

    @Override
    public void notifyItemChanged(int index, PayloadStateStorage.PayloadState payloadState) {
        displayValueFragment();
    }

    @Override
    public void notifyItemInserted(int index, PayloadStateStorage.PayloadState payloadState) {
        displayValueFragment();
    }

    /**
     * Returns null to keep the current fragment, a pair with a null fragment to remove it, or a
     * pair with a fragment to show.
     */
    private Pair<Byte, ? extends Fragment> getFragmentForValue() {
        if (storage == null) {
            return null;
        }

        PayloadStateStorage.PayloadState payloadState = storage.getSelectedPayloadState();
        if (payloadState == null) {
            // With no payload selected, the null fragment makes displayValueFragment remove
            // whatever is shown.
            return new Pair<>(null, null);
        }

        PayloadValue payloadValue = payloadState.getValue();
        if (payloadValue == null) {
            // A selected payload with no value yet keeps the current fragment.
            return null;
        }

        if (Objects.equals(payloadValue.type, currentType)) {
            // A matching type returns the current fragment, which displayValueFragment treats as
            // no change. Example: with currentType 1, a new double value does nothing, while a
            // switch to type 2 creates a new PayloadValueNumericFragment.
            return new Pair<>(payloadValue.type, currentFragment);
        }

        switch (payloadValue.type) {
            case 1: // double
            case 2: // int
                return new Pair<>(payloadValue.type, new PayloadValueNumericFragment());

        }
        // Unsupported types leave the current fragment in place.
        return null;
    }

    public void displayValueFragment() {
        Pair<Byte, ? extends Fragment> newFragmentPair = getFragmentForValue();
        // The identity check filters out no-change results before anything is posted.
        if (newFragmentPair != null && newFragmentPair.second != currentFragment) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    FragmentManager manager = activity.getSupportFragmentManager();
                    // Removal only happens when something is shown; a remove request with nothing
                    // displayed does nothing.
                    if (newFragmentPair.second == null && currentFragment != null) {
                        manager.beginTransaction().remove(currentFragment).commit();
                        currentFragment = null;
                        currentType = null;
                    } else if (newFragmentPair.second != null) {
                        manager.beginTransaction().replace(containerId, newFragmentPair.second).commit();
                        currentFragment = newFragmentPair.second;
                        currentType = newFragmentPair.first;
                    }
                }
            });
        }
    }
}
