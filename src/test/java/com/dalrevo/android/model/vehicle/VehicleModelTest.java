/*
 * Exercises VehicleModel through a VehicleModelContainer whose listener records every event as
 * key=value, in order. Each test starts from a newly connected emulated copter with the
 * connect-time events cleared. The tests check three things: setters report only real changes, the
 * gimbal reports only the angles that moved, and MissionInfo suspends a running auto mission when
 * guided mode starts while still offering commands afterwards.
 */
package com.dalrevo.android.model.vehicle;

import static org.junit.Assert.assertEquals;

import com.dalrevo.android.model.mission.Figure;
import com.dalrevo.android.model.vehicle.type.DroneControlModeType;
import com.dalrevo.android.model.vehicle.type.IsCommandAvailable;
import com.dalrevo.android.model.vehicle.type.MissionStatusType;
import com.dalrevo.android.model.vehicle.type.VehicleType;
import com.dalrevo.android.model.vehicle.variables.MissionInfo;

import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class VehicleModelTest {
    private final List<String> events = new ArrayList<>();
    private VehicleModel model;

    @Before
    public void setUp() {
        VehicleModelContainer container = new VehicleModelContainer();
        // The listener is added before connect, so it also hears the connection; those events are
        // cleared below.
        container.addListener((key, value) -> events.add(key + "=" + value));
        model = container.connect(VehicleType.EMU_COPTER, "sn-1");
        // After this clear, only the events each test causes remain.
        events.clear();
    }

    @Test
    public void stationValuesAreReportedUnderTheirKeysOnlyWhenTheyChange() {
        model.setCommandAuto(false);
        model.setCommandAuto(false);
        model.setCommandAuto(true);
        model.setCommandClickAndGo(true);
        model.setFigure(Figure.U);
        model.setFigurePasses(null);

        // The repeated false adds no second event. Click-and-go is reported under COMMAND_GUIDED,
        // figure U appears as its number 2, and a null passes count is still reported, as null.
        assertEquals(List.of("COMMAND_AUTO=false", "COMMAND_AUTO=true", "COMMAND_GUIDED=true",
                "figure=2", "figure_number_of_cycles=null"), events);
    }

    @Test
    public void gimbalReportsOnlyTheAnglesThatChanged() {
        assertEquals(true, model.gimbalAttitude.setValues(-30, 0, 0));
        // The identical second call changes nothing, so it returns false and adds no event.
        assertEquals(false, model.gimbalAttitude.setValues(-30, 0, 0));

        // Only pitch differs from its starting value, so roll and yaw produce no events.
        assertEquals(List.of("ucs_gimbal_pitch=-30.0"), events);
    }

    @Test
    public void runningMissionIsSuspendedBeforeTheNextWaypointWhenGuidedModeStarts() {
        // The vehicle is flying, the mission is uploaded and started in auto mode, and waypoint 4
        // is reached. In that state hold is offered.
        model.vehicleState.setFlying(true);
        model.missionInfo.missionUploaded(null, null);
        model.missionInfo.autoModeStarted();
        model.missionInfo.setReachedWpIndex(4);
        assertEquals(IsCommandAvailable.YES, MissionInfo.isHoldAvailable(DroneControlModeType.AUTO_MISSION,
                model.missionInfo.getMissionStatus(), model.missionInfo.getGuidedMissionStatus()));

        model.missionInfo.switchGuidedMode(null);

        assertEquals(MissionStatusType.SUSPENDED, model.missionInfo.getMissionStatus());
        // The suspension point is the waypoint after the last one reached: reached 4, so suspended
        // before 5.
        assertEquals(Integer.valueOf(5), model.missionInfo.getSuspendedBeforeWpIndex());
        // Once suspended, another guided command and continuing the mission are both offered.
        assertEquals(IsCommandAvailable.YES, MissionInfo.isGuidedModeAvailable(model,
                model.missionInfo.getDroneControlModeType(), model.missionInfo.getMissionStatus(),
                model.missionInfo.getGuidedMissionStatus()));
        assertEquals(IsCommandAvailable.YES, MissionInfo.isContinueAvailable(
                model.missionInfo.getDroneControlModeType(), model.missionInfo.getMissionStatus()));
    }
}
