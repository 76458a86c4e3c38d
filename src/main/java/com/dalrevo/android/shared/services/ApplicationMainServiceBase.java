/*
 * Base Android service that ties the application's file logging to the service lifecycle. onCreate
 * builds the binder, starts file logging through the application and records the creation time.
 * onDestroy closes that logging and notifies the application before the framework teardown. Every
 * bind receives the same binder. isInitialized and initMe are left to subclasses.
 */
package com.dalrevo.android.shared.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalrevo.android.shared.app.WithMainServiceApp;

import timber.log.Timber;

/**
 * Base main service of the application
 */
public abstract class ApplicationMainServiceBase extends Service implements ApplicationMainService {

    /**
     * Created once in onCreate and returned by every onBind call, so all bound clients share one
     * instance.
     */
    private ApplicationMainServiceBinder binder;
    private WithMainServiceApp app;

    /**
     * timestamp
     */
    private long creationTimeStamp = 0;


    @Override
    public void onCreate() {
        super.onCreate();

        binder = new ApplicationMainServiceBinder(ApplicationMainServiceBase.this);

        // The cast throws ClassCastException if the Application class does not implement
        // WithMainServiceApp.
        app = (WithMainServiceApp) getApplication();
        app.createFileStartLogging(getApplicationContext());
        creationTimeStamp = System.currentTimeMillis();
        Timber.i("---> onCreate (%s), creationTimeStamp=%d",
                ApplicationMainServiceBase.this.getClass().getSimpleName(),
                creationTimeStamp);
    }

    @Override
    public void onDestroy() {
        Timber.i("---> onDestroy (%s), creationTimeStamp=%d",
                ApplicationMainServiceBase.this.getClass().getSimpleName(),
                creationTimeStamp);
        // Undoes the logging started in onCreate, then hands shutdown to the application before
        // super.onDestroy runs.
        app.closeLogFile();
        app.onDestroyMe();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Timber.d("onBind, action = %s", intent.getAction());

        return binder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Timber.d("onUnbind, action = %s", intent.getAction());

        return super.onUnbind(intent);
    }

    @Override
    public long getServiceCreationTimeStamp() {
        // Remains 0 until onCreate has run.
        return creationTimeStamp;
    }
}
