package com.dalrevo.android.shared.activities;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.shared.services.ApplicationMainService;
import com.dalrevo.android.shared.services.ApplicationMainServiceBinder;

import timber.log.Timber;

/**
 * Base of the activities that work with the application main service. The service named by
 * {@link #getApplicationServiceClazz()} is bound (and created if needed) for the activity's
 * lifetime. {@link #appMainService} is null until the connection arrives and again after the
 * service disconnects; each change is reported to {@link #onServiceConnectionChanged()} and
 * broadcast locally so the activity's fragments can pick the service up.
 */
public abstract class WithAppMainServiceActivity<T extends ApplicationMainService> extends AppCompatActivity {

    public static final String ACTION_EVENT_MAIN_SERVICE_BOUND = "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_BOUND";
    public static final String ACTION_EVENT_MAIN_SERVICE_DISCONNECTED = "com.dalrevo.android.shared.utils.action.EVENT_MAIN_SERVICE_DISCONNECTED";

    /**
     * Null before the connection, after a disconnect, and after onDestroy.
     */
    protected T appMainService;

    private LocalBroadcastManager broadcastManager;
    /**
     * True only when bindService succeeded. Unbinding a connection that was never bound throws
     * IllegalArgumentException.
     */
    private boolean serviceBound = false;

    private final ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        @SuppressWarnings("unchecked")
        public void onServiceConnected(ComponentName name, IBinder binder) {
            Timber.i("(%s) onServiceConnected, name = %s", WithAppMainServiceActivity.this.getClass().getSimpleName(), name);
            // The service must hand out an ApplicationMainServiceBinder holding a service of type T.
            appMainService = (T) ((ApplicationMainServiceBinder) binder).getService();
            onServiceConnectionChanged();
            // The activity reacts before its fragments get the broadcast.
            getBroadcastManager().sendBroadcast(new Intent(ACTION_EVENT_MAIN_SERVICE_BOUND));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Timber.i("(%s) onServiceDisconnected, name = %s", WithAppMainServiceActivity.this.getClass().getSimpleName(), name);
            // A disconnect does not end the binding. Android reconnects when the service comes
            // back, and serviceBound stays true so onDestroy still unbinds.
            appMainService = null;
            onServiceConnectionChanged();
            getBroadcastManager().sendBroadcast(new Intent(ACTION_EVENT_MAIN_SERVICE_DISCONNECTED));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before binding, because the connection callbacks use it.
        broadcastManager = LocalBroadcastManager.getInstance(this);

        final Intent serviceIntent = new Intent(this, getApplicationServiceClazz());
        serviceBound = bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        if (!serviceBound) {
            Timber.e("(%s) can't bind %s", getClass().getSimpleName(), getApplicationServiceClazz().getSimpleName());
        }
    }

    @Override
    protected void onDestroy() {
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
        }
        // unbindService does not call onServiceDisconnected, so the field is cleared here.
        appMainService = null;
        super.onDestroy();
    }

    /**
     * The bound service, or null while it is not connected.
     */
    public T getAppService() {
        return appMainService;
    }

    protected LocalBroadcastManager getBroadcastManager() {
        return broadcastManager;
    }

    /**
     * Called on the main thread when the service connects or disconnects; read
     * {@link #appMainService} to tell which.
     */
    protected abstract void onServiceConnectionChanged();

    /**
     * Must name T or a subclass, since the connected service is cast to T.
     */
    public abstract Class<? extends T> getApplicationServiceClazz();
}
