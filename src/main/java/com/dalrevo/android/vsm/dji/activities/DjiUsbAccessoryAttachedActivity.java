/*
 * DJI version of the USB-attach activity: it binds to DjiAppMainServiceImpl and opens
 * DjiSelectDroneTypeActivity when the service allows a launch.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.app.Activity;

import com.dalrevo.android.vsm.dji.service.DjiAppMainService;
import com.dalrevo.android.vsm.dji.service.DjiAppMainServiceImpl;

public class DjiUsbAccessoryAttachedActivity extends DjiSharedUsbAccessoryAttachedActivity<DjiAppMainService> {

    @Override
    public Class<? extends DjiAppMainService> getApplicationServiceClazz(){
        return DjiAppMainServiceImpl.class;
    }

    @Override
    public Class<? extends Activity> getLaunchActivityClazz() {
        return DjiSelectDroneTypeActivity.class;
    }
}
