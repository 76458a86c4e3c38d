// Run-time stand-in for the DJI SDK's dji.sdk.airlink.AirLink: the stand-in aircraft's radio link
// to its remote controller and this device, of the kind its model has (OcuSync, Lightbridge or
// Wi-Fi). The link's quality, up and down, falls from 100 % beside the home point (where the pilot
// stands) to 0 at the link's range; it is reported through KeyManager (the link's AirLink keys)
// when the aircraft connects and each time it moves.
package dji.sdk.airlink;

import dji.common.flightcontroller.FlightControllerState;
import dji.common.flightcontroller.LocationCoordinate3D;
import dji.common.model.LocationCoordinate2D;
import dji.common.product.Model;
import dji.keysdk.AirLinkKey;
import dji.keysdk.KeyManager;
import dji.sdk.flightcontroller.FlightController;

import java.util.EnumSet;
import java.util.Set;

public class AirLink {
    private static final Set<Model> WIFI_MODELS = EnumSet.of(Model.PHANTOM_3_STANDARD, Model.Phantom_3_4K,
            Model.Phantom_3_SE, Model.Spark, Model.MAVIC_AIR, Model.MAVIC_MINI, Model.DJI_MINI_SE);
    private static final Set<Model> LIGHTBRIDGE_MODELS = EnumSet.of(Model.INSPIRE_1, Model.INSPIRE_1_PRO,
            Model.INSPIRE_1_RAW, Model.INSPIRE_2, Model.MATRICE_100, Model.PHANTOM_3_ADVANCED, Model.PHANTOM_3_PROFESSIONAL,
            Model.PHANTOM_4, Model.PHANTOM_4_PRO, Model.PHANTOM_4_ADVANCED, Model.MATRICE_600, Model.MATRICE_600_PRO,
            Model.MATRICE_200, Model.MATRICE_210, Model.MATRICE_210_RTK, Model.A3, Model.N3);
    private static final double EARTH_RADIUS = 6371000;

    private final FlightController flightController;
    private final OcuSyncLink ocuSyncLink;
    private final LightbridgeLink lightbridgeLink;
    private final WiFiLink wiFiLink;
    /** Distance at which the link is lost, in metres. */
    private final double range;

    /** The link the model has: Wi-Fi or Lightbridge on the models that have one, else OcuSync. */
    public AirLink(Model model, FlightController flightController) {
        this.flightController = flightController;
        ocuSyncLink = WIFI_MODELS.contains(model) || LIGHTBRIDGE_MODELS.contains(model) ? null : new OcuSyncLink();
        lightbridgeLink = LIGHTBRIDGE_MODELS.contains(model) ? new LightbridgeLink() : null;
        wiFiLink = WIFI_MODELS.contains(model) ? new WiFiLink() : null;
        range = ocuSyncLink != null ? 8000 : lightbridgeLink != null ? 5000 : 1000;
        flightController.standInFollowFlight(this::standInPushState);
    }

    public boolean isOcuSyncLinkSupported() {
        return ocuSyncLink != null;
    }

    public boolean isLightbridgeLinkSupported() {
        return lightbridgeLink != null;
    }

    public boolean isWiFiLinkSupported() {
        return wiFiLink != null;
    }

    public OcuSyncLink getOcuSyncLink() {
        return ocuSyncLink;
    }

    public LightbridgeLink getLightbridgeLink() {
        return lightbridgeLink;
    }

    public WiFiLink getWiFiLink() {
        return wiFiLink;
    }

    // ---- stand-in hooks (not SDK members) ----

    /** Pushes the link's quality (the flight controller runs it when the aircraft connects and at each move). */
    public void standInPushState() {
        final FlightControllerState state = flightController.getState();
        final LocationCoordinate3D aircraft = state.getAircraftLocation();
        final LocationCoordinate2D home = state.getHomeLocation();
        final double north = Math.toRadians(aircraft.getLatitude() - home.getLatitude()) * EARTH_RADIUS;
        final double east = Math.toRadians(aircraft.getLongitude() - home.getLongitude()) * EARTH_RADIUS
                * Math.cos(Math.toRadians(home.getLatitude()));
        final double distance = Math.sqrt(north * north + east * east + aircraft.getAltitude() * aircraft.getAltitude());
        final int quality = (int) Math.round(100 * Math.max(0, 1 - distance / range));
        KeyManager.getInstance().standInPush(key(AirLinkKey.UPLINK_SIGNAL_QUALITY), quality);
        KeyManager.getInstance().standInPush(key(AirLinkKey.DOWNLINK_SIGNAL_QUALITY), quality);
    }

    private AirLinkKey key(String paramKey) {
        return ocuSyncLink != null ? AirLinkKey.createOcuSyncLinkKey(paramKey)
                : lightbridgeLink != null ? AirLinkKey.createLightbridgeLinkKey(paramKey) : AirLinkKey.createWiFiLinkKey(paramKey);
    }
}
