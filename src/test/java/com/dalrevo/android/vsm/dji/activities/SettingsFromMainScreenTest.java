/*
 * Drives the settings reached from the main screen's settings action. StartHost starts the
 * declared services and activities, and StandInDrone is reset before each test. Each test starts
 * DjiMainActivity, clicks the settings action and takes the DjiSettingsFragment from the
 * DjiSettingsActivity that this starts. Preference changes made there are then followed into the
 * running main service, into the provider-settings screens they open, and into a direct TCP link
 * to a loopback server socket acting as the station. Station links are closed after each test.
 */
package com.dalrevo.android.vsm.dji.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;

import com.dalrevo.android.maps.providers.MapProviderPreferenceFragment;
import com.dalrevo.android.maps.providers.MapPrefs;
import com.dalrevo.android.maps.providers.MapProviderType;
import com.dalrevo.android.maps.providers.geoserver.MapGeoserverPreferenceFragment;
import com.dalrevo.android.mstreamer.activities.MstreamerPrefs;
import com.dalrevo.android.mstreamer.activities.RtspClientPrefFragment;
import com.dalrevo.android.mstreamer.rtsp.RtspClientWithPrefs;
import com.dalrevo.android.vsm.dji.BuildConfig;
import com.dalrevo.android.vsm.dji.fragments.AirLinkOsPreferenceFragment;
import com.dalrevo.android.vsm.dji.fragments.DjiSettingsFragment;
import com.dalrevo.android.vsm.dji.service.DjiSharedVsmAppMainServiceImpl;
import com.dalrevo.android.vsm.dji.start.ShadowRxPlatformDependent;
import com.dalrevo.android.vsm.dji.start.StartHost;
import com.dalrevo.android.vsm.dji.ucs.TestStation;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.utils.prefs.BaseVsmAppPrefs;
import com.dalrevo.ucs.vsm.proto.VsmDefinitionsProto.Peer_type;
import com.dalrevo.ucs.vsm.proto.VsmMessagesProto.Vsm_message;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.net.InetAddress;
import java.net.ServerSocket;

import dji.common.product.Model;
import standin.dji.StandInDrone;

