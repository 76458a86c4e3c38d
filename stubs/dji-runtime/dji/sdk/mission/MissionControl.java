// Run-time stand-in for the DJI SDK's dji.sdk.mission.MissionControl: hands out the stand-in
// waypoint mission operator, and the waypoint V2 operator while the product is a model that flies
// V2 missions (Matrice 300 RTK).
package dji.sdk.mission;

import dji.common.product.Model;
import dji.sdk.base.BaseProduct;
import dji.sdk.mission.activetrack.ActiveTrackOperator;
import dji.sdk.mission.waypoint.WaypointMissionOperator;
import dji.sdk.mission.waypoint.WaypointV2MissionOperator;
import dji.sdk.sdkmanager.DJISDKManager;
import standin.dji.StandInWaypointV2Operator;

public class MissionControl {
    private static MissionControl instance;

    private final WaypointMissionOperator waypointMissionOperator = new WaypointMissionOperator();
    private final WaypointV2MissionOperator waypointV2MissionOperator = new StandInWaypointV2Operator();
    private final ActiveTrackOperator activeTrackOperator = new ActiveTrackOperator();

    private MissionControl() {
    }

    public static synchronized MissionControl getInstance() {
        if (instance == null) {
            instance = new MissionControl();
        }
        return instance;
    }

    public WaypointMissionOperator getWaypointMissionOperator() {
        return waypointMissionOperator;
    }

    public WaypointV2MissionOperator getWaypointMissionV2Operator() {
        final BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product != null && product.getModel() == Model.MATRICE_300_RTK ? waypointV2MissionOperator : null;
    }

    public ActiveTrackOperator getActiveTrackOperator() {
        return activeTrackOperator;
    }

    /**
     * Not an SDK member: this drops the singleton, so the next getInstance() builds fresh
     * operators with no listeners and no loaded mission.
     */
    public static synchronized void standInReset() {
        instance = null;
    }
}
