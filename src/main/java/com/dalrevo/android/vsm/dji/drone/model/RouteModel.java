/*
 * Bundle of autopilot settings, mission and actions that MissionLogger serialises to JSON; the two
 * Object fields are serialised by Gson according to their runtime types.
 */
package com.dalrevo.android.vsm.dji.drone.model;

public class RouteModel {
    public final AutopilotModel autopilotModel;
    public final Object mission;
    public final Object actions;

    public RouteModel(AutopilotModel autopilotModel, Object mission, Object actions) {
        this.autopilotModel = autopilotModel;
        this.mission = mission;
        this.actions = actions;
    }
}
