/*
 * Holds the RTK state of the connected aircraft and fans each change out to its own listener set.
 * InitRTK first disposes any earlier session. Only when the product is an aircraft whose flight
 * controller supports RTK does it store the RTK component and hook the SDK callbacks, the GPS
 * update broadcast, the base station source and the network service state. DisposeRTK unhooks
 * these and resets the state to its defaults. The rtk field marks the session: commands read it
 * once into a local and do nothing, or fail, while it is null. Setters notify only on a real
 * change, and the availability notices go out together at the end of both init and dispose.
 */
package com.dalrevo.android.vsm.dji.drone.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;
import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus;
import com.dalrevo.android.vsm.dji.drone.model.NetworkServiceSettings;
import com.dalrevo.android.vsm.dji.facade.DJIErrorKt;
import com.dalrevo.android.vsm.dji.service.BaseStationInfo;
import com.dalrevo.android.vsm.dji.service.BaseStationState;
import com.dalrevo.android.vsm.dji.utils.prefs.RtkSourceType;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import dji.common.error.DJIError;
import dji.common.flightcontroller.rtk.NetworkServiceChannelState;
import dji.common.flightcontroller.rtk.NetworkServiceState;
import dji.common.flightcontroller.rtk.RTKBaseStationInformation;
import dji.common.flightcontroller.rtk.RTKConnectionStateWithBaseStationReferenceSource;
import dji.common.flightcontroller.rtk.ReferenceStationSource;
import dji.common.remotecontroller.PairingDevice;
import dji.common.util.CommonCallbacks;
import dji.sdk.base.BaseProduct;
import dji.sdk.basestation.BaseStation;
import dji.sdk.flightcontroller.FlightController;
import dji.sdk.flightcontroller.RTK;
import dji.sdk.network.RTKNetworkServiceProvider;
import dji.sdk.products.Aircraft;
import dji.sdk.remotecontroller.RemoteController;
import dji.sdk.sdkmanager.DJISDKManager;

import java8.util.concurrent.CompletableFuture;

import timber.log.Timber;

/**
 * The RTK of the connected aircraft through the SDK's RTK component: enabling, the source of the
 * corrections (a D-RTK 2 base station or a custom network service), the base station search, link
 * and pairing, and PPK. The link status comes from the vehicle model, which the RTK update callback
 * fills.
 */
public class RTKControllerDjiImpl implements RTKController {

    /**
     * getAvailableSourceTypes hands out a clone, so a caller writing into the result does not
     * change this array.
     */
    private static final RtkSourceType[] SOURCE_TYPES = {RtkSourceType.BASE_STATION, RtkSourceType.CUSTOM_NETWORK_SERVICE};

    private final LocalBroadcastManager lbm;
    private final VehicleModelContainer vehicleModelContainer;
    private final DjiBaseStationSource baseStationSource;

    /**
     * Copy-on-write sets let listeners be added or removed while a notification loop iterates a
     * snapshot; adding the same listener twice has no effect.
     */
    private final Set<RtkAvailabilityListener> rtkAvailabilityListeners = new CopyOnWriteArraySet<>();
    private final Set<RtkEnableListener> rtkEnableListeners = new CopyOnWriteArraySet<>();
    private final Set<RtkStatusListener> rtkStatusListeners = new CopyOnWriteArraySet<>();
    private final Set<RtkSourceListener> rtkSourceListeners = new CopyOnWriteArraySet<>();
    private final Set<AvailableSourceTypesListener> availableSourceTypesListeners = new CopyOnWriteArraySet<>();
    private final Set<BaseStationSearchAvailableListener> searchAvailableListeners = new CopyOnWriteArraySet<>();
    private final Set<SearchingStateListener> searchingStateListeners = new CopyOnWriteArraySet<>();
    private final Set<BaseStationListListener> baseStationListListeners = new CopyOnWriteArraySet<>();
    private final Set<ConnectedBaseStationInfoListener> connectedBaseStationInfoListeners = new CopyOnWriteArraySet<>();
    private final Set<ConnectionErrorDescListener> connectionErrorDescListeners = new CopyOnWriteArraySet<>();
    private final Set<PpkAvailabilityListener> ppkAvailabilityListeners = new CopyOnWriteArraySet<>();

