/*
 * Short-lived activity for USB accessory attachment: once the app service connects, it asks the
 * service whether to open the launch activity, optionally starts it, and finishes.
 */
package com.dalrevo.android.vsm.dji.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dalrevo.android.shared.activities.WithAppMainServiceActivity;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;

import timber.log.Timber;

public abstract class DjiSharedUsbAccessoryAttachedActivity<SERVICE extends DjiVsmAppMainService> extends WithAppMainServiceActivity<SERVICE> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("%s -> onCreate", getClass().getSimpleName());
    }

    @Override
    protected void onServiceConnectionChanged() {
        // Null until the service is bound, so nothing happens, and the activity stays open, before
        // the connection.
        DjiVsmAppMainService appService = getAppService();
        if (appService!=null){
            Timber.i("onServiceConnectionChanged : CONNECTED to %d", appService.getServiceCreationTimeStamp());

            // The service decides whether a launch is needed; finish runs in both cases, so this
            // activity never stays on screen after connecting.
            if (appService.onUsbAccessoryAttachedActivityLaunch()){
                startActivity(new Intent(this, getLaunchActivityClazz()));
            }
            finish();
        }
    }

    public abstract Class<? extends Activity> getLaunchActivityClazz();
}
