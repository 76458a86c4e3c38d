/*
 * Hands the DJI completion result of a mission upload back to
 * AbstractDroneMissionController.finishMissionUpload. With it goes the state captured when the
 * upload began: error and success callbacks, uploading context, mission, aircraft and vehicle
 * model. All fields are final, so the callback carries a fixed snapshot of that state.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import com.dalrevo.android.domain.VehicleMission;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.vsm.abstraction.mission.MissionUploadingContext;
import com.dalrevo.common.auxiliary.RunnableWithArg;

import dji.common.error.DJIError;
import dji.common.util.CommonCallbacks;
import dji.sdk.products.Aircraft;

public final class MissionUploadCompletionCallback implements CommonCallbacks.CompletionCallback {
    public final AbstractDroneMissionController controller;
    public final RunnableWithArg onError;
    public final MissionUploadingContext uploadingContext;
    public final VehicleMission vehicleMission;
    public final Aircraft aircraft;
    public final VehicleModel vehicleModel;
    public final RunnableWithArg onSuccess;

    public MissionUploadCompletionCallback(AbstractDroneMissionController controller, RunnableWithArg onError, MissionUploadingContext uploadingContext, VehicleMission vehicleMission, Aircraft aircraft, VehicleModel vehicleModel, RunnableWithArg onSuccess) {
        this.controller = controller;
        this.onError = onError;
        this.uploadingContext = uploadingContext;
        this.vehicleMission = vehicleMission;
        this.aircraft = aircraft;
        this.vehicleModel = vehicleModel;
        this.onSuccess = onSuccess;
    }

    /**
     * Every result, with or without an error, is forwarded unchanged; choosing between onError and
     * onSuccess is left to finishMissionUpload.
     */
    @Override
    public final void onResult(DJIError error) {
        controller.finishMissionUpload(onError, uploadingContext, vehicleMission, aircraft, vehicleModel, onSuccess, error);
    }
}
