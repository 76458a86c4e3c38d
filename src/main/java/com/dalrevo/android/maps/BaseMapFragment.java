/*
 * Hosts a provider-specific map child fragment and keeps its drone, home, user, geofence, mission
 * and extra overlays in step with a vehicle model container and a mission proxy. Setup runs once
 * per resume, only when the map has reported it is initialized, both mModelContainer and
 * mMissionProxy are set, and the fragment is resumed; it then draws every overlay and registers
 * the broadcast receiver and the network callback. Broadcasts and setup checks run on one shared
 * worker thread, and each update method posts its map work back to the activity's UI thread.
 * onPause saves the camera, unregisters on the worker, clears the overlays and nulls the container
 * and proxy, so setup stays blocked until both are assigned again.
 */
package com.dalrevo.android.maps;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.maps.circles.CircleInfo;
import com.dalrevo.android.maps.circles.GeoFenceCircle;
import com.dalrevo.android.maps.markers.ExtraMarkerProvider;
import com.dalrevo.android.maps.markers.MarkerDrone;
import com.dalrevo.android.maps.markers.MarkerHome;
import com.dalrevo.android.maps.markers.MarkerInfo;
import com.dalrevo.android.maps.markers.MarkerUser;
import com.dalrevo.android.maps.markers.MissionItemMarkerInfo;
import com.dalrevo.android.maps.markers.PolylineInfo;
import com.dalrevo.android.maps.mission.MissionItemProxy;
import com.dalrevo.android.maps.mission.MissionProxy;
import com.dalrevo.android.maps.providers.AutoPanType;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.MapProviderTypeUtils;
import com.dalrevo.android.maps.providers.ProviderMapFragment;
import com.dalrevo.android.model.coordinate.LatLong;
import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.model.vehicle.VehicleModel;
import com.dalrevo.android.model.vehicle.VehicleModelContainer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicReference;

import timber.log.Timber;

/**
 * Marker and circle info objects are handed this fragment in updateMarker and updateCircle, so
 * they reach the map through the add and remove methods below.
 */
