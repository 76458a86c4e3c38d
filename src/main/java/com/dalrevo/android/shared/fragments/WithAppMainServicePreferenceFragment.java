/*
 * Base preference screen that tracks the hosting activity's main service and caches the unit
 * system chosen in preferences. On each resume, and on each local broadcast that the service was
 * bound or disconnected, it re-reads the service from the activity. When the service changes, the
 * new one is stored, the unit cache is cleared and the subclass hook onServiceConnectionChanged
 * runs; every registered listener is then told the result. Preference changes go through a final
 * handler that, in order, clears the unit cache and broadcasts when the unit system key changes,
 * refreshes summaries for keys in mDefaultSummaryPrefs, and finally hands the key to the subclass.
 * onAttach must run before the broadcast manager, context or unit getters are used.
 */
package com.dalrevo.android.shared.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceFragmentCompat;

import com.dalrevo.android.model.utils.unitsystem.UnitSystemManager;
import com.dalrevo.android.model.utils.unitsystem.providers.area.AreaUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.speed.SpeedUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.systems.UnitSystem;
import com.dalrevo.android.shared.activities.WithAppMainServiceActivity;
import com.dalrevo.android.shared.services.ApplicationMainService;
import com.dalrevo.android.shared.utils.prefs.BaseAppPrefs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class WithAppMainServicePreferenceFragment<T extends ApplicationMainService>
        extends PreferenceFragmentCompat
        implements
        SharedPreferences.OnSharedPreferenceChangeListener,
        AppMainServiceProvider<T>, UIThreadDispatcher {

    /**
     * Keys whose summaries updateAllPrefSummary refreshes and which, on change, get
     * updateCustomSummary followed by updateFieldCalled; being a set, a key added twice is handled
     * once.
     */
    protected final HashSet<String> mDefaultSummaryPrefs = new HashSet<>();
    /**
     * Shared by all instances and filled once, in the static block, with the bound and
     * disconnected actions.
     */
    private static final IntentFilter SUPER_INTENT_FILTER = new IntentFilter();
    private final List<AppMainServiceProvider.ServiceConnectionListener<T>> serviceConnectionListeners =
            new ArrayList<>();
    private final BroadcastReceiver superEventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not resumed are dropped; onResume calls
            // checkForService directly, so a missed event is caught up there.
            if (!isResumed()) {
                return;
            }
            String action = intent.getAction();
            if (action == null)
                return;
            switch (action) {
                case "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND":
                case "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_DISCONNECTED":
                    checkForService();
                    break;
                // Only the two actions in SUPER_INTENT_FILTER are expected, so any other action
                // fails with a RuntimeException.
                default:
                    throw new RuntimeException("Unhandled switch " + action);
            }
        }
    };
    /**
     * Lazy cache filled by the unit provider getters; null means the next getter rebuilds it from
     * preferences.
     */
    private UnitSystem unitSystem;
    private LocalBroadcastManager broadcastManager;

    public Context context;
    /**
     * Last service seen by checkForService, null while none is available; it is compared by
     * identity to decide whether onServiceConnectionChanged runs.
     */
    public T appMainService;

    @Override
    public T getAppMainService() {
        return appMainService;
    }

    static {
        SUPER_INTENT_FILTER.addAction("com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND");
        SUPER_INTENT_FILTER.addAction("com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_DISCONNECTED");
    }

    public void addListener(AppMainServiceProvider.ServiceConnectionListener<T> serviceConnectionListener) {
        serviceConnectionListeners.add(serviceConnectionListener);
    }

    public void removeListener(AppMainServiceProvider.ServiceConnectionListener<T> serviceConnectionListener) {
        serviceConnectionListeners.remove(serviceConnectionListener);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        broadcastManager = LocalBroadcastManager.getInstance(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The cache is cleared before the service check so that units reflect any preference
        // change made while paused.
        resetUnitProviders();
        checkForService();
        // Registered after the direct check, so the receiver only handles events from this point
        // on; onPause removes it, so it is active only between resume and pause.
        getBroadcastManager().registerReceiver(superEventReceiver, SUPER_INTENT_FILTER);
    }

    @Override
    public void onPause() {
        getBroadcastManager().unregisterReceiver(superEventReceiver);
        super.onPause();
    }

    protected LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * Takes the service from the hosting activity instead of binding to it. A detached fragment
     * has a null activity, which also fails the instanceof test and so throws.
     */
    private void checkForService() {
        FragmentActivity activity = getActivity();
        if (!(activity instanceof WithAppMainServiceActivity)) {
            throw new RuntimeException("Activity must implement WithAppMainServiceActivity");
        }

        ApplicationMainService service = ((WithAppMainServiceActivity) activity).getAppService();
        if (service != null) {
            onServiceConnected((T) service);
        } else {
            onServiceDisconnected();
        }
    }

    private void onServiceConnected(T service) {
        // onServiceConnectionChanged fires only when the held service changes, but listeners are
        // notified on every check, including repeats with the same service.
        if (appMainService != service) {
            appMainService = service;
            resetUnitProviders();
            onServiceConnectionChanged();
        }

        for (AppMainServiceProvider.ServiceConnectionListener<T> serviceConnectionListener : serviceConnectionListeners) {
            serviceConnectionListener.onServiceConnected(service);
        }
    }

    /**
     * Mirrors onServiceConnected: the hook runs only on a change from a held service to none,
     * while listeners are told of every disconnected check.
     */
    private void onServiceDisconnected() {
        if (appMainService != null) {
            appMainService = null;
            resetUnitProviders();
            onServiceConnectionChanged();
        }

        for (AppMainServiceProvider.ServiceConnectionListener<T> serviceConnectionListener : serviceConnectionListeners) {
            serviceConnectionListener.onServiceDisconnected();
        }
    }

    private void resetUnitProviders() {
        unitSystem = null;
    }

    /**
     * All three getters share one cached UnitSystem. After a reset, the first getter to run reads
     * the unit system type through a BaseAppPrefs built on the attached context, and the other
     * getters reuse that result.
     */
    public LengthUnitProvider getLengthUnitProvider() {
        if (unitSystem == null) {
            unitSystem = UnitSystemManager.getUnitSystem(new BaseAppPrefs(context).getUnitSystemType());
        }
        return unitSystem.getLengthUnitProvider();
    }

    public SpeedUnitProvider getSpeedUnitProvider() {
        if (unitSystem == null) {
            unitSystem = UnitSystemManager.getUnitSystem(new BaseAppPrefs(context).getUnitSystemType());
        }
        return unitSystem.getSpeedUnitProvider();
    }

    public AreaUnitProvider getAreaUnitProvider() {
        if (unitSystem == null) {
            unitSystem = UnitSystemManager.getUnitSystem(new BaseAppPrefs(context).getUnitSystemType());
        }
        return unitSystem.getAreaUnitProvider();
    }

    protected abstract void onServiceConnectionChanged();

    protected abstract void updateFieldCalled(String key);

    protected abstract void updateCustomSummary(String key);

    /**
     * The unit cache is cleared before subclasses see the key, so their handlers read the new
     * units; the local broadcast announces the change outside this fragment.
     */
    @Override
    public final void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("pref_unit_system_type_key".equals(key)) {
            resetUnitProviders();
            getBroadcastManager().sendBroadcast(new Intent("com.dalrevo.android.shared.utils.action.EVENT_PREF_UNIT_SYSTEM_UPDATED"));
        }

        if (mDefaultSummaryPrefs.contains(key)) {
            updateCustomSummary(key);
            updateFieldCalled(key);
        }

        onSharedPreferenceChanged(key);
    }

    public abstract void onSharedPreferenceChanged(String key);

    /**
     * Only summaries are refreshed here, and updateFieldCalled is not called.
     */
    protected void updateAllPrefSummary() {
        for (String key : mDefaultSummaryPrefs) {
            updateCustomSummary(key);
        }
    }

    @Override
    public void runOnUiThread(Runnable runnable) {
        // requireActivity throws IllegalStateException when the fragment is not attached.
        requireActivity().runOnUiThread(runnable);
    }

    /**
     * Returns "unknown" when the package lookup fails.
     */
    protected String getPackageVersionName() {
        String versionString = "unknown";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            versionString = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return versionString;
    }
}
