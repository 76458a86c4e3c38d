/*
 * Shows one aircraft on a map: markers for the aircraft, its gimbal direction and the home point,
 * a trail of the flight, a line from the aircraft to home, and coloured overlays for fly zones and
 * custom unlock zones read from the SDK's FlyZoneManager. One of the four init*Map methods builds
 * a provider map view, and postInit draws the first markers once the map is ready. Key values are
 * stored into plain fields by transformValue, and updateWidget redraws from those fields. SDK and
 * account callbacks post their drawing and dialogs through a Handler before touching the map or
 * showing dialogs.
 */
package dji.ux.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import com.dji.mapkit.amap.provider.AMapProvider;
import com.dji.mapkit.core.Mapkit;
import com.dji.mapkit.core.MapkitOptions;
import com.dji.mapkit.core.camera.DJICameraUpdate;
import com.dji.mapkit.core.camera.DJICameraUpdateFactory;
import com.dji.mapkit.core.exceptions.MapkitInitializerException;
import com.dji.mapkit.core.maps.DJIMap;
import com.dji.mapkit.core.maps.DJIMapView;
import com.dji.mapkit.core.maps.DJIMapViewInternal;
import com.dji.mapkit.core.models.DJIBitmapDescriptor;
import com.dji.mapkit.core.models.DJIBitmapDescriptorFactory;
import com.dji.mapkit.core.models.DJICameraPosition;
import com.dji.mapkit.core.models.DJILatLng;
import com.dji.mapkit.core.models.DJILatLngBounds;
import com.dji.mapkit.core.models.annotations.DJICircle;
import com.dji.mapkit.core.models.annotations.DJICircleOptions;
import com.dji.mapkit.core.models.annotations.DJIMarker;
import com.dji.mapkit.core.models.annotations.DJIMarkerOptions;
import com.dji.mapkit.core.models.annotations.DJIPolygon;
import com.dji.mapkit.core.models.annotations.DJIPolygonOptions;
import com.dji.mapkit.core.models.annotations.DJIPolyline;
import com.dji.mapkit.core.models.annotations.DJIPolylineOptions;
import com.dji.mapkit.core.providers.MapProvider;
import com.dji.mapkit.google.provider.GoogleProvider;
import com.dji.mapkit.here.provider.HereProvider;
import com.dji.mapkit.mapbox.provider.MapboxProvider;
import com.here.android.mpa.common.ApplicationContext;
import com.here.android.mpa.common.MapEngine;
import com.here.android.mpa.common.OnEngineInitListener;

import dji.common.error.DJIError;
import dji.common.flightcontroller.flyzone.CustomUnlockZone;
import dji.common.flightcontroller.flyzone.FlyZoneCategory;
import dji.common.flightcontroller.flyzone.FlyZoneInformation;
import dji.common.flightcontroller.flyzone.FlyZoneState;
import dji.common.flightcontroller.flyzone.FlyZoneType;
import dji.common.flightcontroller.flyzone.SubFlyZoneInformation;
import dji.common.flightcontroller.flyzone.SubFlyZoneShape;
import dji.common.flightcontroller.flyzone.UnlockedZoneGroup;
import dji.common.model.LocationCoordinate2D;
import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;
import dji.internal.geofeature.flyforbid.Utils;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.GimbalKey;
import dji.keysdk.ProductKey;
import dji.log.DJILog;
import dji.sdk.flightcontroller.FlyZoneManager;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdk.useraccount.UserAccountManager;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.AnalyticsUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The MapWidget displays the following on a map-view in a container:
 * - The flight path of the aircraft starting with the takoff location
 * - The location of the aircraft and the direction the gimbal is pointed in
 * - The location of the home-point and the vector from the aircraft to the home-point
 * - Areas of the map that require authorization to fly into, different areas have different levels
 * of severeity by color rendering and/or tap for information (eg. airports)
 */