public abstract class BaseMapFragment extends Fragment implements
        MarkerInfo.MarkerInfoSupport,
        ProviderMapFragment.OnMapTextOverlayUpdateListener,
        CircleInfo.CircleInfoSupport {

    /**
     * Shared by every instance and single-threaded, so tasks run one at a time in submission
     * order. This ordering keeps the isMapReady and isSetupDone flags and receiver registration
     * consistent: an unregister or flag reset queued by onPause always runs before a setup queued
     * by a later resume.
     */
    private static final ScheduledExecutorService WORKER = Executors.newSingleThreadScheduledExecutor();

    /**
     * Must list exactly the actions that eventReceiver's switch handles; an action added here but
     * not to the switch falls into AppUtils.unhandledSwitch.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE");
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED");
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED");
        EVENT_FILTER.addAction("com.dalrevo.android.model.vehicle.event.GEOFENCE_VALUE_UPDATED");
        EVENT_FILTER.addAction("com.dalrevo.android.maps.mission.EVENT_MISSION_PROXY_UPDATE");
        EVENT_FILTER.addAction("com.dalrevo.android.maps.mission.EVENT_EXTRA_MARKERS_UPDATE");
        EVENT_FILTER.addAction("com.dalrevo.android.model.device.event.LOCATION_VALUE_UPDATED");
    }

    protected LocalBroadcastManager mBroadcastManager;
    /**
     * Runs on the main thread, but defers all work to WORKER so state checks are serialized with
     * setup and cleanup; the update methods then hop back to the UI thread themselves.
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action == null) {
                return;
            }

            WORKER.submit(() -> {
                if (!isResumed()) {
                    return;
                }
                // The receiver is registered only at the end of setup, so reaching this branch
                // means a broadcast was still queued when cleanUp nulled the proxy or container or
                // reset isMapReady. Debug builds throw, and release builds only log and drop the
                // event.
                if ((mMissionProxy == null)
                        || (mModelContainer == null)
                        || (!isMapReady)) {
                    String msg = String.format(Locale.US, "eventReceiver got msg while" +
                                    " mMissionProxy %s, mModelContainer %s, isMapRead %s",
                            mMissionProxy == null ? "NULL" : "OK",
                            mModelContainer == null ? "NULL" : "OK",
                            !isMapReady ? "FALSE" : "OK");
                    if (AppUtils.debug) {
                        throw new RuntimeException(msg);
                    } else {
                        Timber.e(msg);
                    }
                    return;
                }
                switch (action) {
                    // A connection change can add or remove the vehicle model, so both the drone
                    // marker and the home marker are refreshed.
                    case "com.dalrevo.android.model.vehicle.event.VEHICLE_CONNECTION_CHANGE":
                        onGpsUpdated();
                        onHomeUpdated();
                        break;
                    case "com.dalrevo.android.model.vehicle.event.HOME_POSITION_UPDATED":
                        onHomeUpdated();
                        break;
                    case "com.dalrevo.android.model.vehicle.event.GPS_VALUE_UPDATED":
                        onGpsUpdated();
                        break;
                    case "com.dalrevo.android.model.vehicle.event.GEOFENCE_VALUE_UPDATED":
                        onGeoFenceUpdated();
                        break;
                    case "com.dalrevo.android.maps.mission.EVENT_MISSION_PROXY_UPDATE":
                        // Only a mission proxy update asks for a camera fit; onMissionUpdate
                        // consumes the flag after the markers are rebuilt. Extra-marker updates
                        // leave the camera alone.
                        zoomToFit = true;
                        onMissionUpdate();
                        break;
                    case "com.dalrevo.android.maps.mission.EVENT_EXTRA_MARKERS_UPDATE":
                        onExtraMarkersUpdate();
                        break;
                    case "com.dalrevo.android.model.device.event.LOCATION_VALUE_UPDATED":
                        onDeviceLocationUpdated();
                        break;
                    default:
                        AppUtils.unhandledSwitch(action);
                        break;
                }
            });
        }
    };

    protected VehicleModelContainer mModelContainer;
    protected MissionProxy mMissionProxy;
    protected ProviderMapFragment mMapFragment;
    /**
     * Atomic because checkIfSetupDone writes it on the worker thread and onGpsUpdated reads it on
     * the UI thread. It stays DISABLED until the first setup loads the preference.
     */
    private final AtomicReference<AutoPanType> mPanType = new AtomicReference<>(AutoPanType.DISABLED);

    protected MapPrefs mapPrefs;

    protected MarkerDrone activeDroneMarker;
    protected MarkerUser userMarker;
    protected MarkerHome activeDroneHomeMarker;

    protected GeoFenceCircle geoFenceCircle;

    /**
     * Written only from WORKER tasks; together with isSetupDone it makes setup run at most once
     * between a resume and the next pause.
     */
    private boolean isMapReady = false;
    private boolean isSetupDone = false;

    /**
     * Set on the worker by a mission proxy event and cleared on the UI thread inside
     * onMissionUpdate.
     */
    private boolean zoomToFit = false;

    /**
     * True until the camera has jumped to the first known drone position, and set back to true
     * when the drone marker is removed, so a vehicle that reappears gets centred again.
     */
    private boolean activeDroneFirstTime = true;

    /**
     * Markers currently on the map for each mission item; it is keyed by MissionItemProxy, so
     * reuse across updates depends on that type's equals and hashCode.
     */
    private final Map<MissionItemProxy, List<MarkerInfo>> missionMarkers = new HashMap<>();
    /**
     * The marker set from the previous extra-marker pass; onExtraMarkersUpdateUi diffs each new
     * pass against it and against extraCircles.
     */
    private final Set<MarkerInfo> extraMarkers = new HashSet<>();
    private final Set<CircleInfo> extraCircles = new HashSet<>();

    protected abstract int getLayoutId();

    /**
     * Read only when a new child map fragment is created, where it is passed in the fragment
     * arguments.
     */
    protected boolean showFlightPath() {
        return false;
    }

    protected abstract boolean isMissionDraggable();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The layout must contain R.id.map_fragment_container, which updateMapFragment uses to
        // find or place the child.
        View rootView = inflater.inflate(getLayoutId(), container, false);

        mapPrefs = MapPrefs.getInstance(requireActivity().getApplicationContext());
        updateMapFragment();

        return rootView;
    }

    /**
     * Reuses the existing child when it matches the provider in the preferences; otherwise it
     * swaps in a fresh one. When the provider yields no fragment, the current child is removed and
     * mMapFragment stays null, which turns every delegate below into a no-op. onResume only calls
     * this while a child exists, so a null child persists until the view is recreated.
     */
    private void updateMapFragment() {
        MapProviderType mapProvider = mapPrefs.getMapProvider();
        FragmentManager fm = getChildFragmentManager();

        mMapFragment = (ProviderMapFragment) fm.findFragmentById(R.id.map_fragment_container);

        if ((mMapFragment == null) || (mMapFragment.getProvider() != mapProvider)) {
            Bundle bundle = new Bundle();
            bundle.putBoolean(ProviderMapFragment.EXTRA_SHOW_FLIGHT_PATH, showFlightPath());

            ProviderMapFragment newFragment = MapProviderTypeUtils.getMapFragment(mapProvider);
            if (newFragment != null) {
                mMapFragment = newFragment;
                ((Fragment) mMapFragment).setArguments(bundle);

                fm.beginTransaction()
                        .replace(R.id.map_fragment_container, (Fragment) mMapFragment)
                        .commit();
            } else if (mMapFragment != null) {
                fm.beginTransaction().remove((Fragment) mMapFragment).commit();
                mMapFragment = null;
            }
        }
    }

    /**
     * The network listener needs a map to switch into offline mode, so it is skipped without one.
     */
    private void initListeners() {
        if (mMapFragment == null) {
            return;
        }

        registerInternetConnectionListener();
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);

        mBroadcastManager = LocalBroadcastManager.getInstance(context);
        // Lets an existing user marker refresh its map presence against the newly attached
        // context.
        if (userMarker != null) {
            userMarker.updateMarker(this);
        }
    }

    private ConnectivityManager.NetworkCallback networkCallback;

    /**
     * Uses an empty network request and reports the current state right after registering, so
     * offline mode is correct before any callback fires. Callbacks arrive off the UI thread, which
     * is why onInternetConnectionChanged posts its work.
     */
    private void registerInternetConnectionListener() {
        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        if (cm == null) {
            return;
        }

        NetworkRequest.Builder builder = new NetworkRequest.Builder();

        NetworkRequest networkRequest = builder.build();

        // Created once and reused across resumes, so onPause always unregisters the same instance
        // that was registered.
        if (this.networkCallback == null) {
            this.networkCallback = new ConnectivityManager.NetworkCallback() {
                @Override
                public void onAvailable(@NonNull Network network) {
                    onInternetConnectionChanged(true);
                }

                @Override
                public void onLost(@NonNull Network network) {
                    onInternetConnectionChanged(false);
                }
            };
        }

        cm.registerNetworkCallback(networkRequest, this.networkCallback);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        onInternetConnectionChanged(activeNetwork != null && activeNetwork.isConnected());

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mMapFragment != null) {
            // The map provider preference may have changed while paused, so the child can be
            // replaced here before its camera position is restored.
            updateMapFragment();

            if (mMapFragment != null) {
                mMapFragment.loadCameraPosition();

                // Registers the map-initialized callback on every resume, because pausing reset
                // isMapReady.
                checkIfInitialized();

                mMapFragment.setOnMapTextOverlayUpdateListener(this);
            }
        }
    }

    @Override
    public void onPause() {
        if (mMapFragment != null) {
            // Saved before cleanUp calls clearAll, so the next loadCameraPosition restores the
            // view the user left.
            mMapFragment.saveCameraPosition();
        }

        ConnectivityManager cm = (ConnectivityManager) requireContext().getSystemService(Context.CONNECTIVITY_SERVICE);

        // Queued on the worker so it runs after any pending setup task that registers the receiver
        // and callback. unregisterNetworkCallback throws IllegalArgumentException when the
        // callback was never registered, for example when setup did not complete during this
        // resume.
        WORKER.submit(() -> {
            mBroadcastManager.unregisterReceiver(eventReceiver);
            if (cm != null && this.networkCallback != null) {
                try {
                    cm.unregisterNetworkCallback(this.networkCallback);
                } catch (IllegalArgumentException e) {
                    Timber.e(e, "Error unregistering NetworkCallback");
                }
            }
        });

        cleanUp();
        super.onPause();
    }

    /**
     * The initialized callback may fire on any thread, so it moves to the worker, and it sets
     * isMapReady only if the fragment is still resumed.
     */
    private void checkIfInitialized() {
        if (mMapFragment != null) {
            mMapFragment.setOnMapInitializedCallback(() -> {
                WORKER.submit(() -> {
                    if (!isResumed()) {
                        return;
                    }
                    isMapReady = true;
                    checkIfSetupDone();
                });
            });
        }
    }

    /**
     * Re-runs the setup check on the worker. Call it after assigning mModelContainer and
     * mMissionProxy, so that setup proceeds if the map is already ready; for example, if the map
     * becomes ready first, setup waits for this call.
     */
    protected void onServiceConnectionChanged() {
        WORKER.submit(this::checkIfSetupDone);
    }

    /**
     * Every precondition is rechecked because this is reached both from the map-initialized
     * callback and from onServiceConnectionChanged, in either order. Whichever call arrives last
     * performs the setup.
     */
    private void checkIfSetupDone() {
        if ((mModelContainer == null) || (mMissionProxy == null) || !isMapReady || isSetupDone
                || !isResumed()) {
            return;
        }
        isSetupDone = true;

        mPanType.set(mapPrefs.getAutoPanType());

        // Draws all current state before the receiver is registered, so incremental events only
        // ever apply to an already-populated map.
        onGpsUpdated();
        onHomeUpdated();
        onGeoFenceUpdated();
        onExtraMarkersUpdate();
        onMissionUpdate();

        initListeners();

        mBroadcastManager.registerReceiver(eventReceiver, EVENT_FILTER);
    }

    /**
     * The flag reset is queued on the worker behind onPause's unregister task, while the fields,
     * overlays and collections are cleared immediately on the calling thread.
     */
    private void cleanUp() {
        WORKER.submit(() -> {
            isMapReady = false;
            isSetupDone = false;
        });

        mModelContainer = null;
        mMissionProxy = null;

        if (geoFenceCircle != null) {
            removeCircle(geoFenceCircle);
            // The geofence is taken off the map and its proxy is also dropped before the reference
            // is cleared.
            geoFenceCircle.removeProxyCircle();
            geoFenceCircle = null;
        }

        if (activeDroneHomeMarker != null) {
            activeDroneHomeMarker.removeProxyMarker();
            activeDroneHomeMarker = null;
        }

        if (activeDroneMarker != null) {
            activeDroneMarker.removeProxyMarker();
            activeDroneMarker = null;
        }

        if (userMarker != null) {
            userMarker.removeProxyMarker();
            userMarker = null;
        }

        if (mMapFragment != null) {
            // After clearAll, the local collections are emptied too, so the next mission and extra
            // passes treat every item as new and add it again.
            mMapFragment.clearAll();
        }

        missionMarkers.clear();
        extraMarkers.clear();
        extraCircles.clear();
    }

    /**
     * The location is read on the worker and applied on the UI thread. A null location removes the
     * user marker; otherwise the existing marker's position is mutated in place and redrawn.
     */
    private void onDeviceLocationUpdated() {
        Timber.d("onDeviceLocationUpdated() called");
        VehicleModel model = getVehicleModel();

        if (model != null) {
            final LatLong location = model.remoteController.location;

            runOnUiThread(() -> {
                // Remove the marker from the map
                if (location == null) {
                    if (userMarker != null) {
                        removeMarker(userMarker);
                        userMarker = null;
                    }

                } else {

                    if (userMarker == null) {
                        userMarker = new MarkerUser(location);
                    } else {
                        userMarker.getPosition().set(location);
                    }

                    // The posted runnable may run after the fragment has detached; in that case
                    // the marker keeps its new position and is redrawn from onAttach.
                    if (getContext() != null) {
                        userMarker.updateMarker(this);
                    }
                }
            });
        }
    }

    /**
     * With no vehicle model, the drone marker is removed and the first-time jump is rearmed. The
     * first marker with a position triggers goToDroneLocation; after that the camera follows only
     * when the pan type is VEHICLE, and passing null as the zoom keeps the current zoom.
     */
    private void onGpsUpdated() {
        runOnUiThread(() -> {
            VehicleModel model = getVehicleModel();

            if (model == null) {
                // Remove the marker from the map
                if (activeDroneMarker != null) {
                    removeMarker(activeDroneMarker);
                    activeDroneMarker = null;
                    activeDroneFirstTime = true;
                }
            } else {
                if (activeDroneMarker == null) {
                    activeDroneMarker = new MarkerDrone(model);
                    activeDroneMarker.updateMarker(this);
                } else {
                    activeDroneMarker.updateMarkerPosition(this);
                }

                final AutoPanType panType = mPanType.get();

                if (activeDroneFirstTime) {
                    if (activeDroneMarker.getPosition() != null) {
                        activeDroneFirstTime = false;

                        goToDroneLocation();
                    }
                } else if (panType == AutoPanType.VEHICLE) {
                    LatLong position = activeDroneMarker.getPosition();
                    if (position != null) {
                        if (mMapFragment != null) {
                            mMapFragment.updateCamera(position, null);
                        }
                    }
                }
            }
        });
    }

    /**
     * The home marker object is created once per appearance of a model and redrawn on every
     * update.
     */
    private void onHomeUpdated() {
        runOnUiThread(() -> {
            VehicleModel model = getVehicleModel();

            if (model == null) {
                // Remove the marker from the map
                if (activeDroneHomeMarker != null) {
                    removeMarker(activeDroneHomeMarker);
                    activeDroneHomeMarker = null;
                }
            } else {
                if (activeDroneHomeMarker == null) {
                    activeDroneHomeMarker = new MarkerHome(model);
                }
                activeDroneHomeMarker.updateMarker(this);
            }
        });
    }

    /**
     * Removes the circle when there is no model, the fence is disabled, or the radius, the center
     * or the center's validity is missing; otherwise it creates or updates the circle and redraws
     * it.
     */
    private void onGeoFenceUpdated() {
        runOnUiThread(() -> {
            if (mMapFragment == null) {
                return;
            }

            VehicleModel model = getVehicleModel();

            if (model == null) {
                if (geoFenceCircle != null) {
                    removeCircle(geoFenceCircle);
                    geoFenceCircle = null;
                }
                return;
            }

            if (!model.geoFence.enabled) {
                if (geoFenceCircle != null) {
                    removeCircle(geoFenceCircle);
                    geoFenceCircle = null;
                }
                return;
            }

            final LatLong center = model.geoFence.center;
            final Double radius = model.geoFence.radius;

            if ((radius == null) || (center == null) || !center.isValid()) {
                if (geoFenceCircle != null) {
                    removeCircle(geoFenceCircle);
                    geoFenceCircle = null;
                }
                return;
            }

            if (geoFenceCircle == null) {
                geoFenceCircle = new GeoFenceCircle(center, radius);
            } else {
                geoFenceCircle.update(center, radius);
            }

            geoFenceCircle.updateCircle(this);
        });
    }

    protected boolean shouldUpdateMission() {
        return true;
    }

    private void onMissionUpdate() {
        if (!shouldUpdateMission()) {
            return;
        }

        // Read once into a local, so cleanUp nulling the field cannot change the mission seen by
        // the posted runnable.
        final MissionProxy mission = mMissionProxy;
        if (mission == null) {
            return;
        }

        if (mMapFragment == null) {
            return;
        }

        runOnUiThread(() -> {
            if (!isAdded()) {
                return;
            }

            if (mMapFragment != null) {
                mMapFragment.updateMissionPath(mission.getMissionPathSourceProvider());
            }

            final Map<MissionItemProxy, List<MarkerInfo>> newMissionMarkers = new HashMap<>();

            // Each item takes its old markers out of missionMarkers, reusing them if present or
            // building new ones. Whatever remains afterwards belongs to items no longer in the
            // mission. For example, old items {A, B} and new mission {B, C}: B is reused, C is
            // created, and A's markers are removed below.
            mission.forEach(missionItem -> {
                final List<MarkerInfo> markerInfos = missionMarkers.remove(missionItem);
                if (markerInfos == null || markerInfos.isEmpty()) {
                    final List<MarkerInfo> newMarkerInfos = MissionItemMarkerInfo.newInstance(missionItem);
                    if (mMapFragment != null) {
                        mMapFragment.addMarkers(newMarkerInfos, isMissionDraggable());
                    }
                    newMissionMarkers.put(missionItem, newMarkerInfos);
                } else {
                    for (MarkerInfo markerInfo : markerInfos) {
                        // A reused marker that clearAll or the provider dropped is added again
                        // instead of updated.
                        if (markerInfo.isOnMap()) {
                            markerInfo.updateMarker(this);
                        } else {
                            if (mMapFragment != null) {
                                mMapFragment.addMarker(markerInfo, isMissionDraggable());
                            }
                        }
                    }
                    newMissionMarkers.put(missionItem, markerInfos);
                }
            });

            // Delete unused
            for (List<MarkerInfo> markerInfos : missionMarkers.values()) {
                if (mMapFragment != null) {
                    mMapFragment.removeMarkers(markerInfos);
                }
            }
            missionMarkers.clear();
            missionMarkers.putAll(newMissionMarkers);

            // The flag is cleared before fitting, so one proxy event causes exactly one camera
            // fit.
            if (zoomToFit) {
                zoomToFit = false;
                zoomToFit();
            }
        });
    }

    private void onExtraMarkersUpdate() {
        runOnUiThread(this::onExtraMarkersUpdateUi);
    }

    /**
     * Same diff as the mission markers, but over flat sets of markers and circles gathered from
     * every provider, so it relies on MarkerInfo and CircleInfo equality. Extra markers are added
     * without a draggable flag.
     */
    private void onExtraMarkersUpdateUi() {
        if (!isAdded()) {
            return;
        }

        final MissionProxy mission = mMissionProxy;
        if (mission == null) {
            return;
        }

        Set<MarkerInfo> newExtraMarkers = new HashSet<>();
        Set<CircleInfo> newExtraCircles = new HashSet<>();

        final List<ExtraMarkerProvider> providers =
                mission.getExtraMarkerProviders();
        if (providers != null) {
            for (ExtraMarkerProvider provider : providers) {
                final List<MarkerInfo> markerInfos = provider.getMarkers();
                final List<CircleInfo> circleInfos = provider.getCircles();

                if (markerInfos != null) {
                    for (MarkerInfo markerInfo : markerInfos) {
                        extraMarkers.remove(markerInfo);

                        if (markerInfo.isOnMap()) {
                            markerInfo.updateMarker(this);
                        } else {
                            if (mMapFragment != null) {
                                mMapFragment.addMarker(markerInfo);
                            }
                        }

                        newExtraMarkers.add(markerInfo);
                    }
                }

                if (circleInfos != null) {
                    for (CircleInfo circleInfo : circleInfos) {
                        extraCircles.remove(circleInfo);

                        if (circleInfo.isOnMap()) {
                            circleInfo.updateCircle(this);
                        } else {
                            if (mMapFragment != null) {
                                mMapFragment.addCircle(circleInfo);
                            }
                        }

                        newExtraCircles.add(circleInfo);
                    }
                }
            }
        }

        // What is left in extraMarkers was not returned by any provider in this pass, so it is
        // removed before the set is replaced.
        for (MarkerInfo markerInfo : extraMarkers) {
            if (mMapFragment != null) {
                mMapFragment.removeMarker(markerInfo);
            }
        }
        extraMarkers.clear();
        extraMarkers.addAll(newExtraMarkers);

        for (CircleInfo circleInfo : extraCircles) {
            if (mMapFragment != null) {
                mMapFragment.removeCircle(circleInfo);
            }
        }
        extraCircles.clear();
        extraCircles.addAll(newExtraCircles);
    }

    private void onInternetConnectionChanged(boolean isConnected) {
        Timber.d("onInternetConnectionChanged() called");

        // The offline flag is the inverse of the connection state, so connected means not offline.
        runOnUiThread(() -> mMapFragment.switchToOfflineMode(!isConnected));
    }

    /**
     * The add and remove delegates ignore null items and do nothing when no child map exists.
     */
    @Override
    public void addMarker(MarkerInfo markerInfo) {
        if (markerInfo == null) {
            return;
        }

        if (mMapFragment != null) {
            mMapFragment.addMarker(markerInfo);
        }
    }

    @Override
    public void addCircle(CircleInfo circleInfo) {
        if (circleInfo == null) {
            return;
        }

        if (mMapFragment != null) {
            mMapFragment.addCircle(circleInfo);
        }
    }

    public void addPolyline(PolylineInfo polylineInfo) {
        if (polylineInfo == null) {
            return;
        }

        if (mMapFragment != null) {
            mMapFragment.addPolyline(polylineInfo);
        }
    }

    public void removeMarker(MarkerInfo markerInfo) {
        if (markerInfo == null) {
            return;
        }

        if (mMapFragment != null) {
            mMapFragment.removeMarker(markerInfo);
        }
    }

    public void removeCircle(CircleInfo circleInfo) {
        if (circleInfo == null) {
            return;
        }

        if (mMapFragment != null) {
            mMapFragment.removeCircle(circleInfo);
        }
    }

    public void removePolyline(PolylineInfo polylineInfo) {
        if (polylineInfo == null) {
            return;
        }

        if (mMapFragment != null) {
            mMapFragment.removePolyline(polylineInfo);
        }
    }

    public void updateMapType() {
        if (mMapFragment != null) {
            mMapFragment.updateMapType();
        }
    }

    public void goToMyLocation() {
        if (mMapFragment != null) {
            if (userMarker != null) {
                // Uses the child's own zoom level for jumping to the user's location, and does
                // nothing until a user marker exists.
                mMapFragment.updateCamera(userMarker.getPosition(), mMapFragment.getGoToUserLocationZoom());
            }
        }
    }

    public void goToDroneLocation() {
        if (mMapFragment != null) {
            mMapFragment.goToDroneLocation(getVehicleModel());
        }
    }

    public void updateBearing(float bearing) {
        if (mMapFragment != null) {
            mMapFragment.updateBearing(bearing);
        }
    }

    public void goToLocation(LatLong pos) {
        if (mMapFragment != null) {
            mMapFragment.goToLocation(pos);
        }
    }

    public void goToLocation(LatLong pos, Float zoom) {
        if (mMapFragment != null) {
            mMapFragment.goToLocation(pos, zoom);
        }
    }

    public void lockMapPosition(boolean lockMapPosition) {
        if (mMapFragment != null) {
            mMapFragment.lockMapPosition(lockMapPosition);
        }
    }

    /**
     * Fits the camera to the mission's visible coordinates; when there is no proxy or no
     * coordinates, the camera is left unchanged.
     */
    public void zoomToFit() {
        MissionProxy missionProxy = mMissionProxy;

        List<LatLong> coords = (missionProxy == null)
                ? new ArrayList<>()
                : missionProxy.getVisibleCoords();

        if (!coords.isEmpty()) {
            zoomToFit(coords);
        }
    }

    public void zoomToFit(List<LatLong> coords) {
        if (!coords.isEmpty()) {
            if (mMapFragment != null) {
                mMapFragment.zoomToFit(coords);
            }
        }
    }

    /**
     * Returns null when there is no child map, and so does getMapBearing.
     */
    public LatLong getMapCenter() {
        return mMapFragment != null ? mMapFragment.getMapCenter() : null;
    }

    public Float getMapBearing() {
        return mMapFragment != null ? mMapFragment.getMapBearing() : null;
    }

    /**
     * Left empty here; subclasses override these overlay callbacks to react to text overlay
     * updates.
     */
    @Override
    public void onMapTextOverlayUpdate(Integer zone) {

    }

    @Override
    public void onMapTextOverlayUpdate(String postfixCoordinates) {

    }

    @Nullable
    protected VehicleModel getVehicleModel() {
        // Copied into a local so a concurrent cleanUp nulling the field between the check and the
        // call cannot cause a NullPointerException.
        VehicleModelContainer modelContainer = mModelContainer;
        return modelContainer == null ? null : modelContainer.getVehicleModel();
    }

    /**
     * Silently drops the runnable when the fragment has no activity. Activity.runOnUiThread runs
     * it at once on the UI thread and posts it from other threads.
     */
    private void runOnUiThread(@NonNull Runnable runnable) {
        Activity activity = getActivity();

        if (activity != null) {
            activity.runOnUiThread(runnable);
        }
    }

}
