package com.dalrevo.android.vsm.dji.drone.controller;

import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus;
import com.dalrevo.android.vsm.dji.drone.model.NetworkServiceSettings;
import com.dalrevo.android.vsm.dji.service.BaseStationInfo;
import com.dalrevo.android.vsm.dji.utils.prefs.RtkSourceType;

import dji.sdk.basestation.BaseStation;

import java8.util.concurrent.CompletableFuture;

/**
 * The aircraft's RTK: whether the aircraft has it and it is on, where its corrections come from (a
 * base station or a network service), the link to them, the base stations around, and PPK.
 */
public interface RTKController {

    /**
     * Where the base station of the connected product comes from.
     */
    interface DjiBaseStationSource {
        /**
         * Told when the base station of the product appears, changes or goes.
         */
        interface OnBaseStationChangeListener {
            /**
             * baseStation is null when it is gone.
             */
            void onChange(BaseStation baseStation);
        }

        BaseStation getBaseStation();

        void addBaseStationChangeListener(OnBaseStationChangeListener listener);

        void removeBaseStationChangeListener(OnBaseStationChangeListener listener);
    }

    interface RtkAvailabilityListener {
        void onChange(boolean isRtkAvailable);
    }

    interface RtkEnableListener {
        void onChange(boolean isRtkEnabled);
    }

    interface RtkStatusListener {
        void onChange(RtkConnectionStatus rtkStatus);
    }

    interface RtkSourceListener {
        void onChange(RtkSourceType rtkSourceType);
    }

    interface AvailableSourceTypesListener {
        void onChange(RtkSourceType[] availableSourceTypes);
    }

    interface SearchingStateListener {
        void onChange(boolean isSearching);
    }

    interface BaseStationSearchAvailableListener {
        void onChange(boolean isSearchAvailable);
    }

    interface BaseStationListListener {
        /**
         * baseStationInfos may be null when none was found.
         */
        void onChange(BaseStationInfo[] baseStationInfos);
    }

    interface ConnectedBaseStationInfoListener {
        /**
         * baseStationInfo is null when no base station is linked.
         */
        void onChange(BaseStationInfo baseStationInfo);
    }

    interface ConnectionErrorDescListener {
        /**
         * errorDescription is null when the link has no error.
         */
        void onChange(String errorDescription);
    }

    interface BaseStationPairingStatusCallback {
        void onResult(boolean success, String errorDescription);
    }

    interface PpkAvailabilityListener {
        void onChange(boolean isPpkAvailable);
    }

    /**
     * Starts watching the aircraft's RTK; called when the aircraft connects.
     */
    void InitRTK();

    /**
     * Stops watching; called when the aircraft goes.
     */
    void DisposeRTK();

    /**
     * True only while RTK has been set up on an aircraft that supports it.
     */
    boolean isRtkAvailable();

    void addRtkAvailabilityListener(RtkAvailabilityListener listener);

    void removeRtkAvailabilityListener(RtkAvailabilityListener listener);

    boolean isRtkEnabled();

    /**
     * Completes when the aircraft has taken the setting, or with its error.
     */
    CompletableFuture<Void> enableRtk(boolean enabled);

    void addRtkEnableListener(RtkEnableListener listener);

    void removeRtkEnableListener(RtkEnableListener listener);

    RtkConnectionStatus getStatus();

    void addRtkStatusListener(RtkStatusListener listener);

    void removeRtkStatusListener(RtkStatusListener listener);

    RtkSourceType getRtkSourceType();

    /**
     * Takes effect only once the aircraft accepts it; the caller is given no result.
     */
    void setRtkSourceType(RtkSourceType type);

    void addRtkSourceListeners(RtkSourceListener listener);

    void removeRtkSourceListeners(RtkSourceListener listener);

    /**
     * Empty when RTK is not available.
     */
    RtkSourceType[] getAvailableSourceTypes();

    void addAvailableSourceTypeListener(AvailableSourceTypesListener listener);

    void removeAvailableSourceTypeListener(AvailableSourceTypesListener listener);

    boolean isNetworkServiceConnected();

    /**
     * Settings for the custom network service source; they do not start the service.
     */
    void setCustomNetworkServiceSettings(NetworkServiceSettings settings);

    boolean isBaseStationSearchAvailable();

    void addBaseStationSearchAvailableListener(BaseStationSearchAvailableListener listener);

    void removeBaseStationSearchAvailableListener(BaseStationSearchAvailableListener listener);

    /**
     * Tells whether a base station scan is running, as reported by the aircraft.
     */
    boolean isSearchingForBaseStations();

    /**
     * Results arrive through BaseStationListListener and SearchingStateListener, not from this
     * call.
     */
    void startSearchingForBaseStations();

    void addSearchingStateListener(SearchingStateListener listener);

    void removeSearchingStateListener(SearchingStateListener listener);

    BaseStationInfo[] getDetectedBaseStations();

    void addBaseStationListListener(BaseStationListListener listener);

    void removeBaseStationListListener(BaseStationListListener listener);

    /**
     * baseStationId is the id of a BaseStationInfo from the detected list.
     */
    void connectToD2RtkBaseStation(long baseStationId);

    boolean isPairingAvailable();

    /**
     * The callback gets success and, on failure, the error description; on success the description
     * is null.
     */
    void startBaseStationPairing(BaseStationPairingStatusCallback pairingStatusCallback);

    void stopBaseStationPairing();

    boolean isBaseStationConnected();

    BaseStationInfo getConnectedBaseStationInfo();

    void addConnectedBaseStationInfoListener(ConnectedBaseStationInfoListener listener);

    void removeConnectedBaseStationInfoListener(ConnectedBaseStationInfoListener listener);

    /**
     * Null when the link has no error.
     */
    String getConnectionErrorDescription();

    void addConnectionErrorDescListener(ConnectionErrorDescListener listener);

    void removeConnectionErrorDescListener(ConnectionErrorDescListener listener);

    /**
     * Completes with the current answer; false when no RTK is there.
     */
    CompletableFuture<Boolean> isPpkAvailable();

    void addPpkAvailabilityListener(PpkAvailabilityListener listener);

    void removePpkAvailabilityListener(PpkAvailabilityListener listener);

    /**
     * Completes with false when no RTK is there, or with the aircraft's error.
     */
    CompletableFuture<Boolean> isPpkModeEnabled();

    /**
     * Completes exceptionally when no RTK is there or the aircraft refuses.
     */
    CompletableFuture<Void> setPpkModeEnabledAsync(boolean value);
}
