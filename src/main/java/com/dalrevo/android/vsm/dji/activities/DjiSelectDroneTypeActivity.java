/*
 * Drone selection start screen for the DJI build. It supplies the shared base with the service,
 * main activity, permission-failure activity, layout and version to use, and lists the permissions
 * to request. Once the SDK reports registration it goes straight to the main activity. In debug
 * builds it also shows a simulator start button.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.Manifest;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.dji.BuildConfig;
import com.dalrevo.android.vsm.dji.R;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DjiSelectDroneTypeActivity extends DjiSharedSelectDroneTypeActivity<DjiAppMainService> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Button btnSimutatorStart = findViewById(R.id.startSimulatorBT);
        if (btnSimutatorStart != null) {
            // The button is made visible only in debug builds; in other builds its visibility from
            // the layout is left as is.
            if (AppUtils.debug) {
                btnSimutatorStart.setVisibility(View.VISIBLE);
                btnSimutatorStart.setOnClickListener(view -> startSimulation());
            } // if
        } // if
    }

    @Override
    protected void onSdkRegistered() {
        startMainActivity();
    }

    @Nullable
    @Override
    public Class<? extends DjiAppMainService> getApplicationServiceClazz() {
        return DjiAppMainServiceImpl.class;
    }

    @Nullable
    @Override
    public Class<? extends Activity> getMainActivityClazz() {
        return DjiMainActivity.class;
    }

    @Nullable
    @Override
    public Class<? extends Activity> getPermissionCheckFailureActivityClazz() {
        return DjiPermissionCheckFailureActivity.class;
    }

    @Nullable
    @Override
    public String[] getRequiredPermissions() {
        // Starts from ten always-required permissions, copied into an ArrayList because the
        // fixed-size Arrays.asList() list cannot grow. Platform-dependent entries are then added:
        // READ_PHONE_STATE on API 30 and above, only with the Mapbox provider;
        // WRITE_EXTERNAL_STORAGE below API 29; READ_EXTERNAL_STORAGE below API 33. For example,
        // API 33 with Mapbox gives 11 entries, and API 28 with another provider gives 12.
        List<String> result = new ArrayList<>(Arrays.asList(
                Manifest.permission.VIBRATE,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_WIFI_STATE,
                Manifest.permission.BLUETOOTH,
                Manifest.permission.BLUETOOTH_ADMIN,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        ));

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final MapProviderType mapProvider = MapPrefs.getInstance(this).getMapProvider();
            if (mapProvider == MapProviderType.MAPBOX_MAP) {
                result.add(Manifest.permission.READ_PHONE_STATE);
            }
        }

        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            result.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            result.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        return result.toArray(new String[0]);
    }

    @Nullable
    @Override
    public String[] getOptionalPermissionsList() {
        // Both entries also appear in the required list.
        return new String[]{
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
        };
    }

    @NonNull
    @Override
    public String getAppVersion() {
        return BuildConfig.VERSION_NAME;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selectt_drone;
    }
}
