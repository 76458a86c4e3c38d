/*
 * Plugs the DJI main service implementation into the generic streamer provider preference screen;
 * the type parameter ties the returned class to DjiAppMainService.
 */
package com.dalrevo.android.vsm.dji.activities;

import androidx.annotation.Nullable;

import com.dalrevo.android.mstreamer.activities.MstreamerProviderPreferenceActivity;
import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;

public class DjiMstreamerProviderPreferenceActivity extends MstreamerProviderPreferenceActivity<DjiAppMainService> {

    @Nullable
    @Override
    public Class<? extends DjiAppMainService> getApplicationServiceClazz() {
        return DjiAppMainServiceImpl.class;
    }
}
