/*
 * Base class for activities bound to a VsmAppMainService. It adds null-guarded access to the
 * vehicle model and also acts as the connection-info provider, reading remote addresses from the
 * bound service through ConnectionInfoUtils.
 */
package com.dalrevo.android.vsm.activities.base;

import android.os.Bundle;

import com.dalrevo.android.maps.activities.MapProviderPreferenceActivity;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.shared.activities.WithAppMainServiceActivity;
import com.dalrevo.android.vsm.services.VsmAppMainService;
import com.dalrevo.android.vsm.utils.ConnectionInfoUtils;

import java.net.InetSocketAddress;
import java.util.List;

/** Base class for activities which bind to a {@link VsmAppMainService} service.
 */
public abstract class WithVsmAppMainServiceActivity<T extends VsmAppMainService> extends WithAppMainServiceActivity<T> implements MapProviderPreferenceActivity.ConnectionInfoProvider {
    @Override
    public void onCreate(Bundle savedRelaunchInstance) {
        super.onCreate(savedRelaunchInstance);
    }

    /**
     * Returns null while no service is bound; once appMainService is set, it reads the model
     * through the service's vehicle model container.
     */
    public VehicleModel getVehicleModel()
    {
        if (null == appMainService)
            return null;
        return appMainService.getVehicleModelContainer().getVehicleModel();
    }

    /**
     * Passes the inherited appMainService field as it is, which can be null before the service
     * connects.
     */
    @Override
    public List<InetSocketAddress> getRemoteAddresses() {
        return ConnectionInfoUtils.getRemoteAddresses(appMainService);
    }
}
