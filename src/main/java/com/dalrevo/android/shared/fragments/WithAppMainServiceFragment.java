/*
 * Base fragment that mirrors the ApplicationMainService held by its host activity and caches a
 * unit system built from saved preferences. From onStart to onStop it listens on a
 * LocalBroadcastManager for three actions. Bind and disconnect events re-read the activity's
 * service and call onServiceConnectionChanged when the reference changes; a unit system event
 * drops the cached UnitSystem so the next provider getter rebuilds it. onAttach must run before
 * onStart, since it sets the context and broadcast manager, and the host must be a
 * WithAppMainServiceActivity or checkForService throws.
 */
package com.dalrevo.android.shared.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.utils.unitsystem.UnitSystemManager;
import com.dalrevo.android.model.utils.unitsystem.UnitSystemType;
import com.dalrevo.android.model.utils.unitsystem.providers.area.AreaUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.speed.SpeedUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.temperature.TemperatureUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.systems.UnitSystem;
import com.dalrevo.android.shared.activities.WithAppMainServiceActivity;
import com.dalrevo.android.shared.services.ApplicationMainService;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;
import com.dalrevo.common.Preconditions;

public abstract class WithAppMainServiceFragment<T extends ApplicationMainService> extends Fragment implements UIThreadDispatcher {

    // These are handled by a local broadcaster.
    public static final String ACTION_EVENT_MAIN_SERVICE_BOUND = "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND";
    public static final String ACTION_EVENT_MAIN_SERVICE_DISCONNECTED = "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_DISCONNECTED";
    public static final String ACTION_EVENT_PREF_UNIT_SYSTEM_UPDATED = "com.dalrevo.android.shared.utils.action.EVENT_PREF_UNIT_SYSTEM_UPDATED";


    /**
     * Static, so one filter is shared by every instance; the static block fills it once with the
     * three actions.
     */
    private static final IntentFilter SUPER_INTENT_FILTER = new IntentFilter();


    static {
        SUPER_INTENT_FILTER.addAction(ACTION_EVENT_MAIN_SERVICE_BOUND);
        SUPER_INTENT_FILTER.addAction(ACTION_EVENT_MAIN_SERVICE_DISCONNECTED);
        SUPER_INTENT_FILTER.addAction(ACTION_EVENT_PREF_UNIT_SYSTEM_UPDATED);
    }

    /**
     * Null until checkForService finds a service on the activity; only checkForService changes it.
     */
    public T appMainService;

    private final BroadcastReceiver superEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctx, Intent intent) {
            // The receiver is registered from onStart to onStop; a paused but started fragment
            // still takes the events, since onStart does not run again when it resumes.
            if (!getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED)) {
                // Do nothing if this fragment is not active
                return;
            }

            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case ACTION_EVENT_MAIN_SERVICE_BOUND:
                case ACTION_EVENT_MAIN_SERVICE_DISCONNECTED:
                    checkForService();
                    break;
                case ACTION_EVENT_PREF_UNIT_SYSTEM_UPDATED:
                    resetUnitProviders();
                    break;
                default:
                    // The filter admits only the three actions above, so reaching this means the
                    // filter and the switch disagree.
                    throw new RuntimeException("Unhandled switch " + action);
            }
        }
    };

    /**
     * Returns the held service and fails through Preconditions.checkNotNull when none is held,
     * e.g. before onStart or after a disconnect event.
     */
    protected T requireMainService() throws IllegalStateException {
        return Preconditions.checkNotNull(appMainService, () ->
                "The main application service isn't connected.");
    }

    /**
     * Set in onAttach; while it is still null, the length, speed and area getters return null.
     */
    public Context context;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onStart() {
        // Refreshing the state before registering makes up for broadcasts missed while stopped;
        // super.onStart runs last.
        resetUnitProviders();
        checkForService();

        getBroadcastManager().registerReceiver(superEventReceiver, SUPER_INTENT_FILTER);

        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pairs with the registration in onStart, so the receiver is never registered twice.
        getBroadcastManager().unregisterReceiver(superEventReceiver);
    }

    private LocalBroadcastManager broadcastManager;

    /**
     * Null until onAttach has run.
     */
    protected LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * Called when the held service changes: between no service and a service, or one instance
     * replacing another.
     */
    protected abstract void onServiceConnectionChanged();

    /**
     * Compares references only: null to service A, or A to B, sets the field and calls back; A to
     * A does nothing; A to null clears it and calls back. The unchecked cast relies on the
     * activity supplying a T.
     */
    @SuppressWarnings("unchecked")
    private void checkForService() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof WithAppMainServiceActivity)) {
            throw new RuntimeException("Activity must implement WithAppMainServiceActivity");
        }
        ApplicationMainService as = ((WithAppMainServiceActivity) activity).getAppService();

        if (as != null) {
            if (appMainService != as) {
                appMainService = (T)as;
                onServiceConnectionChanged();
            }
        }
        else {
            if (appMainService != null) {
                appMainService = null;
                onServiceConnectionChanged();
            }
        }
    }

    /**
     * Built lazily by the provider getters and shared by all four; resetUnitProviders clears it so
     * the next getter reads the unit system type again from BaseAppPrefs.
     */
    private UnitSystem unitSystem;

    private void resetUnitProviders() {
        unitSystem = null;
    }

    /**
     * Builds the cached unit system from saved preferences on first use after a reset, and returns
     * null before the fragment is attached.
     */
    public LengthUnitProvider getLengthUnitProvider() {
        if (unitSystem == null) {
            if(context == null){
                return null;
            }
            BaseAppPrefs appPrefs = new BaseAppPrefs(context);
            UnitSystemType unitSystemType = appPrefs.getUnitSystemType();
            unitSystem = UnitSystemManager.getUnitSystem(unitSystemType);
        }
        return unitSystem.getLengthUnitProvider();
    }

    public SpeedUnitProvider getSpeedUnitProvider() {
        if (unitSystem == null) {
            if(context == null){
                return null;
            }
            BaseAppPrefs appPrefs = new BaseAppPrefs(context);
            UnitSystemType unitSystemType = appPrefs.getUnitSystemType();
            unitSystem = UnitSystemManager.getUnitSystem(unitSystemType);
        }
        return unitSystem.getSpeedUnitProvider();
    }

    public AreaUnitProvider getAreaUnitProvider() {
        if (unitSystem == null) {
            if(context == null){
                return null;
            }
            BaseAppPrefs appPrefs = new BaseAppPrefs(context);
            UnitSystemType unitSystemType = appPrefs.getUnitSystemType();
            unitSystem = UnitSystemManager.getUnitSystem(unitSystemType);
        }
        return unitSystem.getAreaUnitProvider();
    }

    /**
     * Shares the cached unit system with the other getters, building it from the saved preferences
     * when it has been cleared.
     */
    public TemperatureUnitProvider getTemperatureUnitProvider() {
        if (unitSystem == null) {
            BaseAppPrefs appPrefs = new BaseAppPrefs(context);
            UnitSystemType unitSystemType = appPrefs.getUnitSystemType();
            unitSystem = UnitSystemManager.getUnitSystem(unitSystemType);
        }
        return unitSystem.getTemperatureUnitProvider();
    }

    @Override
    public void runOnUiThread(Runnable action) {
        // May be called off the UI thread while the fragment is detached, so getActivity() may be null.
        Activity activity = getActivity();
        // Detached callers get nothing: the action is dropped, not queued.
        if (activity != null) {
            activity.runOnUiThread(action);
        }
    }
}
