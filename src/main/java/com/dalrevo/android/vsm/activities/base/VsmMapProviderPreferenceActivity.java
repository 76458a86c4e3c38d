/*
 * Base settings activity for choosing a map provider that binds to the application service while
 * it is in use. The service class comes from the subclass. onCreate builds the Intent and the
 * ServiceConnection, onResume binds with them, and onDestroy unbinds. The connection callbacks set
 * or clear appMainService, and getRemoteAddresses reads that field to answer the connection-info
 * provider role this activity plays for itself.
 */
package com.dalrevo.android.vsm.activities.base;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.shared.services.ApplicationMainServiceBinder;
import com.dalrevo.android.vsm.services.VsmAppMainService;
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils;

import java.net.InetSocketAddress;
import java.util.List;

import timber.log.Timber;

public abstract class VsmMapProviderPreferenceActivity extends MapProviderPreferenceActivity
        implements MapProviderPreferenceActivity.ConnectionInfoProvider {
    protected VsmAppMainService appMainService;

    private ServiceConnection sConn;
    private Intent sIntent;

    @Override
    public void onCreate(Bundle savedRelaunchInstance) {
        super.onCreate(savedRelaunchInstance);
        sIntent = new Intent(this, getApplicationServiceClazz());
        // The anonymous connection passes its callbacks to the activity's public methods, which a
        // subclass can override.
        sConn = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                VsmMapProviderPreferenceActivity.this.onServiceConnected(name, binder);
            }
            @Override
            public void onServiceDisconnected(ComponentName name) {
                VsmMapProviderPreferenceActivity.this.onServiceDisconnected(name);
            }
        };
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Binding happens on every resume, and BIND_AUTO_CREATE starts the service if it is not
        // already running.
        bindService(sIntent, sConn, BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        // Unbinds before calling super.onDestroy, using the same connection object that was passed
        // to bindService.
        unbindService(sConn);
        super.onDestroy();
    }

    /**
     * Two casts here: the binder must be an ApplicationMainServiceBinder, and the service it
     * returns must be a VsmAppMainService, otherwise a ClassCastException is thrown.
     */
    public void onServiceConnected(ComponentName name, IBinder bindedService) {
        Timber.i("(%s) onServiceConnected, name = %s", this.getClass().getSimpleName(), name);
        appMainService = (VsmAppMainService) ((ApplicationMainServiceBinder)bindedService).getService();
    }
    public void onServiceDisconnected(ComponentName name) {
        Timber.i("(%s) onServiceDisconnected, name = %s", this.getClass().getSimpleName(), name);
        appMainService = null;
    }
    public VsmAppMainService getAppService() {
        return appMainService;
    }

    /**
     * appMainService is null until onServiceConnected runs and again after a disconnect, so
     * ConnectionInfoUtils may receive null here.
     */
    @Override
    public List<InetSocketAddress> getRemoteAddresses() {
        return ConnectionInfoUtils.getRemoteAddresses(appMainService);
    }

    public abstract Class<?> getApplicationServiceClazz();

    @Override
    public ConnectionInfoProvider getConnectionInfoProvider() {
        return this;
    }
}