/** The settings reached from the main screen's settings action, behind the licence gate. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "dji.thirdparty.rx.internal.util", shadows = ShadowRxPlatformDependent.class)
public class SettingsFromMainScreenTest {

    /**
     * JUnit makes a new instance for each test, so each test gets its own StartHost.
     */
    private final StartHost host = new StartHost();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void startServices() throws Exception {
        // StandInDrone is reset before the services start, so a drone connected in an earlier test
        // is not seen here.
        StandInDrone.resetStandIn();
        host.startDeclaredServices();
        // The map provider is set to none before any screen opens.
        MapPrefs.getInstance(app).setMapProvider(MapProviderType.NO_MAP);
        // a screen the manifest does not declare can't be started
        shadowOf(app).checkActivities(true);
    }

    @After
    public void closeStationLinks() throws Exception {
        // Closes any station links the test left open, with a bounded wait.
        host.stopStationLinks(5000);
    }

    @Test
    public void settingsActionOpensTheSettingsScreenWithItsCategories() throws Exception {
        final DjiSettingsFragment settings = openSettings();
        // All eight categories must be PreferenceCategory instances. The key is passed as the
        // assertion message, so a failure names the missing category.
        for (final String key : new String[]{"pref_account_cat_key", "pref_drone_cat_key", "pref_rtk_specific_settings_key",
                "pref_camera_settings_cat_key", "PREF_MSTREAMER_CAT_KEY", "pref_maps_cat_key", "pref_app_cat_key", "pref_about_cat_key"}) {
            assertTrue(key, settings.findPreference(key) instanceof PreferenceCategory);
        }
        // The version summary is the app title, one space, then the build's version name.
        assertEquals(settings.getString(R.string.app_title) + " " + BuildConfig.VERSION_NAME, settings.findPreference("pref_app_version_key").getSummary().toString());
        // No aircraft, no RTK to set (a category reads disabled itself: its items show whether it is).
        assertFalse(settings.findPreference("PREF_RTK_SOURCE_TYPE").isEnabled());
    }

    @Test
    public void chosenStreamingProviderReachesTheServiceAndOpensItsSettings() throws Exception {
        final DjiSettingsFragment settings = openSettings();
        final ListPreference provider = settings.findPreference(MstreamerPrefs.PREF_MSTREAMER_PROVIDER_KEY);
        // as the list dialog does
        if (provider.callChangeListener("RTSP_CLIENT")) provider.setValue("RTSP_CLIENT");
        // The change listener must already have passed the choice to the running main service,
        // whose container now holds an RTSP client streamer.
        assertTrue(host.service(DjiSharedVsmAppMainServiceImpl.class).getMediaStreamerContainer()
                .getActiveMediaStreamer() instanceof RtspClientWithPrefs);

        settings.findPreference(MstreamerPrefs.PREF_MSTREAMER_PROVIDER_SETTINGS_KEY).performClick();
        // performClick only records an intent in the shadow application. host.start builds the
        // activity from it.
        final DjiMstreamerProviderPreferenceActivity screen =
                (DjiMstreamerProviderPreferenceActivity) host.start(shadowOf(app).getNextStartedActivity());
        // The provider screen shows the fragment that matches the stored provider, here the RTSP
        // client one.
        assertTrue(screen.getSupportFragmentManager().findFragmentById(
                com.dalrevo.android.mstreamer.R.id.mstreamer_provider_preferences_container) instanceof RtspClientPrefFragment);
    }

    @Test
    public void mapProviderSettingsOpenForTheStoredProvider() throws Exception {
        final DjiMainActivity main = (DjiMainActivity) host.start(new Intent(app, DjiMainActivity.class));
        // stored after the main screen opened without a map (the map engine can't run here)
        MapPrefs.getInstance(app).setMapProvider(MapProviderType.GEOSERVER_MAP);
        // Settings open only after the change, so they read GEOSERVER_MAP as the stored provider.
        final DjiSettingsFragment settings = openSettingsFrom(main);

        settings.findPreference("PREF_MAP_PROVIDER_SETTINGS_KEY").performClick();
        // the screen bound to the main service tells the geoserver settings the station's address
        final DjiMapProviderPreferenceActivity screen =
                (DjiMapProviderPreferenceActivity) host.start(shadowOf(app).getNextStartedActivity());
        final MapProviderPreferenceFragment preferences = (MapProviderPreferenceFragment) screen.getSupportFragmentManager()
                .findFragmentById(com.dalrevo.android.maps.R.id.maps_provider_preferences_container);
        assertTrue(preferences instanceof MapGeoserverPreferenceFragment);
        // The geoserver fragment takes its connection info from the activity that hosts it.
        assertSame(screen, preferences.getConnectionInfoProvider());
    }

    @Test
    public void directLinkSetInTheSettingsConnectsOutToTheStationAndAgainAfterANetworkChange() throws Exception {
        final DjiSettingsFragment settings = openSettings();
        // Port 0 lets the system choose a free port. The socket listens on loopback only, with a
        // backlog of one.
        try (ServerSocket station = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // accept gives up after ten seconds instead of blocking the test forever.
            station.setSoTimeout(10000);
            ((EditTextPreference) settings.findPreference(BaseVsmAppPrefs.PREF_DIRECT_CONNECTION_HOST_KEY))
                    .setText(InetAddress.getLoopbackAddress().getHostAddress());
            ((EditTextPreference) settings.findPreference(BaseVsmAppPrefs.PREF_DIRECT_CONNECTION_PORT_KEY))
                    .setText(String.valueOf(station.getLocalPort()));
            ((CheckBoxPreference) settings.findPreference(BaseVsmAppPrefs.PREF_DIRECT_CONNECTION_ENABLED_KEY)).setChecked(true);
            // The first message the app sends on the accepted socket must register it as an
            // Android VSM peer.
            try (TestStation link = new TestStation(station.accept(), 4, 0)) {
                assertEquals(Peer_type.PEER_TYPE_VSM_ANDROID, link.next(Vsm_message::hasRegisterPeer).getRegisterPeer().getPeerType());
                // the system's broadcast restarts the station link: the app drops it and connects again
                app.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
                // idle lets queued work run, including the broadcast's handling, before the link
                // is checked.
                host.idle();
                // A predicate that matches nothing reads until the stream ends, so getting CLOSED
                // shows the app dropped the link.
                assertSame(TestStation.CLOSED, link.next(m -> false));
            }
            // the app forgets the dropped link once it has handled its close; a station back before that
            // is refused as a second session of the same peer
            final DjiSharedVsmAppMainServiceImpl service = host.service(DjiSharedVsmAppMainServiceImpl.class);
            // Polls every 20 ms for up to ten seconds until the connector reports no connected
            // apps.
            final long end = System.currentTimeMillis() + 10000;
            while (service.getUcsConnector().hasConnectedApps() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
            // The second accept on the same server socket receives the reconnection, which must
            // register again as an Android VSM peer.
            try (TestStation link = new TestStation(station.accept(), 4, 0)) {
                assertEquals(Peer_type.PEER_TYPE_VSM_ANDROID, link.next(Vsm_message::hasRegisterPeer).getRegisterPeer().getPeerType());
            }
        }
    }

    @Test
    public void connectedAircraftsRtkAndAirLinkAreOfferedInTheSettings() throws Exception {
        final DjiMainActivity main = (DjiMainActivity) host.start(new Intent(app, DjiMainActivity.class));
        // The main service is initialised directly, before an aircraft is connected through the
        // gate.
        host.service(DjiSharedVsmAppMainServiceImpl.class).initMe();
        // A MATRICE_300_RTK StandInDrone at the given coordinates must connect within the wait,
        // giving a non-null result.
        assertNotNull(host.connectAircraftBehindTheGate(new StandInDrone(Model.MATRICE_300_RTK, "Stand-in Camera", 47.3977, 8.5456), 10000));
        final DjiSettingsFragment settings = openSettingsFrom(main);
        // idle lets the settings screen react to the connected aircraft before its preferences are
        // read.
        host.idle();
        // With an RTK-capable aircraft connected, the RTK source can be set, and the RTK
        // category's summary starts with the "enabled" string.
        assertTrue(settings.findPreference("PREF_RTK_SOURCE_TYPE").isEnabled());
        final Preference rtk = settings.findPreference("pref_rtk_specific_settings_key");
        assertTrue(rtk.getSummary().toString(), rtk.getSummary().toString().startsWith(settings.getString(R.string.enabled)));

        final Preference airLink = settings.findPreference("PREF_AIRLINK_SETTINGS_KEY");
        assertTrue(airLink.isEnabled());
        // AirLink is enabled. Clicking it opens AirLinkPreferenceActivity with the
        // AirLinkOsPreferenceFragment in its container.
        airLink.performClick();
        final AirLinkPreferenceActivity screen = (AirLinkPreferenceActivity) host.start(shadowOf(app).getNextStartedActivity());
        assertTrue(screen.getSupportFragmentManager().findFragmentById(R.id.airlink_provider_preferences_container) instanceof AirLinkOsPreferenceFragment);
    }

    /**
     * Opens a fresh main screen and goes on from there into settings.
     */
    private DjiSettingsFragment openSettings() throws Exception {
        return openSettingsFrom((DjiMainActivity) host.start(new Intent(app, DjiMainActivity.class)));
    }

    private DjiSettingsFragment openSettingsFrom(DjiMainActivity main) throws Exception {
        // Clicking the settings action only records an intent. Its target is checked to be
        // DjiSettingsActivity before the activity is started, and the fragment is then read from
        // that activity's container.
        main.findViewById(R.id.bottom_extra_actions_settings).performClick();
        final Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(DjiSettingsActivity.class.getName(), started.getComponent().getClassName());
        final DjiSettingsActivity settings = (DjiSettingsActivity) host.start(started);
        return (DjiSettingsFragment) settings.getSupportFragmentManager().findFragmentById(R.id.settings_fragment_container);
    }
}