@SuppressWarnings("unused")
public class MapWidget extends FrameLayoutWidget
        implements View.OnTouchListener, View.OnClickListener {

    //region Fields
    private static final String TAG = "MapWidget";
    /**
     * Duration in milliseconds of each rotation animation started by animateAircraftHeading.
     */
    private static final int ROTATION_ANIM_DURATION = 100;
    /**
     * Duration in milliseconds of each position animation started by animateAircraftMarker, which
     * moves the aircraft and gimbal markers together.
     */
    private static final int FLIGHT_ANIM_DURATION = 130;
    /**
     * These values become marker zIndex values, so the aircraft icon (7) draws above the gimbal
     * icon (6), which draws above the home icon (5) when they overlap.
     */
    private static final int HOME_MARKER_ELEVATION = 5;
    private static final int GIMBAL_MARKER_ELEVATION = 6;
    private static final int AIRCRAFT_MARKER_ELEVATION = 7;
    /**
     * Titles given to the widget's own markers. The marker click listener forwards these titles to
     * onMarkerClickListener instead of trying to parse them as fly zone IDs.
     */
    private static final String HOME_MARKER = "homemarker";
    private static final String AIRCRAFT_MARKER = "aircraftmarker";
    private static final String GIMBAL_YAW_MARKER = "gimbalyawmarker";
    /**
     * Starting value for every stored latitude and longitude. 181 degrees lies outside both the
     * latitude range of -90 to 90 and the longitude range of -180 to 180.
     */
    private static final int INVALID_COORDINATE = 181;
    /**
     * Map type names passed to AnalyticsUtils.sendMapTypeEvent by the matching init method.
     */
    private static final String MAP_TYPE_GOOGLE = "google";
    private static final String MAP_TYPE_AMAP = "amap";
    private static final String MAP_TYPE_HERE = "here";
    private static final String MAP_TYPE_MAPBOX = "mapbox";

    /**
     * Map view built by the chosen provider. It stays null until an init method runs, and every
     * lifecycle pass-through checks for that.
     */
    private DJIMapViewInternal mapView;
    /**
     * Set by the provider's async ready callback. Most drawing methods return early while it is
     * null, so positions received before that point are drawn later by postInit.
     */
    private DJIMap map;
    /**
     * Legend swatches. updateLegendColor recolours their backgrounds so the legend matches the
     * colours used for the overlays.
     */
    private ImageView warningLegend;
    private ImageView enhancedWarningLegend;
    private ImageView authorizedLegend;
    private ImageView restrictedLegend;
    private ImageView selfUnlockLegend;
    private ImageView customUnlockLegend;
    private ImageView customUnlockOnAircraftLegend;
    private ImageView customUnlockEnabledLegend;
    private RelativeLayout legendRelativeLayout;

    /**
     * Anchor fractions for the home icon; setHomeBitmap applies them to an existing home marker.
     */
    private float homeIconAnchorX = 0.5f;
    private float homeIconAnchorY = 0.5f;
    private DJIMarker homeMarker;
    private Bitmap homeBitmap;
    /**
     * Applied when the home marker is created and again by setHomeVisible.
     */
    private boolean isHomeVisible = true;

    private float aircraftIconAnchorX = 0.5f;
    private float aircraftIconAnchorY = 0.5f;
    private DJIMarker aircraftMarker;
    /**
     * Rotation last given to the aircraft marker, already reduced by the camera bearing.
     * updateWidget compares it with the raw heading to choose between animating and snapping.
     */
    private float aircraftMarkerHeading;
    private Bitmap aircraftBitmap;

    private boolean isGimbalYawVisible = true;
    /**
     * Placed at the aircraft position and moved with it in every animation frame; its rotation
     * adds the gimbal yaw to the aircraft heading.
     */
    protected DJIMarker gimbalYawMarker;
    private Bitmap gimbalYawBitmap;

    private DJIPolyline flightPathLine;
    /**
     * Positions that make up the trail. updateFlightPath keeps it either empty or at least two
     * entries long.
     */
    private List<DJILatLng> flightPathPoints = new ArrayList<>();

    /**
     * Two-point line from the aircraft marker to home; null while the direction line is disabled
     * or not yet drawn.
     */
    private DJIPolyline homeLine;
    private boolean homeDirectionEnabled = true;
    private int homeDirectionColor = Color.GREEN;
    private float homeDirectionWidth = 5.0f;

    private boolean flightPathEnabled = true;
    private int flightPathColor = Color.WHITE;
    private float flightPathWidth = 5.0f;

    /**
     * Drawn fly zone shapes. A zone's main circle is keyed by its ID, for example "12", and a sub
     * zone by ID and area ID, for example "12_3", so both can live in one map. hideFlyZones
     * removes and clears both maps.
     */
    private Map<String, DJICircle> zoneCircleMap = new HashMap<>();
    private Map<String, DJIPolygon> zonePolygonMap = new HashMap<>();

    /**
     * Zone information by fly zone ID, replaced at the start of each query and filled by
     * drawFlyZones. The marker click listener uses it to turn a tapped marker's title back into
     * the zone it stands for.
     */
    private Map<Integer, FlyZoneInformation> flyZoneMarkerInformationMap = new HashMap<>();
    /**
     * Self-unlock markers keyed by zone ID string. Whether a tapped title is in the locked map
     * decides if a tap starts unlocking or only shows the unlock end time.
     */
    private Map<String, DJIMarker> flyZoneLockedMarkerMap = new HashMap<>();
    private Map<String, DJIMarker> flyZoneUnlockedMarkerMap = new HashMap<>();
    /**
     * Visibility given to every self-unlock marker, both when drawn and through
     * setTapToUnlockEnabled.
     */
    private boolean isFlyZoneUnlockingEnabled = true;
    private DJIBitmapDescriptor selfUnlockedImg;
    private float selfUnlockedImgXAnchor = 0.5f;
    private float selfUnlockedImgYAnchor = 0.5f;
    private DJIBitmapDescriptor selfLockedImg;
    private float selfLockedImgXAnchor = 0.5f;
    private float selfLockedImgYAnchor = 0.5f;
    /**
     * Per-category stroke colour and fill alpha. Alpha values go to ColorUtils.setAlphaComponent
     * on a 0 to 255 scale, so the default 26 gives a fill about 10 percent opaque.
     */
    private Map<FlyZoneCategory, Integer> flyZoneColorMap;
    private Map<FlyZoneCategory, Integer> flyZoneAlphaMap;
    private int selfUnlockColor;
    private int selfUnlockAlpha = 26;
    /**
     * Categories to draw. It starts empty, so no fly zone query runs until a category is made
     * visible.
     */
    private Set<FlyZoneCategory> visibleFlyZoneSet;
    /**
     * Set while a surrounding-zone query is in flight so that overlapping triggers from keys,
     * state callbacks and setters do not start a second query.
     */
    private boolean queryingFlyZones = false;
    /**
     * Ensures the fly zone state callback is registered only once, the first time
     * updateAircraftLocation sees a FlyZoneManager.
     */
    private boolean flyZoneManagerInitialized = false;
    private float flyZoneBorderWidth = 5.0f;
    /**
     * Colour that replaces the category colour for any sub zone with a non-zero maximum flight
     * height.
     */
    private int maximumHeightColor;
    private int maximumHeightAlpha = 26;

    /**
     * When false, verifyUserAndGetCustomUnlockZones only removes custom unlock overlays and draws
     * nothing.
     */
    private boolean customUnlockZonesVisibility = false;
    private DJIBitmapDescriptor customUnlockEnabledImg;
    private float customUnlockImgEnabledXAnchor = 0.5f;
    private float customUnlockImgEnabledYAnchor = 0.5f;
    private DJIBitmapDescriptor customUnlockSentToAircraftImg;
    private float customUnlockSentToAircraftImgXAnchor = 0.5f;
    private float customUnlockSentToAircraftImgYAnchor = 0.5f;
    /**
     * Custom unlock zones as last read from the aircraft, keyed by zone ID. Replaced on each
     * successful read and used by the click listener to decide between enabling and disabling.
     */
    private Map<Integer, CustomUnlockZone> customUnlockZonesOnAircraft = new HashMap<>();
    /**
     * Custom unlock overlays currently on the map, kept only so hideCustomUnlockZones can remove
     * them.
     */
    private Set<DJIMarker> customUnlockMarkersSet = new HashSet<>();
    private Set<DJICircle> customUnlockCircleSet = new HashSet<>();
    private int customUnlockColor;
    private int customUnlockColorAlpha = 26;
    private int customUnlockSentToAircraftColor;
    private int customUnlockSentToAircraftColorAlpha = 26;
    private int customUnlockEnabledColor;
    private int customUnlockEnabledColorAlpha = 26;

    /**
     * Application listener that receives taps on the widget's own markers and on any marker whose
     * title is not a known zone ID.
     */
    private DJIMap.OnMarkerClickListener onMarkerClickListener;

    /**
     * Most recently built dialog; each new dialog overwrites this reference.
     */
    private AlertDialog alertDialog;

    /**
     * Theme passed to every AlertDialog.Builder; changing it affects only dialogs built
     * afterwards.
     */
    private int alertDialogTheme = R.style.MapWidgetTheme;

    /**
     * Which marker the camera follows. With NONE setMapCenter builds no camera move, though
     * auto-framing still runs.
     */
    public enum MapCenterLock {
        NONE,
        AIRCRAFT,
        HOME
    }

    private MapCenterLock mapCenterLockMode = MapCenterLock.AIRCRAFT;
    /**
     * Starts above the refresh interval of 200 so the first updateCameraPosition call recentres at
     * once. Trace: the first call makes it 202, the camera moves and the counter resets to 0;
     * calls 1 to 200 after that do nothing, and the 201st recentres again.
     */
    private int centerRefreshCounter = 201;
    /**
     * When true, setMapCenter also fits the camera around home and aircraft through
     * autoFrameMapBounds.
     */
    private boolean isAutoFrameMapBounds = false;
    /**
     * Tracked by onTouch; while true setMapCenter returns without moving the camera, so a user
     * drag is not overridden.
     */
    private boolean isTouching = false;

    /**
     * Raw key values written by transformValue. They hold INVALID_COORDINATE until the first value
     * for that key arrives.
     */
    private double aircraftLat = INVALID_COORDINATE;
    private double aircraftLng = INVALID_COORDINATE;
    private double homeLat = INVALID_COORDINATE;
    private double homeLng = INVALID_COORDINATE;
    private float aircraftHeading;
    /**
     * Gimbal yaw as delivered by its key; setGimbalHeading adds the aircraft heading to it before
     * rotating the marker.
     */
    private float gimbalHeading = 0;

    /**
     * isFlyZoneLegendVisible is only stored; isLoginIndicatorVisible decides the login button's
     * visibility in handleLoginIndicatorVisibility.
     */
    private boolean isFlyZoneLegendVisible = false;
    private boolean isLoginIndicatorVisible = false;
    private Button buttonLogin;

    //region Lifecycle
    public MapWidget(@NonNull Context context) {
        // Chains to the three-argument constructor with no attributes and a default style of 0.
        this(context, null);
    }

    public MapWidget(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapWidget(@NonNull Context context,
                     @Nullable AttributeSet attrs,
                     int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Called by postInit after the home and aircraft markers have had a chance to be drawn; the
     * map passed in is whatever the provider returned.
     */
    public interface OnMapReadyListener {
        void onMapReady(@Nullable DJIMap map);
    }

    @Override
    public void initView(@NonNull Context context, @Nullable AttributeSet attrs,
                            int defStyleAttr) {
        // The layout must be inflated first because initLegend and initUserLoginStatus look up
        // views inside it.
        super.initView(context, attrs, defStyleAttr);
        inflate(context, R.layout.widget_map, this);

        initLegend();

        initUserLoginStatus();

        // Each default bitmap is decoded only when none is already held, so a bitmap set earlier
        // is kept.
        if (null == aircraftBitmap) {
            aircraftBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_compass_aircraft);
        }
        if (null == homeBitmap) {
            homeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.ic_compass_home);
        }
        if (null == gimbalYawBitmap) {
            gimbalYawBitmap =
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_map_gimbal_yaw);
        }

        // The custom unlock icons start from the same lock and unlock drawables as the self-unlock
        // icons until their setters replace them.
        selfUnlockedImg = DJIBitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.unlock));
        selfLockedImg = DJIBitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.lock));
        customUnlockEnabledImg = DJIBitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.unlock));
        customUnlockSentToAircraftImg = DJIBitmapDescriptorFactory.fromBitmap(
                BitmapFactory.decodeResource(getResources(), R.drawable.lock));
        // Pushes the region flags into Mapkit before any provider map view is built.
        updateHomeCountry();
        visibleFlyZoneSet = new HashSet<>();

        // Colours must be loaded before initFlyZoneLegend, which reads them from flyZoneColorMap
        // and unboxes each value.
        initDefaultFlyZoneColors();
        initFlyZoneLegend();
    }

    /**
     * Paints every legend swatch from the current colour fields; category swatches come from
     * flyZoneColorMap through updateFlyZoneLegend.
     */
    private void initFlyZoneLegend() {
        updateFlyZoneLegend();
        updateLegendColor(selfUnlockLegend, selfUnlockColor);
        updateLegendColor(customUnlockLegend, customUnlockColor);
        updateLegendColor(customUnlockOnAircraftLegend, customUnlockSentToAircraftColor);
        updateLegendColor(customUnlockEnabledLegend, customUnlockEnabledColor);
    }

    /**
     * Loads default colours from resources. Every category gets alpha 26 of 255; the maximum
     * height, self-unlock and three custom unlock colours have their alpha kept in separate
     * fields.
     */
    private void initDefaultFlyZoneColors() {
        flyZoneColorMap = new HashMap<>();
        flyZoneColorMap.put(FlyZoneCategory.WARNING, getResources().getColor(R.color.zone_warning));
        flyZoneColorMap.put(FlyZoneCategory.ENHANCED_WARNING,
                getResources().getColor(R.color.zone_warning_enhanced));
        flyZoneColorMap.put(FlyZoneCategory.AUTHORIZATION,
                getResources().getColor(R.color.zone_authorization));
        flyZoneColorMap.put(FlyZoneCategory.RESTRICTED, getResources().getColor(R.color.zone_restricted));

        flyZoneAlphaMap = new HashMap<>();
        flyZoneAlphaMap.put(FlyZoneCategory.WARNING, 26);
        flyZoneAlphaMap.put(FlyZoneCategory.ENHANCED_WARNING, 26);
        flyZoneAlphaMap.put(FlyZoneCategory.AUTHORIZATION, 26);
        flyZoneAlphaMap.put(FlyZoneCategory.RESTRICTED, 26);

        maximumHeightColor = getResources().getColor(R.color.zone_altitude);
        selfUnlockColor = getResources().getColor(R.color.unlocked_border);
        customUnlockColor = getResources().getColor(R.color.custom_unlock_not_sent);
        customUnlockSentToAircraftColor = getResources().getColor(R.color.custom_unlock_sent);
        customUnlockEnabledColor = getResources().getColor(R.color.custom_unlock_enabled);
    }

    private void initLegend() {
        // Finds the legend container and its swatches in the inflated layout; showFlyZoneLegend
        // toggles the container as a whole.
        legendRelativeLayout = (RelativeLayout) findViewById(R.id.legend_relativeLayout);

        warningLegend = (ImageView) findViewById(R.id.image_legend_warning_zone);
        enhancedWarningLegend = (ImageView) findViewById(R.id.image_legend_enhanced_warning_zone);
        authorizedLegend = (ImageView) findViewById(R.id.image_legend_authorized_zone);
        restrictedLegend = (ImageView) findViewById(R.id.image_legend_restricted_zone);
        selfUnlockLegend = (ImageView) findViewById(R.id.image_legend_self_unlock_zone);
        customUnlockLegend = (ImageView) findViewById(R.id.image_legend_custom_unlock_zone);
        customUnlockOnAircraftLegend =
                (ImageView) findViewById(R.id.image_legend_custom_unlock_aircraft_zone);
        customUnlockEnabledLegend =
                (ImageView) findViewById(R.id.image_legend_custom_unlock_enabled_zone);
    }

    private void initUserLoginStatus() {
        // The widget itself is the click listener; onClick checks the view ID and routes to
        // handleLoginButtonClick.
        buttonLogin = findViewById(R.id.button_user_log_in);
        buttonLogin.setOnClickListener(this);
    }

    /**
     * To initialize an AMap, call initAMap and pass a listener for when the map is ready
     *
     * @param onMapReadyListener the listener for when the map is ready
     */
    public void initAMap(@Nullable final OnMapReadyListener onMapReadyListener) {
        // Every init method follows the same sequence: send the analytics event, build a provider
        // and options, create the map view, add it, then wait for the async map before calling
        // postInit.
        AnalyticsUtils.sendMapTypeEvent(MAP_TYPE_AMAP);
        MapProvider mapProvider = new AMapProvider();
        MapkitOptions mapkitOptions = new MapkitOptions.Builder().addMapProvider(2)
                .build();
        mapView = mapProvider.dispatchMapViewRequest(context, mapkitOptions);
        // Index 0 places the map first among the children, so the legend and login button inflated
        // from the layout draw on top of it.
        addView((ViewGroup) mapView, 0);
        mapView.getDJIMapAsync(new DJIMapView.OnDJIMapReadyCallback() {
            @Override
            public void onDJIMapReady(@Nullable DJIMap djiMap) {
                // The map must be assigned before postInit, which reads it through getMap and
                // draws markers on it.
                map = djiMap;
                postInit(onMapReadyListener);
            }
        });
    }

    /**
     * To initialize an Google Map, call initGoogleMap and pass a listener for when the map is
     * ready
     *
     * @param onMapReadyListener the listener for when the map is ready
     */
    public void initGoogleMap(@Nullable final OnMapReadyListener onMapReadyListener) {
        AnalyticsUtils.sendMapTypeEvent(MAP_TYPE_GOOGLE);
        MapProvider mapProvider = new GoogleProvider();
        MapkitOptions mapkitOptions =
                new MapkitOptions.Builder().addMapProvider(1).build();
        mapView = mapProvider.dispatchMapViewRequest(context, mapkitOptions);
        addView((ViewGroup) mapView, 0);
        mapView.getDJIMapAsync(new DJIMapView.OnDJIMapReadyCallback() {
            @Override
            public void onDJIMapReady(@Nullable DJIMap djiMap) {
                map = djiMap;
                postInit(onMapReadyListener);
            }
        });
    }

    /**
     * To initialize an Here Map, call initHeremap and pass a listener for when the map is ready
     *
     * @param onMapReadyListener the listener for when the map is ready
     */
    public void initHereMap(@Nullable final OnMapReadyListener onMapReadyListener) {
        AnalyticsUtils.sendMapTypeEvent(MAP_TYPE_HERE);
        // The HERE engine must finish its own initialisation before the map view can be requested,
        // so everything else happens inside this completion callback.
        MapEngine.getInstance()
                .init(new ApplicationContext(context), new OnEngineInitListener() {
                    @Override
                    public void onEngineInitializationCompleted(
                            OnEngineInitListener.Error error) {
                        // Only a NONE result goes on to build the map view and wait for the map.
                        if (error == OnEngineInitListener.Error.NONE) {
                            // map engine now is online and ready to use
                            MapProvider mapProvider = new HereProvider();
                            MapkitOptions mapkitOptions = new MapkitOptions.Builder().addMapProvider(
                                    4).build();
                            mapView = mapProvider.dispatchMapViewRequest(context, mapkitOptions);
                            addView((ViewGroup) mapView, 0);
                            mapView.getDJIMapAsync(
                                    new DJIMapView.OnDJIMapReadyCallback() {
                                        @Override
                                        public void onDJIMapReady(@Nullable DJIMap djiMap) {
                                            map = djiMap;
                                            postInit(onMapReadyListener);
                                        }
                                    });
                        } else if (null != error) {
                            // A non-NONE error is logged and then thrown from inside the engine
                            // callback; a null error does nothing at all.
                            DJILog.e(TAG, "" + error.name());
                            DJILog.e(TAG, "" + error.getDetails());
                            DJILog.e(TAG, "" + error.getStackTrace());
                            throw new MapkitInitializerException(error.getDetails());
                        }
                    }
                });
    }

    /**
     * To initialize an Mapbox Map, call initMapboxMap and pass a listener for when the map is
     * ready
     *
     * @param onMapReadyListener the listener for when the map is ready
     * @param accessToken        your Mapbox account access token
     */
    public void initMapboxMap(@Nullable final OnMapReadyListener onMapReadyListener,
                              @NonNull String accessToken) {
        AnalyticsUtils.sendMapTypeEvent(MAP_TYPE_MAPBOX);
        // The access token is handed to Mapkit before the provider is created and the map view
        // requested.
        Mapkit.mapboxAccessToken(accessToken);
        MapProvider mapProvider = new MapboxProvider();
        MapkitOptions mapkitOptions =
                new MapkitOptions.Builder().addMapProvider(3).build();
        mapView = mapProvider.dispatchMapViewRequest(context, mapkitOptions);
        addView((ViewGroup) mapView, 0);
        mapView.getDJIMapAsync(new DJIMapView.OnDJIMapReadyCallback() {
            @Override
            public void onDJIMapReady(@Nullable DJIMap djiMap) {
                map = djiMap;
                postInit(onMapReadyListener);
            }
        });
    }

    private void postInit(@Nullable OnMapReadyListener onMapReadyListener) {

        // Draws home and aircraft from values that may have arrived before the map existed; both
        // calls do nothing while their coordinates are still invalid.
        updateHomeLocation();
        updateAircraftLocation();

        // Starts a fly zone query only if categories were made visible before the map became
        // ready.
        if (null != visibleFlyZoneSet && !visibleFlyZoneSet.isEmpty()) {
            getFlyZones();
        }

        // The application listener runs after the initial markers are drawn, so it sees a map that
        // already holds them.
        if (null != onMapReadyListener) {
            onMapReadyListener.onMapReady(getMap());
        }

        // Routes every marker tap. Empty titles and the three widget titles go to
        // onMarkerClickListener. A numeric title is looked up as a fly zone ID first and as a
        // custom unlock zone ID second. For example, tapping a marker titled "1234" whose key is
        // in flyZoneLockedMarkerMap starts the unlock flow, while the same ID with an unlocked
        // marker shows its end time. Non-numeric titles fall into the NumberFormatException branch
        // and are forwarded.
        map.setOnMarkerClickListener(new DJIMap.OnMarkerClickListener() {
            @Override
            public boolean onMarkerClick(@NonNull DJIMarker marker) {
                String title = marker.getTitle();
                if (null == title || title.length() <= 0 || GIMBAL_YAW_MARKER.equals(title)
                        || AIRCRAFT_MARKER.equals(title) || HOME_MARKER.equals(title)) {
                    if (null != onMarkerClickListener) {
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                    return true;
                }
                try {
                    int zoneID = Integer.parseInt(title);
                    // Fly zones are checked before custom unlock zones, so an ID present in both
                    // maps is always handled as a fly zone.
                    if (null != flyZoneMarkerInformationMap.get(zoneID)) {
                        FlyZoneInformation flyZoneToUpdate =
                                flyZoneMarkerInformationMap.get(zoneID);
                        if (flyZoneLockedMarkerMap.containsKey(title)) {
                            verifyUserAndUnlock(flyZoneToUpdate);
                        } else {
                            String message = getResources().getString(R.string.fly_zone_unlock_end_time,
                                    flyZoneToUpdate.getUnlockEndTime());
                            showSingleButtonDialog(flyZoneToUpdate.getName(), message);
                        }
                    } else if (null != customUnlockZonesOnAircraft.get(zoneID)) {
                        CustomUnlockZone customUnlockZone = customUnlockZonesOnAircraft.get(zoneID);
                        // Tapping an enabled custom zone starts the disable flow; tapping one that
                        // is only on the aircraft starts the enable flow.
                        if (customUnlockZone.isEnabled()) {
                            verifyUserAndDisable();
                        } else {
                            verifyUserAndEnable(customUnlockZone);
                        }
                    } else {
                        DJILog.d(TAG, "Marker title is not a valid fly zone id");
                        if (null != onMarkerClickListener) {
                            onMarkerClickListener.onMarkerClick(marker);
                        }
                    }
                } catch (NumberFormatException e) {
                    if (null != onMarkerClickListener) {
                        onMarkerClickListener.onMarkerClick(marker);
                    }
                }
                // Every path returns true, including the forwarded ones, whatever the application
                // listener returned.
                return true;
            }
        });
    }
    //endregion

    //region Life-cycle Methods
    public void onCreate(@Nullable Bundle savedState) {
        // These pass-throughs forward the host's lifecycle calls to the map view and do nothing
        // before an init method has created it.
        if (null != mapView) {
            mapView.onCreate(savedState);
        }
    }

    public void onSaveInstanceState(@NonNull Bundle outState) {
        if (null != mapView) {
            mapView.onSaveInstanceState(outState);
        }
    }

    public void onLowMemory() {
        if (null != mapView) {
            mapView.onLowMemory();
        }
    }

    public void onResume() {
        if (null != mapView) {
            mapView.onResume();
        }
    }

    public void onPause() {
        if (null != mapView) {
            mapView.onPause();
        }
    }

    public void onDestroy() {
        if (null != mapView) {
            // A NullPointerException thrown by the provider during destruction is logged and
            // swallowed, so destroying the host can continue.
            try {
                mapView.onDestroy();
            } catch (NullPointerException e) {
                DJILog.e(TAG, "Error while attempting MapView.onDestroy(), ignoring exception"
                        + e);
            }
        }
    }

    @Override
    public void destroy() {
        // Unregisters the fly zone state callback that updateAircraftLocation installed before the
        // base class tears down.
        if (DJISDKManager.getInstance().getFlyZoneManager() != null) {
            DJISDKManager.getInstance().getFlyZoneManager().setFlyZoneStateCallback(null);
        }

        super.destroy();
    }
    //endregion

    //region Widget Methods
    @Nullable
    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        // This widget has no appearance model, so it returns null.
        return null;
    }

    @Override
    public void initKey() {
        // Eight keys are created and each is passed to addDependentKey. The serial number key only
        // feeds transformValue and has no branch in updateWidget.
        aircraftLatitudeKey = FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LATITUDE);
        aircraftLongitudeKey = FlightControllerKey.create(FlightControllerKey.AIRCRAFT_LOCATION_LONGITUDE);
        aircraftHeadingKey = FlightControllerKey.create(FlightControllerKey.COMPASS_HEADING);
        homeLatitudeKey = FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LATITUDE);
        homeLongitudeKey = FlightControllerKey.create(FlightControllerKey.HOME_LOCATION_LONGITUDE);
        gimbalYawKey = GimbalKey.create(GimbalKey.YAW_ANGLE_WITH_AIRCRAFT_IN_DEGREE);
        connectionKey = ProductKey.create(ProductKey.CONNECTION);
        flightControllerSerialNumberKey = FlightControllerKey.create(FlightControllerKey.SERIAL_NUMBER);

        addDependentKey(aircraftLatitudeKey);
        addDependentKey(aircraftLongitudeKey);
        addDependentKey(aircraftHeadingKey);
        addDependentKey(homeLatitudeKey);
        addDependentKey(homeLongitudeKey);
        addDependentKey(gimbalYawKey);
        addDependentKey(connectionKey);
        addDependentKey(flightControllerSerialNumberKey);
    }

    /**
     * Key fields compared by equals in transformValue and updateWidget to tell which value
     * changed.
     */
    private DJIKey aircraftLatitudeKey;
    private DJIKey aircraftLongitudeKey;
    private DJIKey aircraftHeadingKey;
    private DJIKey homeLatitudeKey;
    private DJIKey homeLongitudeKey;
    private DJIKey gimbalYawKey;
    private DJIKey connectionKey;
    private DJIKey flightControllerSerialNumberKey;

    /**
     * Flight controller serial, used by getCustomUnlockZones to pick the matching unlocked zone
     * group. It stays null until its key delivers a value.
     */
    private String flightControllerSerialNumber;

    @Override
    public void updateWidget(DJIKey key) {
        // Reads only fields that transformValue filled; either coordinate changing redraws the
        // whole aircraft position.
        if (key.equals(aircraftLatitudeKey) || key.equals(aircraftLongitudeKey)) {
            updateAircraftLocation();
        } else if (key.equals(aircraftHeadingKey)) {
            //Make sure the values are in the same direction or north, otherwise we'll see the
            //aircraft icon spin around when crossing between positive and negative values.
            if (!(aircraftHeading >= 0 && aircraftMarkerHeading >= 0) &&
                    !(aircraftHeading <= 0 && aircraftMarkerHeading <= 0)) {
                // The signs differ, for example a raw heading of -170 against a marker heading of
                // 170. Animating would sweep 340 degrees through north, so the heading is set
                // directly instead.
                setAircraftHeading();
            } else if (null != map) {
                // The target is the heading minus the camera bearing so the icon keeps its compass
                // direction when the map is rotated; for example, heading 90 with bearing 30 gives
                // a rotation of 60.
                animateAircraftHeading(aircraftMarkerHeading,
                        aircraftHeading - map.getCameraPosition().bearing);
            } else {
                setAircraftHeading();
            }
            // The gimbal marker's rotation includes the aircraft heading, so it is recomputed
            // whenever the heading changes.
            setGimbalHeading();
        } else if (key.equals(homeLatitudeKey) || key.equals(homeLongitudeKey)) {
            updateHomeLocation();
        } else if (key.equals(gimbalYawKey)) {
            setGimbalHeading();
        } else if (key.equals(connectionKey)) {
            // A connection change refetches fly zones; getFlyZones returns early when no product
            // is present.
            getFlyZones();
        }
    }

    @Override
    public void transformValue(Object o, DJIKey key) {
        // Only casts and stores each value; nothing is redrawn here. A value of an unexpected type
        // throws ClassCastException.
        if (key.equals(aircraftLatitudeKey)) {
            aircraftLat = (double) o;
        } else if (key.equals(aircraftLongitudeKey)) {
            aircraftLng = (double) o;
        } else if (key.equals(aircraftHeadingKey)) {
            aircraftHeading = (float) o;
        } else if (key.equals(homeLatitudeKey)) {
            homeLat = (double) o;
        } else if (key.equals(homeLongitudeKey)) {
            homeLng = (double) o;
        } else if (key.equals(gimbalYawKey)) {
            gimbalHeading = (float) o;
        } else if (key.equals(flightControllerSerialNumberKey)) {
            flightControllerSerialNumber = (String) o;
        }
    }

    @Nullable
    public DJIMap getMap() {
        return map;
    }

    @Override
    public boolean onTouch(@NonNull View view, @NonNull MotionEvent motionEvent) {
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isTouching = true;
                break;
            case MotionEvent.ACTION_UP:
                isTouching = false;
                break;
            default:
                break;
        }
        return true;
    }
    //endregion

    //region Private Methods
    private void updateHomeCountry() {
        // Pushes region flags from Utils into Mapkit; called at start-up and after each home
        // update.
        Mapkit.inMacau(Utils.isInMacau());
        Mapkit.inHongKong(Utils.isInHongKong());
        Mapkit.inMainlandChina(Utils.isInChina());
    }

    private void updateAircraftLocation() {
        // Without a map nothing is drawn, and the fly zone callback registration below is also
        // postponed.
        if (null == map) {
            return;
        }

        DJILatLng aircraftLocation = new DJILatLng(aircraftLat, aircraftLng);

        if (null != aircraftMarker) {
            // With an existing marker the move is animated from its current position; otherwise
            // markers are created only once the location is usable.
            animateAircraftMarker(aircraftLocation, aircraftMarker.getPosition());
            // The trail is extended from the marker position each time a new location arrives.
            updateFlightPath();
        } else if (aircraftLocation.isAvailable()) {
            initAircraftOnMap(aircraftLocation);
        }

        if (null != DJISDKManager.getInstance().getFlyZoneManager() && !flyZoneManagerInitialized) {
            // The state callback is registered once. Its updates are ignored while no category is
            // visible; otherwise a refetch is posted to the view's queue rather than run inside
            // the callback.
            flyZoneManagerInitialized = true;
            DJISDKManager.getInstance().getFlyZoneManager().setFlyZoneStateCallback(new FlyZoneState.Callback() {
                @Override
                public void onUpdate(@NonNull FlyZoneState flyZoneState) {
                    if (null == visibleFlyZoneSet || visibleFlyZoneSet.isEmpty()) {
                        return;
                    }

                    post(new Runnable() {
                        @Override
                        public void run() {
                            getFlyZones();
                        }
                    });
                }
            });
        }
    }

    private void updateHomeLocation() {
        // Home is drawn only when the map exists and the stored coordinates form a usable
        // location.
        DJILatLng homeLatLng = new DJILatLng(homeLat, homeLng);
        if (null == map || !homeLatLng.isAvailable()) {
            return;
        }

        if (null != homeMarker) {
            homeMarker.setPosition(homeLatLng);
            // Zoom -1 keeps the current zoom level; the recentre still waits for the refresh
            // counter.
            updateCameraPosition(-1, true);
            // The direction line's home end moves with the marker.
            updateHomeDirection();
        } else {
            initHomeOnMap(homeLatLng);
        }

        //Home location has changed, check it against fly zone list again
        if (null != visibleFlyZoneSet && !visibleFlyZoneSet.isEmpty()) {
            getFlyZones();
        }

        // Region flags are refreshed after every home update.
        updateHomeCountry();
    }

    private void initHomeOnMap(DJILatLng homeLocation) {
        // Creates the home marker with its bitmap, title, zIndex and stored visibility.
        if (null == map || !homeLocation.isAvailable()) {
            return;
        }

        DJIBitmapDescriptor homeBitmapDescriptor = DJIBitmapDescriptorFactory.fromBitmap(homeBitmap);
        DJIMarkerOptions markerOptions =
                new DJIMarkerOptions().position(homeLocation)
                        .icon(homeBitmapDescriptor)
                        .title(HOME_MARKER)
                        .zIndex(HOME_MARKER_ELEVATION)
                        .visible(isHomeVisible);
        homeMarker = map.addMarker(markerOptions);
        DJILog.d(TAG,
                "added home marker to map at (" + homeLocation.getLatitude() + "," + homeLocation.getLongitude() + ")");

        // Requests zoom 16 without animation; the move only happens if the refresh counter allows
        // it, which it does on the first call.
        updateCameraPosition(16, false);
    }

    private void updateHomeDirection() {
        // Draws or removes the aircraft-to-home line. It reads the aircraft marker's current
        // position, and animateAircraftMarker calls it every frame so the line follows the moving
        // icon.
        DJILatLng homeLocation = new DJILatLng(homeLat, homeLng);

        if (null == aircraftMarker || null == map || !homeLocation.isAvailable()) {
            return;
        }

        if (homeDirectionEnabled) {
            // The line is created once and later only has its two points replaced; disabling
            // removes it and clears the reference so re-enabling creates a new one.
            if (null != homeLine) {
                List<DJILatLng> points = new ArrayList<>();
                points.add(aircraftMarker.getPosition());
                points.add(homeLocation);
                homeLine.setPoints(points);
            } else {
                DJIPolylineOptions polylineOptions =
                        new DJIPolylineOptions().add(aircraftMarker.getPosition())
                                .add(homeLocation)
                                .color(homeDirectionColor)
                                .width(homeDirectionWidth);
                homeLine = map.addPolyline(polylineOptions);
            }
        } else if (null != homeLine) {
            homeLine.remove();
            homeLine = null;
        }
    }

    private void initAircraftOnMap(DJILatLng aircraftLocation) {
        // Creates the aircraft and gimbal markers at the same position; only the gimbal marker has
        // its visibility set from a field.
        if (null == map || !aircraftLocation.isAvailable()) {
            return;
        }

        DJIBitmapDescriptor aircraftBitmapDescriptor = DJIBitmapDescriptorFactory.fromBitmap(aircraftBitmap);
        DJIMarkerOptions aircraftMarkerOptions =
                new DJIMarkerOptions().position(aircraftLocation)
                        .icon(aircraftBitmapDescriptor)
                        .title(AIRCRAFT_MARKER)
                        .zIndex(AIRCRAFT_MARKER_ELEVATION);
        aircraftMarker = map.addMarker(aircraftMarkerOptions);
        DJIBitmapDescriptor gimbalYawBitmapDescriptor = DJIBitmapDescriptorFactory.fromBitmap(gimbalYawBitmap);
        DJIMarkerOptions gimbalMarkerOptions =
                new DJIMarkerOptions().position(aircraftLocation)
                        .icon(gimbalYawBitmapDescriptor)
                        .zIndex(GIMBAL_MARKER_ELEVATION)
                        .title(GIMBAL_YAW_MARKER)
                        .visible(isGimbalYawVisible);
        gimbalYawMarker = map.addMarker(gimbalMarkerOptions);
        DJILog.d(TAG, "added aircraft marker to map at (" + aircraftLocation.getLatitude() + "," +
                aircraftLocation.getLongitude() + ")");

        // The trail, heading and camera are updated only after both markers exist, since each of
        // those steps reads them.
        updateFlightPath();
        setAircraftHeading();
        updateCameraPosition(16, false);
    }

    private void setAircraftHeading() {
        // Rotates an existing aircraft marker, or creates the markers if missing, and then records
        // the bearing-adjusted heading for the next comparison in updateWidget.
        if (null == map) {
            return;
        }

        if (null != aircraftMarker) {
            rotateAircraftMarker(aircraftHeading - map.getCameraPosition().bearing);
        } else {
            initAircraftOnMap(new DJILatLng(aircraftLat, aircraftLng));
        }

        aircraftMarkerHeading = aircraftHeading - map.getCameraPosition().bearing;
    }

    private void rotateAircraftMarker(float aircraftHeading) {
        if (null != aircraftMarker) {
            aircraftMarker.setRotation(aircraftHeading);
        }
    }

    private void setGimbalHeading() {
        // The gimbal marker is rotated by gimbal yaw plus aircraft heading minus camera bearing;
        // for example, yaw 30, heading 90 and bearing 45 give 75.
        if (null == map) {
            return;
        }

        if (null != gimbalYawMarker) {
            rotateGimbalMarker(gimbalHeading + aircraftHeading - map.getCameraPosition().bearing);
        }
    }

    private void rotateGimbalMarker(float gimbalHeading) {
        if (null != gimbalYawMarker) {
            gimbalYawMarker.setRotation(gimbalHeading);
        }
    }

    private void animateAircraftHeading(float currentHeading, final float goalHeading) {
        // Rotates the aircraft marker linearly from currentHeading to goalHeading. The animator's
        // own start and end values are not used; only its elapsed fraction drives the rotation.
        if (null == map || null == aircraftMarker) {
            return;
        }

        ValueAnimator animator =
                ValueAnimator.ofFloat(aircraftMarkerHeading, aircraftHeading - map.getCameraPosition().bearing);
        animator.setDuration(ROTATION_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Calculate interpolated position
                final float t = valueAnimator.getAnimatedFraction();
                // Linear blend: current 10, goal 50 and a fraction of 0.5 give a rotation of 30.
                rotateAircraftMarker((t * (goalHeading - currentHeading)) + currentHeading);
            }
        });

        // Start the animation
        animator.start();

        // The marker heading is recorded as the goal as soon as the animation starts, so the next
        // heading sample is compared against where the icon is heading, not where it currently is.
        aircraftMarkerHeading = aircraftHeading - map.getCameraPosition().bearing;
    }

    /**
     * Note the argument order: the first argument is the destination and the second is the start.
     */
    private void animateAircraftMarker(final DJILatLng toPosition, final DJILatLng fromPosition) {
        final ValueAnimator animator = ValueAnimator.ofFloat(0, 1);
        animator.setDuration(FLIGHT_ANIM_DURATION);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {

                // Calculate interpolated position
                final float t = valueAnimator.getAnimatedFraction();

                // Calculate new lat and lng values
                double lat = (toPosition.getLatitude() - fromPosition.getLatitude()) * t +
                        fromPosition.getLatitude();
                double lng = (toPosition.getLongitude() - fromPosition.getLongitude()) * t +
                        fromPosition.getLongitude();

                DJILatLng newToPosition = new DJILatLng(lat, lng);

                // Frames that produce an unusable location leave both markers where they were.
                if (newToPosition.isAvailable()) {
                    if (null != aircraftMarker) {
                        aircraftMarker.setPosition(newToPosition);
                    }
                    if (null != gimbalYawMarker) {
                        gimbalYawMarker.setPosition(newToPosition);
                    }
                }

                // Each frame asks for a recentre and redraws the home line; the refresh counter
                // means most frames do not move the camera.
                updateCameraPosition(-1, true);
                updateHomeDirection();
            }
        });

        // Start the animation
        animator.start();
    }

    private void getFlyZones() {
        // Queries only when no query is running, a manager and product exist, at least one
        // category is visible, the map is ready and home is known.
        FlyZoneManager flyZoneManager = DJISDKManager.getInstance().getFlyZoneManager();
        DJILatLng homeLocation = new DJILatLng(homeLat, homeLng);

        if (queryingFlyZones || null == flyZoneManager || null == visibleFlyZoneSet ||
                visibleFlyZoneSet.isEmpty() || null == DJISDKManager.getInstance().getProduct()
                || null == map || !homeLocation.isAvailable()) {
            return;
        }

        // The lookup map is replaced before the query so taps during the query no longer see the
        // previous zones.
        flyZoneMarkerInformationMap = new HashMap<>();
        queryingFlyZones = true;
        DJISDKManager.getInstance()
                .getFlyZoneManager()
                .getFlyZonesInSurroundingArea(new CommonCallbacks.CompletionCallbackWith<ArrayList<FlyZoneInformation>>() {
                    @Override
                    public void onSuccess(final ArrayList<FlyZoneInformation> flyZones) {
                        // Logged-in users get zones unlocked for this aircraft merged in; everyone
                        // else gets only the surrounding zones.
                        if (UserAccountManager.getInstance().getUserAccountState() == UserAccountState.AUTHORIZED) {
                            DJISDKManager.getInstance()
                                    .getFlyZoneManager()
                                    .getUnlockedFlyZonesForAircraft(new CommonCallbacks.CompletionCallbackWith<List<FlyZoneInformation>>() {
                                        @Override
                                        public void onSuccess(final List<FlyZoneInformation> flyZoneInformations) {
                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // Merges by zone ID, keeping the unlocked copy. For
                                                    // example, unlocked IDs {5} and surrounding IDs {5,
                                                    // 7} give the unlocked zone 5 plus surrounding zone
                                                    // 7.
                                                    Set<Integer> ids = new HashSet<>();
                                                    for (FlyZoneInformation f : flyZoneInformations) {
                                                        ids.add(f.getFlyZoneID());
                                                    }
                                                    for (FlyZoneInformation f : flyZones) {
                                                        if (!ids.contains(f.getFlyZoneID())) {
                                                            flyZoneInformations.add(f);
                                                        }
                                                    }
                                                    drawFlyZones((ArrayList<FlyZoneInformation>) flyZoneInformations);
                                                }
                                            });
                                            // The flag is cleared as soon as the drawing is
                                            // posted, so a new query can begin before this result
                                            // is drawn.
                                            queryingFlyZones = false;
                                        }

                                        @Override
                                        public void onFailure(DJIError djiError) {
                                            new Handler(context.getMainLooper()).post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // If the unlocked list cannot be read, the
                                                    // surrounding zones are drawn alone.
                                                    drawFlyZones(flyZones);
                                                }
                                            });
                                            queryingFlyZones = false;
                                        }
                                    });
                        } else {
                            new Handler(context.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    drawFlyZones(flyZones);
                                }
                            });
                            queryingFlyZones = false;
                        }
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        DJILog.e(TAG, "FlyZone Error: " + djiError.getDescription());
                        // On failure nothing is redrawn and the previous overlays stay; clearing
                        // the flag lets the next trigger try again.
                        queryingFlyZones = false;
                    }
                });
    }

    private void drawFlyZones(ArrayList<FlyZoneInformation> flyZones) {
        // Draws one query result. The flow is: remove everything, then for each zone in a visible
        // category add its main circle, an optional lock marker and its sub zones, and record it
        // for tap lookup.
        if (null == map || null == visibleFlyZoneSet) {
            return;
        }

        // All previous overlays and markers are removed first, so only this result is shown.
        hideFlyZones();

        DJICircle circle;
        for (FlyZoneInformation information : flyZones) {
            if (!visibleFlyZoneSet.contains(information.getCategory())) {
                continue;
            }

            // A zone is a self-unlock zone when its category is AUTHORIZATION, and counts as
            // unlocked when it has an unlock end time that is still in the future.
            boolean isSelfUnlock =
                    information.getCategory() == FlyZoneCategory.AUTHORIZATION;
            boolean isSelfUnlocked = information.getUnlockEndTime() != null;

            if (isSelfUnlocked) {
                try {
                    // The end time is parsed in the device's default time zone and compared with
                    // now; a time that cannot be parsed makes the zone count as locked.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date date = new Date();
                    isSelfUnlocked = sdf.parse(information.getUnlockEndTime()).after(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    isSelfUnlocked = false;
                }
            }

            // This string key ties the main circle, the lock marker title and the click listener
            // back to the zone ID.
            String fzInfoKey = String.valueOf(information.getFlyZoneID());

            LocationCoordinate2D center = information.getCoordinate();
            double radius = information.getRadius();
            DJILatLng djiLatLng = new DJILatLng(center.getLatitude(), center.getLongitude());

            // Only CIRCLE zones get a main circle; other shapes are drawn only through their sub
            // zones.
            if (information.getFlyZoneType() == FlyZoneType.CIRCLE) {
                // An unlocked zone uses the self-unlock colour and alpha for both stroke and fill;
                // every other zone uses its category's colour and alpha.
                DJICircleOptions circleOptions =
                        new DJICircleOptions().radius(radius).center(djiLatLng).strokeColor(
                                isSelfUnlocked ? selfUnlockColor : getFlyZoneColor(information.getCategory()))
                                .strokeWidth(flyZoneBorderWidth)
                                .fillColor(ColorUtils.setAlphaComponent(isSelfUnlocked ? selfUnlockColor :
                                        getFlyZoneColor(information.getCategory()), isSelfUnlocked ?
                                        selfUnlockAlpha : getFlyZoneAlpha(information.getCategory())));

                circle = map.addSingleCircle(circleOptions);
                // A circle the map refuses, returned as null, is not recorded, so hideFlyZones
                // never tries to remove it.
                if (null != circle) {
                    zoneCircleMap.put(fzInfoKey, circle);
                }
            }

            DJIMarker djiMarker = null;
            // Unlocked zones get the open icon and locked AUTHORIZATION zones get the closed icon;
            // other categories get no marker and cannot be tapped.
            if (isSelfUnlocked) {
                DJIMarkerOptions markerOptions =
                        new DJIMarkerOptions().position(new DJILatLng(information.getCoordinate()
                                .getLatitude(), information.getCoordinate().getLongitude()))
                                .icon(selfUnlockedImg)
                                .title(fzInfoKey)
                                .anchor(selfUnlockedImgXAnchor, selfUnlockedImgYAnchor)
                                .visible(isFlyZoneUnlockingEnabled && visibleFlyZoneSet.contains(
                                        information.getCategory()));
                djiMarker = map.addMarker(markerOptions);
                // The maps were emptied by hideFlyZones, so this swap only matters when the same
                // zone ID appears twice in one list; the later entry then wins.
                if (flyZoneLockedMarkerMap.containsKey(fzInfoKey)) {
                    flyZoneLockedMarkerMap.get(fzInfoKey).remove();
                    flyZoneLockedMarkerMap.remove(fzInfoKey);
                }
                flyZoneUnlockedMarkerMap.put(fzInfoKey, djiMarker);
            } else if (isSelfUnlock) {
                DJIMarkerOptions markerOptions =
                        new DJIMarkerOptions().position(new DJILatLng(information.getCoordinate()
                                .getLatitude(), information.getCoordinate().getLongitude()))
                                .icon(selfLockedImg)
                                .title(fzInfoKey)
                                .anchor(selfLockedImgXAnchor, selfLockedImgYAnchor)
                                .visible(isFlyZoneUnlockingEnabled && visibleFlyZoneSet.contains(
                                        information.getCategory()));
                djiMarker = map.addMarker(markerOptions);
                if (flyZoneUnlockedMarkerMap.containsKey(fzInfoKey)) {
                    flyZoneUnlockedMarkerMap.get(fzInfoKey).remove();
                    flyZoneUnlockedMarkerMap.remove(fzInfoKey);
                }
                flyZoneLockedMarkerMap.put(fzInfoKey, djiMarker);
            }

            // Sub zones are drawn for every visible zone, including zones that also have a main
            // circle.
            drawSubFlyZones(information);

            // Recorded last so that a tap can resolve the marker title to this zone's information.
            flyZoneMarkerInformationMap.put(information.getFlyZoneID(), information);
        }
    }

    private void drawSubFlyZones(FlyZoneInformation information) {
        // Draws each sub zone as a circle for CYLINDER or a polygon for POLYGON, in the parent's
        // category colours; other shapes are skipped.
        if (null != information.getSubFlyZones()) {
            for (SubFlyZoneInformation subFlyZone : information.getSubFlyZones()) {
                if (subFlyZone.getShape() == SubFlyZoneShape.CYLINDER) {
                    LocationCoordinate2D subZoneCenter = subFlyZone.getCenter();
                    double subZoneRadius = subFlyZone.getRadius();
                    DJILatLng subZoneDJILatLng =
                            new DJILatLng(subZoneCenter.getLatitude(), subZoneCenter.getLongitude());
                    DJICircleOptions subZoneCircleOptions =
                            new DJICircleOptions().radius(subZoneRadius)
                                    .center(subZoneDJILatLng)
                                    .fillColor(ColorUtils.setAlphaComponent(getFlyZoneColor(information.getCategory()),
                                            getFlyZoneAlpha(information.getCategory())))
                                    .strokeWidth(flyZoneBorderWidth)
                                    .strokeColor(getFlyZoneColor(information.getCategory()));
                    // A sub zone with any non-zero maximum flight height uses the maximum height
                    // colour and alpha instead of the category colours.
                    if (subFlyZone.getMaxFlightHeight() != 0) {
                        subZoneCircleOptions.fillColor(ColorUtils.setAlphaComponent(maximumHeightColor, maximumHeightAlpha))
                                .strokeColor(maximumHeightColor);
                    }
                    DJICircle circle = map.addSingleCircle(subZoneCircleOptions);
                    if (null == circle) {
                        DJILog.e(TAG, "Invalid flyzone not added to map: " +
                                information.getFlyZoneID() + "_" + subFlyZone.getAreaID());
                    } else {
                        // Keyed by zone and area ID, for example "12_3", so several sub zones of
                        // one zone do not overwrite each other or the main circle keyed "12".
                        zoneCircleMap.put(information.getFlyZoneID() + "_" + subFlyZone.getAreaID(), circle);
                    }
                } else if (subFlyZone.getShape() == SubFlyZoneShape.POLYGON) {
                    List<LocationCoordinate2D> vertices = subFlyZone.getVertices();
                    DJIPolygonOptions subZonePolygonOptions = new DJIPolygonOptions();
                    // Vertices are added in the order the SDK returns them.
                    for (LocationCoordinate2D vertex : vertices) {
                        subZonePolygonOptions.add(new DJILatLng(vertex.getLatitude(), vertex.getLongitude()));
                    }
                    subZonePolygonOptions.fillColor(ColorUtils.setAlphaComponent(getFlyZoneColor(information.getCategory()),
                            getFlyZoneAlpha(information.getCategory())));
                    subZonePolygonOptions.strokeWidth(flyZoneBorderWidth)
                            .strokeColor(getFlyZoneColor(information.getCategory()));
                    if (subFlyZone.getMaxFlightHeight() != 0) {
                        subZonePolygonOptions.fillColor(ColorUtils.setAlphaComponent(maximumHeightColor, maximumHeightAlpha))
                                .strokeColor(maximumHeightColor);
                    }
                    DJIPolygon polygon = map.addPolygon(subZonePolygonOptions);
                    if (null == polygon) {
                        DJILog.e(TAG, "Invalid flyzone not added to map: " +
                                information.getFlyZoneID() + "_" + subFlyZone.getAreaID());
                    } else {
                        zonePolygonMap.put(information.getFlyZoneID() + "_" + subFlyZone.getAreaID(), polygon);
                    }
                }
            }
        }
    }

    private void updateFlyZoneLegend() {
        // Recolours the four category swatches from flyZoneColorMap; each value is unboxed, so
        // every category must have a colour.
        updateLegendColor(warningLegend, flyZoneColorMap.get(FlyZoneCategory.WARNING));
        updateLegendColor(enhancedWarningLegend,
                flyZoneColorMap.get(FlyZoneCategory.ENHANCED_WARNING));
        updateLegendColor(authorizedLegend, flyZoneColorMap.get(FlyZoneCategory.AUTHORIZATION));
        updateLegendColor(restrictedLegend, flyZoneColorMap.get(FlyZoneCategory.RESTRICTED));
    }

    private void updateLegendColor(ImageView legendItem, int color) {
        // Only shape, gradient and plain colour backgrounds are recoloured; any other background
        // is left as it is.
        Drawable background = legendItem.getBackground();
        if (background instanceof ShapeDrawable) {
            // cast to 'ShapeDrawable'
            ShapeDrawable shapeDrawable = (ShapeDrawable) background;
            shapeDrawable.getPaint().setColor(color);
        } else if (background instanceof GradientDrawable) {
            // cast to 'GradientDrawable'
            GradientDrawable gradientDrawable = (GradientDrawable) background;
            gradientDrawable.setColor(color);
        } else if (background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            colorDrawable.setColor(color);
        }
    }

    private void hideFlyZones() {
        // Removes the fly zone overlays and markers and empties their maps. The zone lookup map
        // and the custom unlock overlays are left untouched.
        if (null == map) {
            return;
        }

        for (DJICircle circle : zoneCircleMap.values()) {
            circle.remove();
        }

        zoneCircleMap.clear();

        for (DJIPolygon polygon : zonePolygonMap.values()) {
            polygon.remove();
        }

        zonePolygonMap.clear();

        for (DJIMarker marker : flyZoneLockedMarkerMap.values()) {
            marker.remove();
        }

        flyZoneLockedMarkerMap.clear();

        for (DJIMarker marker : flyZoneUnlockedMarkerMap.values()) {
            marker.remove();
        }

        flyZoneUnlockedMarkerMap.clear();
    }

    private void verifyCustomUnlockFlyZoneCanBeEnabled(final CustomUnlockZone customUnlockEnableZone) {
        // Only one custom zone is named in the warning: the first enabled one found while
        // iterating the map.
        boolean anyEnabled = false;
        String enabledFlyZoneName = "";
        for (CustomUnlockZone customUnlockZoneOnAircraft : customUnlockZonesOnAircraft.values()) {
            if (customUnlockZoneOnAircraft.isEnabled()) {
                anyEnabled = true;
                enabledFlyZoneName = customUnlockZoneOnAircraft.getName();
                break;
            }
        }
        // When another zone is already enabled the user must confirm first; otherwise the zone is
        // enabled straight away.
        if (anyEnabled) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
            builder.setTitle(getResources().getString(R.string.fly_zone_warning));
            String message = getResources().getString(R.string.custom_fly_zone_duplicate,
                    enabledFlyZoneName, customUnlockEnableZone.getName());
            builder.setMessage(message);
            builder.setCancelable(false);
            builder.setNegativeButton(getResources().getString(R.string.app_cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.cancel();
                        }
                    });
            builder.setPositiveButton(getResources().getString(R.string.fly_zone_unlock),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            enableCustomUnlockFlyZone(customUnlockEnableZone);
                        }
                    });
            alertDialog = builder.create();
            alertDialog.show();
        } else {
            enableCustomUnlockFlyZone(customUnlockEnableZone);
        }
    }

    private void enableCustomUnlockFlyZone(CustomUnlockZone customUnlockEnableZone) {
        // Asks the aircraft to enable the zone. On success the zones are read again and redrawn;
        // on error a dialog is shown.
        DJISDKManager.getInstance()
                .getFlyZoneManager()
                .enableCustomUnlockZone(customUnlockEnableZone, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(final DJIError djiError) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (null == djiError) {
                                    verifyUserAndGetCustomUnlockZones();
                                } else {
                                    showSingleButtonDialog(getResources().getString(R.string.app_alert),
                                            getResources().getString(R.string.custom_fly_zone_enable_failed));
                                }
                            }
                        });
                    }
                });
    }

    private void verifyUserAndEnable(final CustomUnlockZone customUnlockEnableZone) {
        // Authorized users go straight on. Users who are not logged in or whose token is out of
        // date are sent through login and then continue only if it returns AUTHORIZED; any other
        // state gets an error dialog.
        UserAccountState userAccountState = getCurrentDJIAccountLoginState();
        if (userAccountState == UserAccountState.AUTHORIZED) {
            verifyCustomUnlockFlyZoneCanBeEnabled(customUnlockEnableZone);
        } else if (userAccountState == UserAccountState.NOT_LOGGED_IN ||
                userAccountState == UserAccountState.TOKEN_OUT_OF_DATE) {
            UserAccountManager.getInstance()
                    .logIntoDJIUserAccount(getContext(),
                            new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                                @Override
                                public void onSuccess(final UserAccountState userAccountState) {
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (userAccountState == UserAccountState.AUTHORIZED) {
                                                verifyCustomUnlockFlyZoneCanBeEnabled(customUnlockEnableZone);
                                            } else { // User not authorized
                                                showSingleButtonDialog(getResources().getString(R.string.error),
                                                        getResources().getString(R.string.fly_zone_login_failed));
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(DJIError djiError) {
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSingleButtonDialog(getResources().getString(R.string.error),
                                                    getResources().getString(R.string.fly_zone_error_unidentified));
                                        }
                                    });
                                }
                            });
        } else {
            showSingleButtonDialog(getResources().getString(R.string.error),
                    getResources().getString(R.string.custom_fly_zone_unauthorized_msg));
        }
    }

    private void disableCustomUnlockFlyZone() {
        // Disabling is requested by calling enableCustomUnlockZone with null; on success the
        // custom zones are read again and redrawn.
        DJISDKManager.getInstance()
                .getFlyZoneManager()
                .enableCustomUnlockZone(null, new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(final DJIError djiError) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (null == djiError) {
                                    verifyUserAndGetCustomUnlockZones();
                                } else {
                                    showSingleButtonDialog(getResources().getString(R.string.app_alert),
                                            getResources().getString(R.string.custom_fly_zone_disable_failed));
                                }
                            }
                        });
                    }
                });
    }

    private void verifyUserAndDisable() {
        // Same account handling as verifyUserAndEnable, ending in disableCustomUnlockFlyZone.
        UserAccountState userAccountState =
                UserAccountManager.getInstance().getUserAccountState();
        if (userAccountState == UserAccountState.AUTHORIZED) {
            disableCustomUnlockFlyZone();
        } else if (userAccountState == UserAccountState.NOT_LOGGED_IN ||
                userAccountState == UserAccountState.TOKEN_OUT_OF_DATE) {
            UserAccountManager.getInstance()
                    .logIntoDJIUserAccount(getContext(),
                            new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                                @Override
                                public void onSuccess(final UserAccountState userAccountState) {
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (userAccountState == UserAccountState.AUTHORIZED) {
                                                disableCustomUnlockFlyZone();
                                            } else { // User not authorized
                                                showSingleButtonDialog(getResources().getString(
                                                        R.string.error),
                                                        getResources().getString(R.string.fly_zone_login_failed));
                                            }
                                        }
                                    });
                                }

                                @Override
                                public void onFailure(DJIError djiError) {
                                    getHandler().post(new Runnable() {
                                        @Override
                                        public void run() {
                                            showSingleButtonDialog(getResources().getString(R.string.error),
                                                    getResources().getString(R.string.fly_zone_login_failed));
                                        }
                                    });
                                }
                            });
        } else {
            showSingleButtonDialog(getResources().getString(R.string.error),
                    getResources().getString(R.string.custom_fly_zone_unauthorized_msg));
        }
    }

    private void hideCustomUnlockZones() {
        // The sets are replaced rather than cleared after their overlays are removed from the map.
        if (null != customUnlockCircleSet) {
            for (DJICircle circle : customUnlockCircleSet) {
                circle.remove();
            }

            customUnlockCircleSet = new HashSet<>();
        }

        if (null != customUnlockMarkersSet) {
            for (DJIMarker marker : customUnlockMarkersSet) {
                marker.remove();
            }

            customUnlockMarkersSet = new HashSet<>();
        }
    }

    private void showUserLoginRequirementForCustomUnlockPopup() {
        // Offers login; a login that returns AUTHORIZED goes straight to fetching custom zones,
        // without checking the visibility flag again.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
        builder.setTitle(getResources().getString(R.string.app_alert));
        String message =
                getResources().getString(R.string.custom_fly_zone_login_requirement);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.user_log_in_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UserAccountManager.getInstance()
                                .logIntoDJIUserAccount(getContext(),
                                        new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                                            @Override
                                            public void onSuccess(final UserAccountState userAccountState) {
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (userAccountState == UserAccountState.AUTHORIZED) {
                                                            getCustomUnlockZones();
                                                        } else { // User not authorized
                                                            showSingleButtonDialog(getResources().getString(
                                                                    R.string.error),
                                                                    getResources().getString(R.string.fly_zone_login_failed));
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(DJIError djiError) {
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showSingleButtonDialog(getResources().getString(
                                                                R.string.error),
                                                                getResources().getString(R.string.fly_zone_login_failed_error));
                                                    }
                                                });
                                            }
                                        });
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void updateFlightPath() {
        // Adds the aircraft marker's position to the trail once it has moved more than 0.000005
        // degrees in latitude or longitude from the last point. For example, a latitude change
        // from 22.500000 to 22.500003 is ignored, while 22.500010 is added.
        if (null == aircraftMarker) {
            return;
        }

        DJILatLng newPoint = aircraftMarker.getPosition();

        if (flightPathPoints.size() >= 2) {
            DJILatLng lastPoint = flightPathPoints.get(flightPathPoints.size() - 1);
            double distanceLat = Math.abs(lastPoint.getLatitude() - newPoint.getLatitude());
            double distanceLng = Math.abs(lastPoint.getLongitude() - newPoint.getLongitude());
            if (distanceLat > 0.000005 || distanceLng > 0.000005) {
                flightPathPoints.add(newPoint);
            }
        } else {
            // An empty trail receives the first position twice, so the list goes straight from
            // zero to two points.
            flightPathPoints.add(newPoint);
            flightPathPoints.add(newPoint);
        }

        refreshFlightPath();
    }

    private void refreshFlightPath() {
        // The polyline is created once from all points and afterwards only has its points
        // replaced; disabling the path removes the line but keeps the points.
        if (null == aircraftMarker || null == map) {
            return;
        }

        if (flightPathEnabled) {
            if (null != flightPathLine) {
                flightPathLine.setPoints(flightPathPoints);
            } else {
                DJIPolylineOptions polylineOptions =
                        new DJIPolylineOptions().addAll(flightPathPoints)
                                .color(flightPathColor)
                                .width(flightPathWidth);
                flightPathLine = map.addPolyline(polylineOptions);
            }
        } else if (null != flightPathLine) {
            flightPathLine.remove();
            flightPathLine = null;
        }
    }

    private void updateCameraPosition(int cameraZoom, boolean animateChange) {
        // Counts every call and recentres only on calls where the counter passes 200, which limits
        // camera moves while animation frames call this repeatedly.
        centerRefreshCounter++;
        int refreshInterval = 200;

        // Missing markers are created first so the camera has a target; the home and aircraft
        // update paths call back into this method only once their marker exists.
        if (null == homeMarker) {
            updateHomeLocation();
        }
        if (null == aircraftMarker) {
            updateAircraftLocation();
        }

        if (centerRefreshCounter > refreshInterval) {
            centerRefreshCounter = 0;
            setMapCenter(mapCenterLockMode, cameraZoom, animateChange);
        }
    }

    private void verifyUserAndGetCustomUnlockZones() {
        // Existing custom overlays are always removed; they are drawn again only while custom
        // zones are set to visible and the account allows it.
        hideCustomUnlockZones();
        if (customUnlockZonesVisibility) {
            UserAccountState userAccountState = getCurrentDJIAccountLoginState();
            if (userAccountState == UserAccountState.AUTHORIZED) {
                getCustomUnlockZones();
            } else if (userAccountState == UserAccountState.NOT_LOGGED_IN ||
                    userAccountState == UserAccountState.TOKEN_OUT_OF_DATE) {
                showUserLoginRequirementForCustomUnlockPopup();
            } else {
                showSingleButtonDialog(getResources().getString(R.string.error),
                        getResources().getString(R.string.custom_fly_zone_unauthorized_msg));
            }
        }
    }

    private void getCustomUnlockZones() {
        // Reads the unlocked zone groups loaded in the SDK, picks the one whose serial matches the
        // connected flight controller, then reads which of its zones are on the aircraft before
        // drawing.
        final FlyZoneManager flyZoneManager = DJISDKManager.getInstance().getFlyZoneManager();
        if (null == flyZoneManager) {
            return;
        }
        flyZoneManager.getLoadedUnlockedZoneGroups(new CommonCallbacks.CompletionCallbackWith<List<UnlockedZoneGroup>>() {
            @Override
            public void onSuccess(List<UnlockedZoneGroup> unlockedZoneGroups) {
                for (UnlockedZoneGroup group : unlockedZoneGroups) {
                    // Nothing is drawn if the serial is still null or no group matches it.
                    if (flightControllerSerialNumber != null && flightControllerSerialNumber.equals(group.getSn())) {
                        final List<CustomUnlockZone> customUnlockZoneList = group.getCustomUnlockZones();
                        flyZoneManager.getCustomUnlockZonesFromAircraft(new CommonCallbacks.CompletionCallbackWith<List<CustomUnlockZone>>() {
                            @Override
                            public void onSuccess(List<CustomUnlockZone> customUnlockZones) {
                                // The aircraft map is replaced on the callback's thread before the
                                // drawing is posted.
                                customUnlockZonesOnAircraft = new HashMap<>();
                                for (CustomUnlockZone zone : customUnlockZones) {
                                    customUnlockZonesOnAircraft.put(zone.getID(), zone);
                                }
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (CustomUnlockZone zone : customUnlockZoneList) {
                                            CustomUnlockZone customUnlockZone;
                                            boolean onAircraft;
                                            // The aircraft's copy is preferred when present
                                            // because the enabled flag used for colouring is read
                                            // from it.
                                            if (customUnlockZonesOnAircraft.containsKey(zone.getID())) {
                                                customUnlockZone = customUnlockZonesOnAircraft.get(zone.getID());
                                                onAircraft = true;
                                            } else {
                                                customUnlockZone = zone;
                                                onAircraft = false;
                                            }
                                            drawCustomUnlockFlyZones(customUnlockZone, onAircraft);
                                        }
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DJIError djiError) {
                                // If the aircraft cannot be read, every zone in the group is drawn
                                // as not on the aircraft.
                                DJILog.e(TAG, "FlyZone Error: " + djiError.getDescription());
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (CustomUnlockZone zone : customUnlockZoneList) {
                                            drawCustomUnlockFlyZones(zone, false);
                                        }
                                    }
                                });
                            }
                        });
                        // Only the first group with a matching serial is used.
                        break;
                    }
                }
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.e(TAG, "FlyZone Error: " + djiError.getDescription());
            }
        });
    }

    private void drawCustomUnlockFlyZones(CustomUnlockZone customUnlockZone, boolean isOnAircraft) {
        // Three looks: on the aircraft and enabled, on the aircraft but not enabled, and not on
        // the aircraft, each with its own colour and alpha.
        DJILatLng customUnlockLatLng =
                new DJILatLng(customUnlockZone.getCenter().getLatitude(),
                        customUnlockZone.getCenter().getLongitude());
        final DJICircleOptions finalZoneCircle = new DJICircleOptions().radius(customUnlockZone.getRadius())
                .center(customUnlockLatLng)
                .strokeWidth(flyZoneBorderWidth);
        if (isOnAircraft) {
            // Only zones on the aircraft get a marker, titled with the zone ID, so only they can
            // be tapped to enable or disable.
            final DJIMarkerOptions finalMarkerOptions = new DJIMarkerOptions().position(new DJILatLng(customUnlockZone.getCenter().getLatitude(), customUnlockZone.getCenter().getLongitude()))
                    .title(String.valueOf(customUnlockZone.getID()));
            if (customUnlockZone.isEnabled()) {
                finalZoneCircle.strokeColor(customUnlockEnabledColor)
                        .fillColor(ColorUtils.setAlphaComponent(customUnlockEnabledColor, customUnlockEnabledColorAlpha));

                finalMarkerOptions.icon(customUnlockEnabledImg).anchor(customUnlockImgEnabledXAnchor, customUnlockImgEnabledYAnchor);
            } else {
                finalZoneCircle.strokeColor(customUnlockSentToAircraftColor)
                        .fillColor(ColorUtils.setAlphaComponent(customUnlockSentToAircraftColor, customUnlockSentToAircraftColorAlpha));
                finalMarkerOptions.icon(customUnlockSentToAircraftImg)
                        .anchor(customUnlockSentToAircraftImgXAnchor, customUnlockSentToAircraftImgYAnchor);
            }
            // The map calls are posted to the view's handler; overlays are recorded in the sets
            // for later removal.
            getHandler().post(new Runnable() {
                @Override
                public void run() {
                    DJIMarker finalMarker = map.addMarker(finalMarkerOptions);
                    customUnlockMarkersSet.add(finalMarker);
                }
            });
        } else {
            finalZoneCircle.strokeColor(customUnlockColor)
                    .fillColor(ColorUtils.setAlphaComponent(customUnlockColor, customUnlockColorAlpha));
        }
        getHandler().post(new Runnable() {
            @Override
            public void run() {
                DJICircle finalCircle = map.addSingleCircle(finalZoneCircle);
                if (null != finalCircle) {
                    customUnlockCircleSet.add(finalCircle);
                }
            }
        });
    }

    private void verifyUserAndUnlock(FlyZoneInformation flyZoneInformation) {
        // Authorized users see the unlock confirmation, users who are not logged in or whose token
        // is out of date see a login prompt, and anyone else gets an error.
        UserAccountState userAccountState =
                UserAccountManager.getInstance().getUserAccountState();
        if (userAccountState == UserAccountState.AUTHORIZED) {
            unlockFlyZone(flyZoneInformation);
        } else if (userAccountState == UserAccountState.NOT_LOGGED_IN ||
                userAccountState == UserAccountState.TOKEN_OUT_OF_DATE) {
            showUserLoginRequirementForSelfUnlockPopup(flyZoneInformation);
        } else {
            showSingleButtonDialog(getResources().getString(R.string.error),
                    getResources().getString(R.string.fly_zone_unlock_failed_unauthorized));
        }
    }

    final void showSingleButtonDialog(String title, String message) {
        // Non-cancellable dialog with a single OK button; used for every error and notice in this
        // widget.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getResources().getString(R.string.app_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });
        alertDialog = builder.create();
        alertDialog.show();
    }

    final void unlockFlyZone(final FlyZoneInformation flyZoneInformation) {
        // Confirms before unlocking. The positive button sends a one-element ID list, then either
        // shows the SDK error text or refetches fly zones so the marker changes to unlocked.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
        builder.setTitle(getResources().getString(R.string.fly_zone_unlock_zone,
                flyZoneInformation.getName()));
        builder.setMessage(getResources().getString(R.string.fly_zone_unlock_confirmation));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.fly_zone_unlock),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        ArrayList<Integer> dataSource = new ArrayList<>();
                        dataSource.add(flyZoneInformation.getFlyZoneID());
                        DJISDKManager.getInstance()
                                .getFlyZoneManager()
                                .unlockFlyZones(dataSource, new CommonCallbacks.CompletionCallback() {
                                    @Override
                                    public void onResult(final DJIError djiError) {
                                        new Handler(context.getMainLooper()).post(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (djiError != null) {
                                                    showSingleButtonDialog(getResources().getString(
                                                            R.string.error), djiError.getDescription());
                                                } else {
                                                    getFlyZones();
                                                }
                                            }
                                        });
                                    }
                                });
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    private void showUserLoginRequirementForSelfUnlockPopup(final FlyZoneInformation information) {
        // Offers login for a self-unlock. A null account state shows an error without trying to
        // log in; a login that returns AUTHORIZED goes on to the unlock confirmation.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
        builder.setTitle(getResources().getString(R.string.app_alert));
        String message =
                getResources().getString(R.string.self_fly_zone_login_requirement);
        builder.setMessage(message);
        builder.setNegativeButton(getResources().getString(R.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.user_log_in_button),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (null == UserAccountManager.getInstance().getUserAccountState()) {
                            showSingleButtonDialog(getResources().getString(R.string.error),
                                    getResources().getString(R.string.fly_zone_login_failed_error));
                            return;
                        }
                        UserAccountManager.getInstance()
                                .logIntoDJIUserAccount(getContext(),
                                        new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                                            @Override
                                            public void onSuccess(final UserAccountState userAccountState) {
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (userAccountState == UserAccountState.AUTHORIZED) {
                                                            unlockFlyZone(information);
                                                        } else { // User not authorized
                                                            showSingleButtonDialog(getResources().getString(
                                                                    R.string.error),
                                                                    getResources().getString(R.string.fly_zone_login_failed));
                                                        }
                                                    }
                                                });
                                            }

                                            @Override
                                            public void onFailure(DJIError djiError) {
                                                getHandler().post(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        showSingleButtonDialog(getResources().getString(
                                                                R.string.error),
                                                                getResources().getString(R.string.fly_zone_login_failed_error));
                                                    }
                                                });
                                            }
                                        });
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    @Override
    public void onClick(View v) {
        // Only the login button is routed.
        if (v.getId() == R.id.button_user_log_in) {
            handleLoginButtonClick();
        }
    }

    private void handleLoginButtonClick() {
        // The button toggles: an authorized account is offered logout, any other state starts
        // login.
        UserAccountState userAccountState = getCurrentDJIAccountLoginState();
        if (userAccountState == UserAccountState.AUTHORIZED) {
            handleUserLogout();
        } else {
            handleUserLogin();
        }
    }

    private UserAccountState getCurrentDJIAccountLoginState() {
        return UserAccountManager.getInstance().getUserAccountState();
    }

    private void handleUserLogin() {
        // On success the success dialog is shown whatever state is returned, and the button text
        // is refreshed.
        UserAccountManager.getInstance()
                .logIntoDJIUserAccount(getContext(),
                        new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                            @Override
                            public void onSuccess(UserAccountState userAccountState) {
                                // The dialog and the indicator refresh are both posted to the
                                // handler.
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSingleButtonDialog(getResources().getString(R.string.app_alert),
                                                getResources().getString(R.string.user_log_in_successful));
                                        handleLoginIndicatorVisibility();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(DJIError djiError) {
                                getHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        showSingleButtonDialog(getResources().getString(R.string.error),
                                                getResources().getString(R.string.user_log_action_failed));
                                    }
                                });
                            }
                        });
    }

    private void handleUserLogout() {
        // After confirmation the account is logged out. On success custom zones are hidden and
        // switched off. In both cases the button is refreshed and fly zones are fetched again.
        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
        builder.setTitle(getResources().getString(R.string.app_alert));
        builder.setMessage(getResources().getString(R.string.user_log_out_confirmation));
        builder.setCancelable(false);
        builder.setNegativeButton(getResources().getString(R.string.app_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.cancel();
                    }
                });
        builder.setPositiveButton(getResources().getString(R.string.app_yes),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        UserAccountManager.getInstance()
                                .logoutOfDJIUserAccount(new CommonCallbacks.CompletionCallback() {
                                    @Override
                                    public void onResult(final DJIError djiError) {
                                        getHandler().post(new Runnable() {
                                            @Override
                                            public void run() {
                                                String dialogTitle;
                                                String message;

                                                if (null == djiError) {
                                                    dialogTitle =
                                                            getResources().getString(R.string.app_alert);
                                                    message =
                                                            getResources().getString(R.string.user_log_out_successful);
                                                    showCustomUnlockZones(false);
                                                } else {
                                                    dialogTitle =
                                                            getResources().getString(R.string.error);
                                                    message =
                                                            getResources().getString(R.string.user_log_action_failed);
                                                }

                                                showSingleButtonDialog(dialogTitle, message);

                                                handleLoginIndicatorVisibility();
                                                getFlyZones();
                                            }
                                        });
                                    }
                                });
                    }
                });
        alertDialog = builder.create();
        alertDialog.show();
    }

    final void handleLoginIndicatorVisibility() {
        // Visibility follows isLoginIndicatorVisible, and the label shows log out only while the
        // account is authorized.
        buttonLogin.setVisibility(isLoginIndicatorVisible ? View.VISIBLE : View.GONE);
        buttonLogin.setText(UserAccountState.AUTHORIZED == getCurrentDJIAccountLoginState() ?
                getResources().getString(R.string.user_log_out_button) :
                getResources().getString(R.string.user_log_in_button));
    }

    private void setMapCenter(MapCenterLock centerMode, float zoom, boolean animate) {
        // Does nothing while the user touches the map or before the map exists.
        if (isTouching || null == map) {
            return;
        }

        // -1 means keep the current zoom.
        if (zoom == -1) {
            zoom = map.getCameraPosition().zoom;
        }

        // The current bearing is reused so recentring never rotates the map.
        float bearing = map.getCameraPosition().getBearing();
        DJICameraPosition cameraPosition = null;
        switch (centerMode) {
            case AIRCRAFT:
                if (null == aircraftMarker) {
                    break;
                }
                cameraPosition = new DJICameraPosition.Builder().bearing(bearing)
                        .target(aircraftMarker.getPosition())
                        .zoom(zoom)
                        .build();
                break;
            case HOME:
                if (null == homeMarker) {
                    break;
                }
                cameraPosition = new DJICameraPosition.Builder().bearing(bearing)
                        .target(homeMarker.getPosition())
                        .zoom(zoom)
                        .build();
                break;
            default:
                break;
        }

        // No camera move when the mode is NONE or the followed marker is not yet on the map.
        DJICameraUpdate cameraUpdate = null == cameraPosition ? null :
                DJICameraUpdateFactory.newCameraPosition(cameraPosition);
        if (null != cameraUpdate) {
            if (animate) {
                map.animateCamera(cameraUpdate);
            } else {
                map.moveCamera(cameraUpdate);
            }
        }

        // Auto-framing runs after every recentre attempt, including NONE mode and the case where
        // no camera move was built.
        autoFrameMapBounds();
    }

    private void autoFrameMapBounds() {
        // Fits the camera around home and aircraft, padded by 0.0002 degrees, keeping the locked
        // marker in the middle of the bounds.
        if (!isAutoFrameMapBounds) {
            return;
        }
        List<DJILatLng> boundsList = new ArrayList<>();
        final double boundsSpread = 0.0002;
        DJILatLng boundsLatLng;
        // With only one marker present the bounds hold just that point.
        if (null == homeMarker || null == aircraftMarker) {
            if (null != homeMarker) {
                boundsLatLng = new DJILatLng(homeLat, homeLng);
                boundsList.add(boundsLatLng);
            }
            if (null != aircraftMarker) {
                boundsLatLng = new DJILatLng(aircraftLat, aircraftLng);
                boundsList.add(boundsLatLng);
            }
        } else if (mapCenterLockMode == MapCenterLock.AIRCRAFT) {
            // Adds the padded home corner and its mirror image through the aircraft, so the
            // aircraft sits at the centre. Trace: aircraft (10.0, 20.0) and home (10.001, 20.001)
            // give the corner (10.0012, 20.0012) and the mirror (9.9988, 19.9988).
            boundsList.add(new DJILatLng(aircraftLat, aircraftLng));
            double boundsLat = homeLat > aircraftLat ? homeLat + boundsSpread :
                    homeLat - boundsSpread;
            double boundsLng = homeLng > aircraftLng ? homeLng + boundsSpread :
                    homeLng - boundsSpread;
            boundsList.add(new DJILatLng(boundsLat, boundsLng));
            boundsList.add(new DJILatLng(aircraftLat - (boundsLat - aircraftLat),
                    aircraftLng - (boundsLng - aircraftLng)));
        } else if (mapCenterLockMode == MapCenterLock.HOME) {
            // The same mirroring, centred on home and padded beyond the aircraft.
            boundsList.add(new DJILatLng(homeLat, homeLng));
            double boundsLat = aircraftLat > homeLat ? aircraftLat + boundsSpread :
                    aircraftLat - boundsSpread;
            double boundsLng = aircraftLng > homeLng ? aircraftLng + boundsSpread :
                    aircraftLng - boundsSpread;
            boundsList.add(new DJILatLng(boundsLat, boundsLng));
            boundsList.add(new DJILatLng(homeLat - (boundsLat - homeLat),
                    homeLng - (boundsLng - homeLng)));
        } else if (mapCenterLockMode == MapCenterLock.NONE) {
            // Without a lock, two corners each pushed 0.0002 degrees away from the other point
            // enclose both markers.
            double boundsLatAircraft = aircraftLat > homeLat ? aircraftLat + boundsSpread :
                    aircraftLat - boundsSpread;
            double boundsLatHome = aircraftLat > homeLat ? homeLat - boundsSpread :
                    homeLat + boundsSpread;
            double boundsLngAircraft = aircraftLng > homeLng ? aircraftLng + boundsSpread :
                    aircraftLng - boundsSpread;
            double boundsLngHome = aircraftLng > homeLng ? homeLng - boundsSpread :
                    homeLng + boundsSpread;
            boundsList.add(new DJILatLng(boundsLatAircraft, boundsLngAircraft));
            boundsList.add(new DJILatLng(boundsLatHome, boundsLngHome));
        }

        // An empty list means neither marker exists, so the camera is left alone.
        if (boundsList.size() > 0) {
            DJILatLngBounds bounds = DJILatLngBounds.fromLatLngs(boundsList);
            DJICameraUpdate cameraUpdate =
                    DJICameraUpdateFactory.newLatLngBounds(bounds, 0, 100);
            map.animateCamera(cameraUpdate);
        }
    }

    private void sendCustomUnlockZonesToAircraft() {
        // Pushes the SDK's unlocked zone group to the aircraft; on success the zones are read back
        // and redrawn, and failures are only logged.
        DJISDKManager.getInstance()
                .getFlyZoneManager()
                .syncUnlockedZoneGroupToAircraft(new CommonCallbacks.CompletionCallback() {
                    @Override
                    public void onResult(final DJIError djiError) {
                        getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                if (djiError == null) {
                                    verifyUserAndGetCustomUnlockZones();
                                } else {
                                    DJILog.e(TAG, djiError.toString());
                                }
                            }
                        });
                    }
                });
    }
    //endregion

    //region Customization Methods
    public boolean isHomeVisible() {
        return isHomeVisible;
    }

    public void setHomeVisible(boolean homeVisible) {
        // The flag is also used when the home marker is first created.
        isHomeVisible = homeVisible;
        if (null != homeMarker) {
            homeMarker.setVisible(isHomeVisible);
        }
    }

    public Bitmap getHomeBitmap() {
        return homeBitmap;
    }

    public void setHomeBitmap(Bitmap homeBitmap) {
        setHomeBitmap(homeBitmap, homeIconAnchorX, homeIconAnchorY);
    }

    public void setHomeBitmap(Bitmap homeBitmap, float homeIconAnchorX, float homeIconAnchorY) {
        // The new icon and anchor are applied to an existing marker; otherwise they are used when
        // the marker is created.
        this.homeBitmap = homeBitmap;
        this.homeIconAnchorX = homeIconAnchorX;
        this.homeIconAnchorY = homeIconAnchorY;
        if (null != homeMarker) {
            DJIBitmapDescriptor descriptor = DJIBitmapDescriptorFactory.fromBitmap(homeBitmap);
            homeMarker.setIcon(descriptor);
            homeMarker.setAnchor(this.homeIconAnchorX, this.homeIconAnchorY);
        }
    }

    public Bitmap getAircraftBitmap() {
        return aircraftBitmap;
    }

    public void setAircraftBitmap(Bitmap aircraftBitmap) {
        setAircraftBitmap(aircraftBitmap, aircraftIconAnchorX, aircraftIconAnchorY);
    }

    public void setAircraftBitmap(Bitmap aircraftBitmap, float aircraftIconAnchorX, float aircraftIconAnchorY) {
        // An existing aircraft marker gets the new icon and anchor and then has the current
        // heading rotation applied again.
        this.aircraftIconAnchorX = aircraftIconAnchorX;
        this.aircraftIconAnchorY = aircraftIconAnchorY;
        this.aircraftBitmap = aircraftBitmap;
        if (null != aircraftMarker) {
            DJIBitmapDescriptor descriptor = DJIBitmapDescriptorFactory.fromBitmap(aircraftBitmap);
            aircraftMarker.setIcon(descriptor);
            aircraftMarker.setAnchor(this.aircraftIconAnchorX, this.aircraftIconAnchorY);
            setAircraftHeading();
        }
    }

    public Bitmap getGimbalAttitudeBitmap() {
        return gimbalYawBitmap;
    }

    public void setGimbalAttitudeBitmap(Bitmap gimbalYawBitmap) {
        // An existing gimbal marker gets the new icon and then has its heading applied again.
        this.gimbalYawBitmap = gimbalYawBitmap;
        if (null != gimbalYawMarker) {
            DJIBitmapDescriptor descriptor = DJIBitmapDescriptorFactory.fromBitmap(gimbalYawBitmap);
            gimbalYawMarker.setIcon(descriptor);
            setGimbalHeading();
        }
    }

    public boolean isGimbalAttitudeVisible() {
        return isGimbalYawVisible;
    }

    public void setGimbalAttitudeVisible(boolean gimbalYawVisible) {
        // The flag is also used when the gimbal marker is first created.
        isGimbalYawVisible = gimbalYawVisible;
        if (null != gimbalYawMarker) {
            gimbalYawMarker.setVisible(isGimbalYawVisible);
        }
    }

    public boolean isDirectionToHomeVisible() {
        return homeDirectionEnabled;
    }

    public void setDirectionToHomeVisible(boolean visible) {
        // Redraws at once, so the line appears or is removed without waiting for the next
        // position.
        this.homeDirectionEnabled = visible;
        updateHomeDirection();
    }

    public void setDirectionToHomeColor(int color) {
        // Only an existing line is recoloured here; a line created later reads the field.
        this.homeDirectionColor = color;
        if (homeDirectionEnabled && null != homeLine) {
            homeLine.setColor(color);
        }
    }

    public int getDirectionToHomeColor() {
        return homeDirectionColor;
    }

    public void setDirectionToHomeWidth(float width) {
        this.homeDirectionWidth = width;
        if (homeDirectionEnabled && null != homeLine) {
            homeLine.setWidth(width);
        }
    }

    public float getDirectionToHomeWidth() {
        return homeDirectionWidth;
    }

    public boolean isFlightPathVisible() {
        return flightPathEnabled;
    }

    public void setFlightPathVisible(boolean visible) {
        // Redraws at once; the stored points are kept while the path is hidden.
        this.flightPathEnabled = visible;
        refreshFlightPath();
    }

    public void setFlightPathColor(int color) {
        this.flightPathColor = color;
        if (flightPathEnabled && null != flightPathLine) {
            flightPathLine.setColor(color);
        }
    }

    public int getFlightPathColor() {
        return flightPathColor;
    }

    public void setFlightPathWidth(float width) {
        this.flightPathWidth = width;
        if (flightPathEnabled && null != flightPathLine) {
            flightPathLine.setWidth(width);
        }
    }

    public float getFlightPathWidth() {
        return flightPathWidth;
    }

    public void clearFlightPath() {
        // Returns early while no line is drawn; otherwise it empties the trail and restarts it
        // from the aircraft's current position.
        if (null == flightPathLine) {
            return;
        }

        flightPathPoints.clear();
        flightPathLine.remove();
        flightPathLine = null;
        updateFlightPath();
    }

    public void setOnMarkerClickListener(DJIMap.OnMarkerClickListener onMarkerClickListener) {
        // Receives taps on the widget's own markers and on any marker whose title is not a known
        // zone ID.
        this.onMarkerClickListener = onMarkerClickListener;
    }

    public void setMapCenterLock(MapCenterLock centerLockMode) {
        // Moves the camera straight away with animation, bypassing the refresh counter.
        mapCenterLockMode = centerLockMode;
        setMapCenter(centerLockMode, -1, true);
    }

    public boolean isTapToUnlockEnabled() {
        return isFlyZoneUnlockingEnabled;
    }

    public void setTapToUnlockEnabled(boolean flyZoneUnlockingEnabled) {
        // Shows or hides every self-unlock marker, locked and unlocked alike; markers drawn later
        // use the same flag.
        isFlyZoneUnlockingEnabled = flyZoneUnlockingEnabled;
        for (DJIMarker djiMarker : flyZoneLockedMarkerMap.values()) {
            djiMarker.setVisible(isFlyZoneUnlockingEnabled);
        }

        for (DJIMarker djiMarker : flyZoneUnlockedMarkerMap.values()) {
            djiMarker.setVisible(isFlyZoneUnlockingEnabled);
        }
    }

    public void setSelfUnlockedBitmap(Bitmap selfUnlockedImg) {
        // Existing unlocked markers get the new icon and the currently stored anchor.
        this.selfUnlockedImg = DJIBitmapDescriptorFactory.fromBitmap(selfUnlockedImg);
        if (null != flyZoneUnlockedMarkerMap && !flyZoneUnlockedMarkerMap.isEmpty()) {
            for (DJIMarker marker : flyZoneUnlockedMarkerMap.values()) {
                marker.setIcon(this.selfUnlockedImg);
                marker.setAnchor(selfUnlockedImgXAnchor, selfUnlockedImgYAnchor);
            }
        }
    }

    public void setSelfUnlockedBitmap(Bitmap selfUnlockedImg, float selfUnlockedImgXAnchor, float selfUnlockedImgYAnchor) {
        // The anchors are stored before the bitmap setter runs so existing markers pick them up.
        this.selfUnlockedImgXAnchor = selfUnlockedImgXAnchor;
        this.selfUnlockedImgYAnchor = selfUnlockedImgYAnchor;
        setSelfUnlockedBitmap(selfUnlockedImg);
    }

    public void setSelfLockedBitmap(Bitmap selfLockedImg) {
        // Existing locked markers get the new icon and the currently stored anchor.
        this.selfLockedImg = DJIBitmapDescriptorFactory.fromBitmap(selfLockedImg);
        if (null != flyZoneLockedMarkerMap && !flyZoneLockedMarkerMap.isEmpty()) {
            for (DJIMarker marker : flyZoneLockedMarkerMap.values()) {
                marker.setIcon(this.selfLockedImg);
                marker.setAnchor(selfLockedImgXAnchor, selfLockedImgYAnchor);
            }
        }
    }

    public void setSelfLockedBitmap(Bitmap selfLockedImg, float selfLockedImgXAnchor, float selfLockedImgYAnchor) {
        this.selfLockedImgXAnchor = selfLockedImgXAnchor;
        this.selfLockedImgYAnchor = selfLockedImgYAnchor;
        setSelfLockedBitmap(selfLockedImg);
    }

    public int getFlyZoneColor(FlyZoneCategory category) {
        // Unboxes the stored colour, so asking for a category without a colour throws
        // NullPointerException.
        return flyZoneColorMap.get(category);
    }

    public void setFlyZoneColor(FlyZoneCategory category, int color) {
        // Redraws the zones and the category legend with the new colour.
        flyZoneColorMap.put(category, color);
        getFlyZones();
        updateFlyZoneLegend();
    }

    public int getFlyZoneAlpha(FlyZoneCategory category) {
        return flyZoneAlphaMap.get(category);
    }

    public void setFlyZoneAlpha(FlyZoneCategory category, int alpha) {
        // Only stored; it takes effect the next time zones are drawn.
        flyZoneAlphaMap.put(category, alpha);
    }

    public int getSelfUnlockColor() {
        return selfUnlockColor;
    }

    public void setSelfUnlockColor(int selfUnlockColor) {
        // Redraws the zones and recolours the self-unlock legend swatch.
        this.selfUnlockColor = selfUnlockColor;
        getFlyZones();
        updateLegendColor(selfUnlockLegend, selfUnlockColor);
    }

    public int getSelfUnlockAlpha() {
        return selfUnlockAlpha;
    }

    public void setSelfUnlockAlpha(int selfUnlockAlpha) {
        // Stored and followed by a redraw of the fly zones.
        this.selfUnlockAlpha = selfUnlockAlpha;
        getFlyZones();
    }

    public void setFlyZoneVisible(FlyZoneCategory category, boolean visible) {
        // Updates the visible set, then queries again; when the set becomes empty the overlays are
        // simply removed.
        if (visible) {
            visibleFlyZoneSet.add(category);
        } else {
            visibleFlyZoneSet.remove(category);
        }

        if (visibleFlyZoneSet.size() > 0) {
            getFlyZones();
        } else {
            hideFlyZones();
        }
    }

    public boolean isFlyZoneVisible(FlyZoneCategory category) {
        return visibleFlyZoneSet.contains(category);
    }

    public void hideAllFlyZones() {
        // Replaces the set with an empty one and removes all overlays.
        visibleFlyZoneSet = new HashSet<>();
        hideFlyZones();
    }

    public void showAllFlyZones() {
        // Makes all four categories visible and queries again.
        visibleFlyZoneSet = new HashSet<>();
        visibleFlyZoneSet.add(FlyZoneCategory.AUTHORIZATION);
        visibleFlyZoneSet.add(FlyZoneCategory.WARNING);
        visibleFlyZoneSet.add(FlyZoneCategory.ENHANCED_WARNING);
        visibleFlyZoneSet.add(FlyZoneCategory.RESTRICTED);
        getFlyZones();
    }

    public void setFlyZoneBorderWidth(float width) {
        // Affects both fly zone overlays and, when shown, custom unlock overlays, so both are
        // redrawn.
        flyZoneBorderWidth = width;
        getFlyZones();
        if (isCustomUnlockZonesVisible())
            verifyUserAndGetCustomUnlockZones();
    }

    public float getFlyZoneBorderWidth() {
        return flyZoneBorderWidth;
    }

    public void setMaximumHeightColor(int maximumHeightColor) {
        // Redraws so the sub zones with a height limit use the new colour.
        this.maximumHeightColor = maximumHeightColor;
        getFlyZones();
    }

    public int getMaximumHeightColor() {
        return maximumHeightColor;
    }

    public void setMaximumHeightAlpha(int maximumHeightAlpha) {
        this.maximumHeightAlpha = maximumHeightAlpha;
        getFlyZones();
    }

    public int getMaximumHeightAlpha() {
        return maximumHeightAlpha;
    }

    public boolean isCustomUnlockZonesVisible() {
        return customUnlockZonesVisibility;
    }

    public void showCustomUnlockZones(boolean enabled) {
        // Stores the flag and refreshes; false removes the overlays, and true checks the account
        // and draws.
        customUnlockZonesVisibility = enabled;
        verifyUserAndGetCustomUnlockZones();
    }

    public void setCustomUnlockEnabledBitmap(Bitmap customUnlockFlyZoneEnabledBitmap) {
        // Custom icon setters redraw all custom zones, since their markers are rebuilt from the
        // stored descriptors.
        customUnlockEnabledImg = DJIBitmapDescriptorFactory.fromBitmap(customUnlockFlyZoneEnabledBitmap);
        verifyUserAndGetCustomUnlockZones();
    }

    public void setCustomUnlockEnabledBitmap(Bitmap customUnlockFlyZoneEnabledBitmap, float customUnlockImgEnabledXAnchor, float customUnlockImgEnabledYAnchor) {
        this.customUnlockImgEnabledXAnchor = customUnlockImgEnabledXAnchor;
        this.customUnlockImgEnabledYAnchor = customUnlockImgEnabledYAnchor;
        setCustomUnlockEnabledBitmap(customUnlockFlyZoneEnabledBitmap);
    }

    public void setCustomUnlockSentToAircraftBitmap(Bitmap fzUnlockedBitmap) {
        customUnlockSentToAircraftImg = DJIBitmapDescriptorFactory.fromBitmap(fzUnlockedBitmap);
        verifyUserAndGetCustomUnlockZones();
    }

    public void setCustomUnlockSentToAircraftBitmap(Bitmap fzUnlockedBitmap, float customUnlockSentToAircraftImgXAnchor, float customUnlockSentToAircraftImgYAnchor) {
        this.customUnlockSentToAircraftImgXAnchor = customUnlockSentToAircraftImgXAnchor;
        this.customUnlockSentToAircraftImgYAnchor = customUnlockSentToAircraftImgYAnchor;
        setCustomUnlockSentToAircraftBitmap(fzUnlockedBitmap);
    }

    public int getCustomUnlockFlyZoneOverlayColor() {
        return customUnlockColor;
    }

    public void setCustomUnlockFlyZoneOverlayColor(int customUnlockFlyZoneOverlayColor) {
        // Redraws custom zones and recolours the matching legend swatch.
        this.customUnlockColor = customUnlockFlyZoneOverlayColor;
        verifyUserAndGetCustomUnlockZones();
        updateLegendColor(customUnlockLegend, customUnlockFlyZoneOverlayColor);
    }

    public int getCustomUnlockFlyZoneOverlayAlpha() {
        return customUnlockColorAlpha;
    }

    public void setCustomUnlockFlyZoneOverlayAlpha(int customUnlockFlyZoneOverlayAlpha) {
        // Custom alpha setters only store the value and redraw; there is no legend swatch to
        // update.
        this.customUnlockColorAlpha = customUnlockFlyZoneOverlayAlpha;
        verifyUserAndGetCustomUnlockZones();
    }

    public int getCustomUnlockFlyZoneSentToAircraftOverlayColor() {
        return customUnlockSentToAircraftColor;
    }

    public void setCustomUnlockFlyZoneSentToAircraftOverlayColor(int customUnlockFlyZoneSentToAircraftOverlayColor) {
        // Redraws custom zones and recolours the on-aircraft legend swatch.
        this.customUnlockSentToAircraftColor = customUnlockFlyZoneSentToAircraftOverlayColor;
        verifyUserAndGetCustomUnlockZones();
        updateLegendColor(customUnlockOnAircraftLegend, customUnlockFlyZoneSentToAircraftOverlayColor);
    }

    public int getCustomUnlockFlyZoneSentToAircraftOverlayAlpha() {
        return customUnlockSentToAircraftColorAlpha;
    }

    public void setCustomUnlockFlyZoneSentToAircraftOverlayAlpha(int customUnlockFlyZoneSentToAircraftOverlayAlpha) {
        this.customUnlockSentToAircraftColorAlpha = customUnlockFlyZoneSentToAircraftOverlayAlpha;
        verifyUserAndGetCustomUnlockZones();
    }

    public int getCustomUnlockFlyZoneEnabledOverlayColor() {
        return customUnlockEnabledColor;
    }

    public void setCustomUnlockFlyZoneEnabledOverlayColor(int customUnlockFlyZoneEnabledOverlayColor) {
        // Redraws custom zones and recolours the enabled legend swatch.
        this.customUnlockEnabledColor = customUnlockFlyZoneEnabledOverlayColor;
        verifyUserAndGetCustomUnlockZones();
        updateLegendColor(customUnlockEnabledLegend, customUnlockFlyZoneEnabledOverlayColor);
    }

    public int getCustomUnlockFlyZoneEnabledOverlayAlpha() {
        return customUnlockEnabledColorAlpha;
    }

    public void setCustomUnlockFlyZoneEnabledOverlayAlpha(int customUnlockFlyZoneEnabledOverlayAlpha) {
        this.customUnlockEnabledColorAlpha = customUnlockFlyZoneEnabledOverlayAlpha;
        verifyUserAndGetCustomUnlockZones();
    }

    public void syncCustomUnlockZones() {
        // Public entry point for pushing the unlocked zone group to the aircraft.
        sendCustomUnlockZonesToAircraft();
    }

    public void setAutoFrameMap(boolean autoFrameMapBounds) {
        // Applies the fit straight away and on every later recentre while enabled.
        isAutoFrameMapBounds = autoFrameMapBounds;
        autoFrameMapBounds();
    }

    public void showFlyZoneLegend(boolean flyZoneLegendVisible) {
        isFlyZoneLegendVisible = flyZoneLegendVisible;
        // Toggles the whole legend container.
        legendRelativeLayout.setVisibility(flyZoneLegendVisible ? View.VISIBLE : View.GONE);
    }

    public boolean isDJIAccountLoginIndicatorVisible() {
        return isLoginIndicatorVisible;
    }

    public void showDJIAccountLoginIndicator(boolean loginButtonVisible) {
        // Stores the flag and refreshes the button's visibility and label.
        this.isLoginIndicatorVisible = loginButtonVisible;
        handleLoginIndicatorVisibility();
    }

    public void setDialogTheme(int themeID) {
        // Only dialogs built after this call use the new theme.
        alertDialogTheme = themeID;
    }
    //endregion
}