    /**
     * These fields are written from callbacks and read by getters on other threads. Volatile makes
     * each write visible without locking.
     */
    private volatile RTK rtk = null;
    private volatile boolean isRtkEnabled = false;
    private volatile RtkConnectionStatus status = RtkConnectionStatus.NOT_CONNECTED;
    private volatile RtkSourceType rtkSourceType = RtkSourceType.NONE;
    private volatile boolean isSearching = false;
    /**
     * Never null: it starts empty, dispose resets it to empty, and a null SDK list becomes an
     * empty array.
     */
    private volatile BaseStationInfo[] detectedBaseStations = new BaseStationInfo[0];
    private volatile BaseStationInfo connectedBaseStationInfo = null;
    private volatile boolean isNetworkServiceConnected = false;
    private volatile String connectionErrorDescription = null;

    /**
     * Recomputes the status from the vehicle model on each GPS update broadcast and notifies only
     * when it differs from the last value seen.
     */
    private final BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            RtkConnectionStatus newStatus = readStatus();
            if (newStatus == status) return;
            status = newStatus;
            for (RtkStatusListener listener : rtkStatusListeners) {
                listener.onChange(newStatus);
            }
        }
    };

    /**
     * Only the TRANSMITTING channel state counts as connected. A null error clears the
     * description, and this flag has no listeners of its own.
     */
    private final NetworkServiceState.Callback networkServiceStateCallback = state -> {
        NetworkServiceChannelState channelState = state.getChannelState();
        isNetworkServiceConnected = channelState == NetworkServiceChannelState.TRANSMITTING;
        DJIError error = state.getError();
        setConnectionErrorDescription(error == null ? null : error.getDescription());
    };

    /**
     * Kept as one instance so DisposeRTK removes the same reference that InitRTK added; a fresh
     * method reference there would not match.
     */
    private final DjiBaseStationSource.OnBaseStationChangeListener onBaseStationChangeListener = this::onBaseStationChange;

    public RTKControllerDjiImpl(LocalBroadcastManager lbm, VehicleModelContainer vehicleModelContainer, DjiBaseStationSource baseStationSource) {
        this.lbm = lbm;
        this.vehicleModelContainer = vehicleModelContainer;
        this.baseStationSource = baseStationSource;
    }

    @Override
    public void InitRTK() {
        // Disposing first keeps repeated InitRTK calls from registering the receiver and callbacks
        // twice.
        DisposeRTK();

        BaseProduct product = DJISDKManager.getInstance().getProduct();
        // Each early return leaves rtk null, so every feature reports unavailable. Any earlier
        // session was already announced as gone by the dispose above.
        if (!(product instanceof Aircraft)) return;
        FlightController flightController = ((Aircraft) product).getFlightController();
        if (flightController == null || !flightController.isRTKSupported()) return;
        RTK newRtk = flightController.getRTK();
        if (newRtk == null) return;

        Timber.i("RTK init");
        // Set before notifyAvailability, which derives RTK, source, search and PPK availability
        // from this field.
        rtk = newRtk;
        lbm.registerReceiver(gpsReceiver, new IntentFilter("com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED"));
        baseStationSource.addBaseStationChangeListener(onBaseStationChangeListener);
        // Read asynchronously: until the answer comes, isRtkEnabled stays false, and a failure is
        // only logged.
        newRtk.getRtkEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                setRtkEnabled(enabled);
            }

            @Override
            public void onFailure(DJIError djiError) {
                Timber.w("RTK enabled state not read: %s", djiError.getDescription());
            }
        });
        // A null source maps to UNKNOWN; the setter notifies only when the mapped value changes.
        newRtk.addReferenceStationSourceCallback(source -> setRtkSourceTypeValue(toRtkSourceType(source)));
        newRtk.setRtkBaseStationListCallback(this::onBaseStationList);
        newRtk.setRtkConnectionStateWithBaseStationCallback(this::onBaseStationConnectionState);
        // The network service provider is a process-wide singleton, so its callback must be
        // removed explicitly on dispose.
        RTKNetworkServiceProvider.getInstance().addNetworkServiceStateCallback(networkServiceStateCallback);

        notifyAvailability();
    }

    @Override
    public void DisposeRTK() {
        // Returns when no session exists, so DisposeRTK can be called repeatedly and
        // unregisterReceiver runs only after a registration.
        RTK oldRtk = rtk;
        if (oldRtk == null) return;

        Timber.i("RTK dispose");
        rtk = null;
        lbm.unregisterReceiver(gpsReceiver);
        baseStationSource.removeBaseStationChangeListener(onBaseStationChangeListener);
        oldRtk.setRtkBaseStationListCallback(null);
        oldRtk.setRtkConnectionStateWithBaseStationCallback(null);
        RTKNetworkServiceProvider.getInstance().removeNetworkServiceStateCallback(networkServiceStateCallback);
        // The search flag and base station list are reset without notifying their listeners, while
        // connected info, source and enabled state go through setters that notify on change.
        isSearching = false;
        detectedBaseStations = new BaseStationInfo[0];
        setConnectedBaseStationInfo(null);
        setRtkSourceTypeValue(RtkSourceType.NONE);
        setRtkEnabled(false);

        notifyAvailability();
    }

    /**
     * Each value is computed once and the same value goes to every listener. PPK availability also
     * depends on the vehicle model.
     */
    private void notifyAvailability() {
        boolean isAvailable = isRtkAvailable();
        for (RtkAvailabilityListener listener : rtkAvailabilityListeners) {
            listener.onChange(isAvailable);
        }
        RtkSourceType[] sourceTypes = getAvailableSourceTypes();
        for (AvailableSourceTypesListener listener : availableSourceTypesListeners) {
            listener.onChange(sourceTypes);
        }
        notifySearchAvailable();
        boolean isPpkAvailable = isPpkSupported();
        for (PpkAvailabilityListener listener : ppkAvailabilityListeners) {
            listener.onChange(isPpkAvailable);
        }
    }

    private void notifySearchAvailable() {
        boolean isSearchAvailable = isBaseStationSearchAvailable();
        for (BaseStationSearchAvailableListener listener : searchAvailableListeners) {
            listener.onChange(isSearchAvailable);
        }
    }

    @Override
    public boolean isRtkAvailable() {
        return rtk != null;
    }

    @Override
    public void addRtkAvailabilityListener(RtkAvailabilityListener listener) {
        rtkAvailabilityListeners.add(listener);
    }

    @Override
    public void removeRtkAvailabilityListener(RtkAvailabilityListener listener) {
        rtkAvailabilityListeners.remove(listener);
    }

    @Override
    public boolean isRtkEnabled() {
        return isRtkEnabled;
    }

    private void setRtkEnabled(boolean enabled) {
        if (isRtkEnabled == enabled) return;
        isRtkEnabled = enabled;
        for (RtkEnableListener listener : rtkEnableListeners) {
            listener.onChange(enabled);
        }
    }

    @Override
    public CompletableFuture<Void> enableRtk(boolean enabled) {
        // Without a session, the future fails at once with COMMON_UNSUPPORTED. On success, local
        // state and listeners are updated before the future completes, so dependents see the new
        // value.
        CompletableFuture<Void> future = new CompletableFuture<>();
        RTK currentRtk = rtk;
        if (currentRtk == null) {
            future.completeExceptionally(DJIErrorKt.asException(DJIError.COMMON_UNSUPPORTED));
            return future;
        }
        currentRtk.setRtkEnabled(enabled, djiError -> {
            if (djiError == null) {
                setRtkEnabled(enabled);
                future.complete(null);
            } else {
                future.completeExceptionally(DJIErrorKt.asException(djiError));
            }
        });
        return future;
    }

    @Override
    public void addRtkEnableListener(RtkEnableListener listener) {
        rtkEnableListeners.add(listener);
    }

    @Override
    public void removeRtkEnableListener(RtkEnableListener listener) {
        rtkEnableListeners.remove(listener);
    }

    @Override
    public RtkConnectionStatus getStatus() {
        return readStatus();
    }

    /**
     * A missing model or missing status reads as NOT_CONNECTED, so this never returns null.
     */
    private RtkConnectionStatus readStatus() {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        if (vehicleModel == null || vehicleModel.position.gps.rtk.rtkConnectionStatus == null) {
            return RtkConnectionStatus.NOT_CONNECTED;
        }
        return vehicleModel.position.gps.rtk.rtkConnectionStatus;
    }

    @Override
    public void addRtkStatusListener(RtkStatusListener listener) {
        rtkStatusListeners.add(listener);
    }

    @Override
    public void removeRtkStatusListener(RtkStatusListener listener) {
        rtkStatusListeners.remove(listener);
    }

    @Override
    public RtkSourceType getRtkSourceType() {
        return rtkSourceType;
    }

    @Override
    public void setRtkSourceType(RtkSourceType type) {
        // Ignored without a session. The local value changes only after the aircraft accepts the
        // source; for the network service, the service is started then, and a start failure goes
        // to the connection error description.
        RTK currentRtk = rtk;
        if (currentRtk == null) return;
        currentRtk.setReferenceStationSource(toReferenceStationSource(type), djiError -> {
            if (djiError != null) {
                Timber.e("RTK source %s not set: %s", type, djiError.getDescription());
                return;
            }
            setRtkSourceTypeValue(type);
            if (type == RtkSourceType.CUSTOM_NETWORK_SERVICE) {
                RTKNetworkServiceProvider.getInstance().startNetworkService(error -> {
                    if (error != null) setConnectionErrorDescription(error.getDescription());
                });
            }
        });
    }

    /**
     * Search availability depends on the source being BASE_STATION, so it is re-announced on every
     * source change.
     */
    private void setRtkSourceTypeValue(RtkSourceType type) {
        if (rtkSourceType == type) return;
        rtkSourceType = type;
        for (RtkSourceListener listener : rtkSourceListeners) {
            listener.onChange(type);
        }
        notifySearchAvailable();
    }

    private static RtkSourceType toRtkSourceType(ReferenceStationSource source) {
        if (source == null) return RtkSourceType.UNKNOWN;
        switch (source) {
            case NONE:
                return RtkSourceType.NONE;
            case BASE_STATION:
                return RtkSourceType.BASE_STATION;
            case CUSTOM_NETWORK_SERVICE:
                return RtkSourceType.CUSTOM_NETWORK_SERVICE;
            default:
                return RtkSourceType.UNKNOWN;
        }
    }

    private static ReferenceStationSource toReferenceStationSource(RtkSourceType type) {
        // The type must not be null, since a switch on a null enum throws NullPointerException;
        // UNKNOWN and other values fall to the default.
        switch (type) {
            case BASE_STATION:
                return ReferenceStationSource.BASE_STATION;
            case CUSTOM_NETWORK_SERVICE:
                return ReferenceStationSource.CUSTOM_NETWORK_SERVICE;
            case NONE:
                return ReferenceStationSource.NONE;
            default:
                return ReferenceStationSource.UNKNOWN;
        }
    }

    @Override
    public void addRtkSourceListeners(RtkSourceListener listener) {
        rtkSourceListeners.add(listener);
    }

    @Override
    public void removeRtkSourceListeners(RtkSourceListener listener) {
        rtkSourceListeners.remove(listener);
    }

    @Override
    public RtkSourceType[] getAvailableSourceTypes() {
        return isRtkAvailable() ? SOURCE_TYPES.clone() : new RtkSourceType[0];
    }

    @Override
    public void addAvailableSourceTypeListener(AvailableSourceTypesListener listener) {
        availableSourceTypesListeners.add(listener);
    }

    @Override
    public void removeAvailableSourceTypeListener(AvailableSourceTypesListener listener) {
        availableSourceTypesListeners.remove(listener);
    }

    @Override
    public boolean isNetworkServiceConnected() {
        return isNetworkServiceConnected;
    }

    @Override
    public void setCustomNetworkServiceSettings(NetworkServiceSettings settings) {
        // The settings must not be null. The port is set only when given, otherwise the builder's
        // default stays. The provider gets these even without an RTK session.
        dji.common.flightcontroller.rtk.NetworkServiceSettings.Builder builder = new dji.common.flightcontroller.rtk.NetworkServiceSettings.Builder()
                .ip(settings.host)
                .userName(settings.username)
                .password(settings.pass)
                .mountPoint(settings.mountpoint);
        if (settings.port != null) {
            builder.port(settings.port);
        }
        RTKNetworkServiceProvider.getInstance().setCustomNetworkSettings(builder.build());
    }

    @Override
    public boolean isBaseStationSearchAvailable() {
        // Search needs both a session and the base station as the correction source.
        return rtk != null && rtkSourceType == RtkSourceType.BASE_STATION;
    }

    @Override
    public void addBaseStationSearchAvailableListener(BaseStationSearchAvailableListener listener) {
        searchAvailableListeners.add(listener);
    }

    @Override
    public void removeBaseStationSearchAvailableListener(BaseStationSearchAvailableListener listener) {
        searchAvailableListeners.remove(listener);
    }

    @Override
    public boolean isSearchingForBaseStations() {
        return isSearching;
    }

    @Override
    public void startSearchingForBaseStations() {
        RTK currentRtk = rtk;
        if (currentRtk == null) return;
        // Only starts the search; progress arrives through the connection state callback and
        // results through the list callback.
        currentRtk.startSearchBaseStation(djiError -> {
            if (djiError != null) Timber.e("Base station search not started: %s", djiError.getDescription());
        });
    }

    @Override
    public void addSearchingStateListener(SearchingStateListener listener) {
        searchingStateListeners.add(listener);
    }

    @Override
    public void removeSearchingStateListener(SearchingStateListener listener) {
        searchingStateListeners.remove(listener);
    }

    @Override
    public BaseStationInfo[] getDetectedBaseStations() {
        return detectedBaseStations;
    }

    private void onBaseStationList(RTKBaseStationInformation[] informations) {
        // A null list becomes empty, every entry is marked IDLE, and listeners get the same array
        // that is stored.
        BaseStationInfo[] infos = new BaseStationInfo[informations == null ? 0 : informations.length];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = toBaseStationInfo(informations[i], BaseStationState.IDLE);
        }
        detectedBaseStations = infos;
        for (BaseStationListListener listener : baseStationListListeners) {
            listener.onChange(infos);
        }
    }

    private void onBaseStationConnectionState(RTKConnectionStateWithBaseStationReferenceSource state, RTKBaseStationInformation information) {
        // Maps by enum constant name, so BaseStationState needs a constant named like each SDK
        // state, or valueOf throws IllegalArgumentException.
        BaseStationState baseStationState = state == null ? BaseStationState.UNKNOWN : BaseStationState.valueOf(state.name());
        // Only SCANNING counts as searching; any other state, including UNKNOWN for a null state,
        // ends it.
        boolean searching = baseStationState == BaseStationState.SCANNING;
        if (searching != isSearching) {
            isSearching = searching;
            for (SearchingStateListener listener : searchingStateListeners) {
                listener.onChange(searching);
            }
        }
        // Connected info is kept only for the CONNECTED state with information present; any other
        // report clears it.
        setConnectedBaseStationInfo(information == null || baseStationState != BaseStationState.CONNECTED
                ? null
                : toBaseStationInfo(information, baseStationState));
    }

    private static BaseStationInfo toBaseStationInfo(RTKBaseStationInformation information, BaseStationState state) {
        return new BaseStationInfo(information.getBaseStationID(), information.getBaseStationName(), information.getSignalLevel(), state);
    }

    @Override
    public void addBaseStationListListener(BaseStationListListener listener) {
        baseStationListListeners.add(listener);
    }

    @Override
    public void removeBaseStationListListener(BaseStationListListener listener) {
        baseStationListListeners.remove(listener);
    }

    @Override
    public void connectToD2RtkBaseStation(long baseStationId) {
        RTK currentRtk = rtk;
        if (currentRtk == null) return;
        currentRtk.connectToBaseStation(baseStationId, djiError -> {
            if (djiError != null) setConnectionErrorDescription(djiError.getDescription());
        });
    }

    /**
     * A D-RTK 2 base station is paired through the remote controller, where it can pair more than
     * the aircraft.
     */
    @Override
    public boolean isPairingAvailable() {
        RemoteController remoteController = getRemoteController();
        // Needs a session and a remote controller that supports multi-device pairing.
        return rtk != null && remoteController != null && remoteController.isMultiDevicePairingSupported();
    }

    @Override
    public void startBaseStationPairing(BaseStationPairingStatusCallback pairingStatusCallback) {
        RemoteController remoteController = getRemoteController();
        if (remoteController == null) {
            // Without a remote controller, failure is reported at once with the disconnected
            // description.
            pairingStatusCallback.onResult(false, DJIError.COMMON_DISCONNECTED.getDescription());
            return;
        }
        // Success is reported with a null description.
        remoteController.startMultiDevicePairing(PairingDevice.RTK_BASE_STATION, djiError ->
                pairingStatusCallback.onResult(djiError == null, djiError == null ? null : djiError.getDescription()));
    }

    @Override
    public void stopBaseStationPairing() {
        RemoteController remoteController = getRemoteController();
        if (remoteController == null) return;
        remoteController.stopMultiDevicePairing(djiError -> {
            if (djiError != null) Timber.e("Base station pairing not stopped: %s", djiError.getDescription());
        });
    }

    private static RemoteController getRemoteController() {
        BaseProduct product = DJISDKManager.getInstance().getProduct();
        return product instanceof Aircraft ? ((Aircraft) product).getRemoteController() : null;
    }

    @Override
    public boolean isBaseStationConnected() {
        BaseStation baseStation = baseStationSource.getBaseStation();
        // Counts as connected when either the RTK callbacks reported a linked station or the
        // source's base station says it is connected.
        return connectedBaseStationInfo != null || (baseStation != null && baseStation.isConnected());
    }

    private void onBaseStationChange(BaseStation baseStation) {
        Timber.i("Base station %s", baseStation == null ? "gone" : "connected");
        // Only logs and re-sends the current search availability to its listeners.
        notifySearchAvailable();
    }

    @Override
    public BaseStationInfo getConnectedBaseStationInfo() {
        return connectedBaseStationInfo;
    }

    private void setConnectedBaseStationInfo(BaseStationInfo info) {
        BaseStationInfo old = connectedBaseStationInfo;
        // Skips notifying for the same reference, or for two infos with the same id and signal
        // level. Example: same id with the signal going from 3 to 4 notifies; a change of name or
        // state alone does not.
        if (old == info || (old != null && info != null && old.id == info.id && old.signalLevel == info.signalLevel)) return;
        connectedBaseStationInfo = info;
        for (ConnectedBaseStationInfoListener listener : connectedBaseStationInfoListeners) {
            listener.onChange(info);
        }
    }

    @Override
    public void addConnectedBaseStationInfoListener(ConnectedBaseStationInfoListener listener) {
        connectedBaseStationInfoListeners.add(listener);
    }

    @Override
    public void removeConnectedBaseStationInfoListener(ConnectedBaseStationInfoListener listener) {
        connectedBaseStationInfoListeners.remove(listener);
    }

    @Override
    public String getConnectionErrorDescription() {
        return connectionErrorDescription;
    }

    private void setConnectionErrorDescription(String description) {
        String old = connectionErrorDescription;
        // Null-safe comparison: null to null and equal strings are both skipped.
        if (old == null ? description == null : old.equals(description)) return;
        connectionErrorDescription = description;
        for (ConnectionErrorDescListener listener : connectionErrorDescListeners) {
            listener.onChange(description);
        }
    }

    @Override
    public void addConnectionErrorDescListener(ConnectionErrorDescListener listener) {
        connectionErrorDescListeners.add(listener);
    }

    @Override
    public void removeConnectionErrorDescListener(ConnectionErrorDescListener listener) {
        connectionErrorDescListeners.remove(listener);
    }

    /**
     * PPK is there on an aircraft that records it (see the vehicle model's info) and has its RTK.
     */
    private boolean isPpkSupported() {
        VehicleModel vehicleModel = vehicleModelContainer.getVehicleModel();
        // Requires a session, a known model, and the drone info's PPK flag all at once.
        return rtk != null && vehicleModel != null && vehicleModel.droneInfo.isPpkSupported();
    }

    @Override
    public CompletableFuture<Boolean> isPpkAvailable() {
        // Computed synchronously and returned as an already completed future.
        return CompletableFuture.completedFuture(isPpkSupported());
    }

    @Override
    public void addPpkAvailabilityListener(PpkAvailabilityListener listener) {
        ppkAvailabilityListeners.add(listener);
    }

    @Override
    public void removePpkAvailabilityListener(PpkAvailabilityListener listener) {
        ppkAvailabilityListeners.remove(listener);
    }

    @Override
    public CompletableFuture<Boolean> isPpkModeEnabled() {
        // Without a session this completes with false rather than failing, unlike
        // setPpkModeEnabledAsync.
        CompletableFuture<Boolean> future = new CompletableFuture<>();
        RTK currentRtk = rtk;
        if (currentRtk == null) {
            future.complete(false);
            return future;
        }
        currentRtk.getPPKModeEnabled(new CommonCallbacks.CompletionCallbackWith<Boolean>() {
            @Override
            public void onSuccess(Boolean enabled) {
                future.complete(enabled);
            }

            @Override
            public void onFailure(DJIError djiError) {
                future.completeExceptionally(DJIErrorKt.asException(djiError));
            }
        });
        return future;
    }

    @Override
    public CompletableFuture<Void> setPpkModeEnabledAsync(boolean value) {
        // No local PPK state is kept and no listener is notified; only the future reports the
        // outcome.
        CompletableFuture<Void> future = new CompletableFuture<>();
        RTK currentRtk = rtk;
        if (currentRtk == null) {
            future.completeExceptionally(DJIErrorKt.asException(DJIError.COMMON_UNSUPPORTED));
            return future;
        }
        currentRtk.setPPKModeEnabled(value, djiError -> {
            if (djiError == null) {
                future.complete(null);
            } else {
                future.completeExceptionally(DJIErrorKt.asException(djiError));
            }
        });
        return future;
    }
}
