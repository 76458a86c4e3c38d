// Run-time stand-in for the DJI SDK's dji.sdk.flightcontroller.RTK: the RTK module of a stand-in
// aircraft whose model has one. No base station or network service is in reach here, so the
// module gets no corrections: while enabled, both antennas track the aircraft's satellites and
// give a single-point fix at the aircraft's position, its spread growing as satellites get few.
// It reports through KeyManager (the RTK keys) when the aircraft connects and each time it moves.
package dji.sdk.flightcontroller;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.flightcontroller.PositioningSolution;
import dji.common.flightcontroller.RTKState;
import dji.common.flightcontroller.ReceiverInfo;
import dji.common.flightcontroller.rtk.LocationStandardDeviation;
import dji.common.flightcontroller.rtk.RTKBaseStationInformation;
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource;
import dji.common.flightcontroller.rtk.ReferenceStationSource;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;

import java.util.EnumSet;
import java.util.Set;

public class RTK {
    /** The models the SDK gives an RTK module. */
    private static final Set<Model> MODELS_WITH_RTK = EnumSet.of(Model.PHANTOM_4_RTK, Model.MATRICE_210_RTK,
            Model.MATRICE_210_RTK_V2, Model.MATRICE_300_RTK);
    /** Horizontal spread of a single-point fix with one satellite, in metres (it shrinks by the root of their number). */
    private static final float SINGLE_POINT_SPREAD = 6f;

    public interface RTKBaseStationListCallback {
        void onUpdate(RTKBaseStationInformation[] baseStations);
    }

    public interface RTKConnectionStateWithBaseStationReferenceSourceCallback {
        void onUpdate(RTKConnectionStateWithBaseStationReferenceSource state, RTKBaseStationInformation baseStation);
    }

    private final FlightController flightController;
    private volatile boolean enabled = true;
    private volatile boolean ppkModeEnabled;

    RTK(FlightController flightController) {
        this.flightController = flightController;
        flightController.standInFollowFlight(this::standInPushState);
    }

    public void getRtkEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        callback.onSuccess(enabled);
    }

    /**
     * The callback runs on the caller's thread before this returns, unlike the SDK, which answers
     * once the aircraft has replied.
     */
    public void setRtkEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        this.enabled = enabled;
        standInPushState();
        callback.onResult(null);
    }

    public void getPPKModeEnabled(CommonCallbacks.CompletionCallbackWith<Boolean> callback) {
        callback.onSuccess(ppkModeEnabled);
    }

    public void setPPKModeEnabled(boolean enabled, CommonCallbacks.CompletionCallback callback) {
        ppkModeEnabled = enabled;
        callback.onResult(null);
    }

    /** Tells the source at once: none is chosen (no base station or network service is in reach). */
    public void addReferenceStationSourceCallback(ReferenceStationSource.Callback callback) {
        callback.onReferenceStationSourceUpdate(ReferenceStationSource.NONE);
    }

    /** No base station is in reach: the list stays empty and is never reported. */
    public void setRtkBaseStationListCallback(RTKBaseStationListCallback callback) {
    }

    /** No base station is in reach: the link to one never changes state. */
    public void setRtkConnectionStateWithBaseStationCallback(RTKConnectionStateWithBaseStationReferenceSourceCallback callback) {
    }

    // ---- stand-in hooks (not SDK members) ----

    /** An RTK module for the flight controller where the SDK gives the model one, else null. */
    public static RTK standInFor(Model model, FlightController flightController) {
        return MODELS_WITH_RTK.contains(model) ? new RTK(flightController) : null;
    }

    /** Pushes the module's values (the flight controller runs it when the aircraft connects and at each move). */
    public void standInPushState() {
        final FlightControllerState state = flightController.getState();
        final LocationCoordinate3D aircraft = state.getAircraftLocation();
        final LocationCoordinate2D position = new LocationCoordinate2D(aircraft.getLatitude(), aircraft.getLongitude());
        final int satellites = enabled ? state.getSatelliteCount() : 0;
        final float spread = satellites == 0 ? 0f : SINGLE_POINT_SPREAD / (float) Math.sqrt(satellites);
        push(FlightControllerKey.RTK_ENABLED, enabled);
        push(FlightControllerKey.IS_RTK_CONNECTED, false);
        push(FlightControllerKey.RTK_STATE, new RTKState.Builder()
                .positioningSolution(satellites == 0 ? PositioningSolution.NONE : PositioningSolution.SINGLE_POINT)
                .isRTKBeingUsed(false)
                .msReceiver1GPSInfo(ReceiverInfo.createInstance(true, satellites))
                .msReceiver2GPSInfo(ReceiverInfo.createInstance(true, satellites))
                .mobileStationStandardDeviation(new LocationStandardDeviation(spread, spread, 1.5f * spread))
                .msFusionLocation(position)
                .msAntenna1Altitude(state.getTakeoffLocationAltitude() + aircraft.getAltitude())
                .build());
        push(FlightControllerKey.IS_RTK_FUSION_DATA_USABLE, false);
        push(FlightControllerKey.RTK_FUSION_MOBILE_LOCATION, position);
    }

    private static void push(String paramKey, Object value) {
        KeyManager.getInstance().standInPush(FlightControllerKey.createRTKKey(paramKey), value);
    }
}
