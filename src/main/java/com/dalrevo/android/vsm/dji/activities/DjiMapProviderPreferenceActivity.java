/*
 * Map provider preference screen from the shared base, bound to the DJI main service
 * implementation through getApplicationServiceClazz().
 */
package com.dalrevo.android.vsm.dji.activities;

import androidx.annotation.Nullable;

import com.dalrevo.android.vsm.activities.base.VsmMapProviderPreferenceActivity;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;

public class DjiMapProviderPreferenceActivity extends VsmMapProviderPreferenceActivity {

    @Nullable
    @Override
    public Class<?> getApplicationServiceClazz() {
        return DjiAppMainServiceImpl.class;
    }

}
