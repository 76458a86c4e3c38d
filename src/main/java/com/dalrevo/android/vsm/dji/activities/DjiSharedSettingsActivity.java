/*
 * Base settings screen that puts a settings fragment and a notification fragment into fixed
 * containers, reusing any fragments the fragment manager already holds. Subclasses choose the
 * settings fragment through newSettingsFragment.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.dalrevo.android.shared.ui.notification.NotificationFragment;
import com.dalrevo.android.vsm.dji.activities.common.BaseActivityVsm;
import com.dalrevo.android.vsm.dji.fragments.settings.SettingsFragment;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;

import timber.log.Timber;

public abstract class DjiSharedSettingsActivity<SERVICE extends DjiVsmAppMainService> extends BaseActivityVsm<SERVICE> implements SettingsFragment.WithSettingsFragmentActivity{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("SettingsActivityVsm -> onCreate");

        setContentView(R.layout.activity_settings);

        FragmentManager fm = getSupportFragmentManager();
        // After the activity is recreated, the fragment manager restores the earlier fragment, so
        // a new one is added only when the container is empty; otherwise fragments would pile up.
        Fragment fragment = fm.findFragmentById(R.id.settings_fragment_container);
        if (fragment == null) {
            fragment = newSettingsFragment();
            fm.beginTransaction().add(R.id.settings_fragment_container, fragment).commit();
        }

        // The same reuse applies to the notification fragment, and either way the inherited
        // notificationFragment field points to the instance in the container.
        fragment = fm.findFragmentById(R.id.notification_fragment_container);

        if (fragment == null) {
            notificationFragment = new NotificationFragment();
            fm.beginTransaction().add(R.id.notification_fragment_container, notificationFragment).commit();
        } else {
            notificationFragment = (NotificationFragment) fragment;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The settings screen takes no action when the drone connection changes.
     */
    @Override
    protected void onDroneConnectionChanged() {

    }

    protected abstract Fragment newSettingsFragment();
}
