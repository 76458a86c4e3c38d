/*
 * Main screen for the DJI build, extending the shared main activity with an accessory-actions
 * fragment, a full-screen notification fragment, an optional debug widget and tracking of the last
 * UCS connection time. onResume() refreshes the debug widget, records the connection time and
 * decides whether to show the notification. It then registers a receiver for connection-change
 * broadcasts, which onPause() unregisters. The connection time is also refreshed whenever the
 * service binding changes. djiPrefs, created in onCreate(), stores both the timestamp and the
 * notification decision.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.dji.R;
import com.dalrevo.android.vsm.dji.fragments.AccessoryActionsFragment;
import com.dalrevo.android.vsm.dji.fragments.CoolUgcsNotificationFragment;
import com.dalrevo.android.vsm.dji.fragments.debug.NotificationsDebugFragment;
import com.dalrevo.android.vsm.dji.fragments.debug.PayloadDebugFragment;
import com.dalrevo.android.vsm.dji.fragments.debug.VideoDebugFragment;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;
import com.dalrevo.android.vsm.dji.utils.DebugWidgetType;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiPrefs;

import java.util.Objects;

public class DjiMainActivity extends DjiSharedMainActivity<DjiAppMainService> implements CoolUgcsNotificationFragment.WithCoolUgcsNotificationFragmentActivity {
    /**
     * Static and filled once in the static block; it matches only the connection-change action
     * that eventReceiver handles.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.connector.vsm.VsmToUcsConnector.UCS_CONNECTION_CHANGE");
    }

    private DjiPrefs djiPrefs;

    /**
     * Notification fragment currently placed in the full-screen container, or null;
     * removeCoolUgcsNotificationIfNeeded() can only remove the instance held here.
     */
    private CoolUgcsNotificationFragment coolUgcsNotificationFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment existingFragment = fragmentManager.findFragmentById(R.id.accssory_actions_fragment_container);
        // After recreation the fragment manager restores the previous fragment, so adding only
        // into an empty container avoids a duplicate.
        if (existingFragment == null) {
            final AccessoryActionsFragment fragment = new AccessoryActionsFragment();
            fragmentManager.beginTransaction().add(R.id.accssory_actions_fragment_container, fragment).commit();
        }
        final RelativeLayout layout = findViewById(R.id.main_layout_container);
        LayoutInflater inflater = (LayoutInflater) getApplicationContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Objects.requireNonNull(inflater);
        // Inflated with attachToRoot false and then added at index getChildCount(), which makes it
        // the last child, drawn after the layout's earlier children.
        layout.addView(inflater.inflate(R.layout.view_alert_fragment_container,
                layout, false), layout.getChildCount());
        djiPrefs = new DjiPrefs(getApplicationContext());
    }

    @Override
    public void onResume() {
        super.onResume();
        setupDebugWidget();
        updateUcsConnection();
        showCoolUgcsNotificationFragmentIfNeeded();
        // Registered after the state refresh and paired with the unregister in onPause(), so
        // broadcasts are handled only between resume and pause.
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
    }

    @Override
    protected void onPause() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onServiceConnectionChanged() {
        super.onServiceConnectionChanged();
        updateUcsConnection();
    }

    @Nullable
    @Override
    public Class<? extends DjiAppMainService> getApplicationServiceClazz() {
        return DjiAppMainServiceImpl.class;
    }

    @Nullable
    @Override
    public Class<?> getSettingsActivityClazz() {
        return DjiSettingsActivity.class;
    }

    /**
     * Re-reads the connection state when the connection-change broadcast arrives; intents without
     * an action are ignored.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action == null) {
                return; // not interested
            } // if
            // User updated connection state.
            if ("com.dalrevo.android.connector.vsm.VsmToUcsConnector.UCS_CONNECTION_CHANGE".equals(action)) {
                updateUcsConnection();
            } // if
        }
    };

    /**
     * Stamps the last-connection time only while the service is bound and reports at least one
     * connected app; otherwise the stored time is left unchanged. Called from onResume(), from
     * service connection changes and from the broadcast receiver.
     */
    private void updateUcsConnection() {
        if (appMainService == null) {
            return;
        } // if
        if (appMainService.getUcsConnector().hasConnectedApps()) {
            djiPrefs.setLastUgcsConnectionNow();
        } // if
    }

    /**
     * When the preference says not to show the notification, any fragment this activity holds is
     * removed. Otherwise a fragment already in the full-screen container, for example one restored
     * after rotation, is reused rather than replaced. The cast assumes that container holds
     * nothing else.
     */
    private void showCoolUgcsNotificationFragmentIfNeeded() {
        if (!djiPrefs.showCoolUgcsNotificationFragment()) {
            removeCoolUgcsNotificationIfNeeded();
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final Fragment existingFragment = fragmentManager.findFragmentById(R.id.full_screen_fragment_container);
        if (existingFragment == null) {
            coolUgcsNotificationFragment = new CoolUgcsNotificationFragment();
            fragmentManager.beginTransaction().replace(R.id.full_screen_fragment_container,
                    coolUgcsNotificationFragment).commit();
        } else {
            coolUgcsNotificationFragment = (CoolUgcsNotificationFragment)existingFragment;
        }
    }

    @Override
    public void removeCoolUgcsNotificationIfNeeded() {
        final FragmentManager fragmentManager = getSupportFragmentManager();

        if (coolUgcsNotificationFragment != null) {
            fragmentManager.beginTransaction().remove(coolUgcsNotificationFragment).commit();
            coolUgcsNotificationFragment = null;
        }
    }

    /**
     * Does nothing when the layout has no debug container or publicDebug is off; in the latter
     * case any fragment already there stays. Otherwise NONE removes the current widget. VIDEO,
     * PAYLOAD and NOTIFICATIONS each add their fragment to an empty container, replace a fragment
     * of another class, or keep one of the same class. For example, switching from VIDEO to
     * PAYLOAD replaces the VideoDebugFragment with a new PayloadDebugFragment. Any other type
     * changes nothing.
     */
    private void setupDebugWidget() {
        final View debugWidget = findViewById(R.id.video_debug_fragment_container);
        // Debug widget is not available. Skipping, sorry.
        if (debugWidget == null) {
            return;
        }

        // Show widget only in publicDebug mode.
        if (!com.dalrevo.android.model.utils.AppUtils.publicDebug) {
            return;
        }

        final FragmentManager fragmentManager = getSupportFragmentManager();
        final DebugWidgetType debugWidgetType = appPrefs.getDebugWidgetType();
        final Fragment existingDebugWidgetFragment = fragmentManager.findFragmentById(R.id.video_debug_fragment_container);

        if (debugWidgetType == DebugWidgetType.NONE) {
            if (existingDebugWidgetFragment != null) {
                fragmentManager.beginTransaction().remove(existingDebugWidgetFragment).commit();
            }
            return;
        }

        if (debugWidgetType == DebugWidgetType.VIDEO) {
            if (existingDebugWidgetFragment == null) {
                final VideoDebugFragment fragment = new VideoDebugFragment();
                fragmentManager.beginTransaction().add(R.id.video_debug_fragment_container, fragment).commit();
            } else {
                // There is a fragment on the screen. Is it the one we need?
                if (!(existingDebugWidgetFragment instanceof VideoDebugFragment)) {
                    final VideoDebugFragment newFragment = new VideoDebugFragment();
                    fragmentManager.beginTransaction().replace(R.id.video_debug_fragment_container, newFragment).commit();
                }
            }
            return;
        }

        if (debugWidgetType == DebugWidgetType.PAYLOAD) {
            if (existingDebugWidgetFragment == null) {
                final PayloadDebugFragment fragment = new PayloadDebugFragment();
                fragmentManager.beginTransaction().add(R.id.video_debug_fragment_container, fragment).commit();
            } else {
                // There is a fragment on the screen. Is it the one we need?
                if (!(existingDebugWidgetFragment instanceof PayloadDebugFragment)) {
                    final PayloadDebugFragment newFragment = new PayloadDebugFragment();
                    fragmentManager.beginTransaction().replace(R.id.video_debug_fragment_container, newFragment).commit();
                }
            }
            return;
        }

        if (debugWidgetType == DebugWidgetType.NOTIFICATIONS) {
            if (existingDebugWidgetFragment == null) {
                final NotificationsDebugFragment fragment = new NotificationsDebugFragment();
                fragmentManager.beginTransaction().add(R.id.video_debug_fragment_container, fragment).commit();
            } else {
                // There is a fragment on the screen. Is it the one we need?
                if (!(existingDebugWidgetFragment instanceof NotificationsDebugFragment)) {
                    final NotificationsDebugFragment newFragment = new NotificationsDebugFragment();
                    fragmentManager.beginTransaction().replace(R.id.video_debug_fragment_container, newFragment).commit();
                }
            }
        }
    }
}
