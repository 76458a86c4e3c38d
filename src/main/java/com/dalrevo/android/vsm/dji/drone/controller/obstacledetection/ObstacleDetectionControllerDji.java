/*
 * Connects one obstacle-data listener to a sensor source, rebuilt whenever the vehicle model
 * changes. On each change the old source is detached, and a new one is made from the connected
 * aircraft's flight assistant. The listener is stored here, so it can be set before any aircraft
 * connects and is handed to every later source. Both entry points are synchronized on this object,
 * so a listener change cannot interleave with a source rebuild.
 */
package com.dalrevo.android.vsm.dji.drone.controller.obstacledetection;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.vsm.dji.drone.controller.obstacledetection.data.ObstacleDetectionData;

import dji.sdk.base.BaseProduct;
import dji.sdk.flightcontroller.FlightAssistant;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.products.Aircraft;
import dji.sdk.sdkmanager.DJISDKManager;

import kotlin.jvm.functions.Function1;

import timber.log.Timber;

/**
 * Reads the obstacle sensors of the connected aircraft through its flight assistant. The sensor
 * source is made when an aircraft connects and dropped when it goes; the listener stays.
 */
public class ObstacleDetectionControllerDji implements ObstacleDetectionController {

    /**
     * Null whenever no vehicle model is present or the product offers no flight assistant.
     */
    private ObstacleDetectionSensorDataSource dataSource;
    private Function1<ObstacleDetectionData, Void> listener;

    public ObstacleDetectionControllerDji(VehicleModelContainer vehicleModelContainer) {
        // Registers for vehicle model changes; this controller is never unregistered in the shown
        // code.
        vehicleModelContainer.addVehicleModelChangeListener(this::onVehicleModelChange);
    }

    private synchronized void onVehicleModelChange(VehicleModel vehicleModel) {
        // The old source's listener is cleared before the source is dropped, so it cannot deliver
        // data after the vehicle changes.
        if (dataSource != null) {
            dataSource.setDataEventListener(null);
            dataSource = null;
        }
        // A null model leaves the source null; the stored listener is kept for the next
        // connection.
        if (vehicleModel == null) return;

        BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Anything other than an aircraft, including no product at all, ends up with no flight
        // controller and so no source.
        FlightController flightController = product instanceof Aircraft ? ((Aircraft) product).getFlightController() : null;
        FlightAssistant flightAssistant = flightController == null ? null : flightController.getFlightAssistant();
        if (flightAssistant == null) {
            Timber.i("The aircraft has no obstacle sensors.");
            return;
        }
        dataSource = new ObstacleDetectionSensorDataSourceV2(flightAssistant);
        // The new source starts with whatever listener is stored, which may be null.
        dataSource.setDataEventListener(listener);
    }

    @Override
    public synchronized void setDataEventListener(Function1<ObstacleDetectionData, Void> listener) {
        this.listener = listener;
        // With no source yet, the listener is only stored and gets attached when a source is
        // created.
        if (dataSource != null) {
            dataSource.setDataEventListener(listener);
        }
    }
}
