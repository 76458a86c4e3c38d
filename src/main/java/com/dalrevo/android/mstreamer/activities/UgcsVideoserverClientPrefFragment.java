/*
 * Preference screen for the UgCS video server client. It mirrors stored values into the widgets,
 * keeps the SSDP and custom-server checkboxes from both being on, and blocks custom mode until a
 * valid IP and ports are stored. onCreate builds the prefs wrapper. Each onResume takes the app
 * service from the host activity, refreshes the summaries, attaches the checkbox listeners and
 * registers for preference changes, and onPause unregisters. A change to any connection key sets a
 * flag, and onDestroy uses that flag to tell the active MediaStreamer that its config was updated.
 */
package com.dalrevo.android.mstreamer.activities;

import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.R;
import com.dalrevo.android.mstreamer.services.WithMediaStreamerContainerAppService;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.fragments.PreferenceFragmentUtils;
import com.dalrevo.android.shared.utils.PrefsUtils;

public class UgcsVideoserverClientPrefFragment extends MstreamerProviderPreferenceFragment {

    /**
     * Wraps the same default SharedPreferences the screen writes to; it is created in onCreate, so
     * it is null before that.
     */
    private UgcsVideoserverClientPrefs ugcsVideoserverClientPrefs;

    /**
     * Becomes true only while the change listener is registered, between onResume and onPause, and
     * decides in onDestroy whether the streamer is notified.
     */
    private boolean preferenceChanged = false;
    /**
     * Assigned on every onResume from the host activity; onDestroy depends on it whenever
     * preferenceChanged is true.
     */
    private WithMediaStreamerContainerAppService service;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(R.xml.preferences_ugcs_videoserver_client);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferenceChanged = false;

        FragmentActivity activity = getActivity();
        ugcsVideoserverClientPrefs = new UgcsVideoserverClientPrefs(activity);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (preferenceChanged) {
            // preferenceChanged can only turn true after onResume has assigned service, so this
            // throw enforces that order of calls.
            if (service == null) throw new RuntimeException("Parameter should not be NULL");
            MediaStreamer ms = service.getMediaStreamerContainer().getActiveMediaStreamer();
            // With no active streamer, nothing is notified.
            if (ms != null) {
                ms.onConfigUpdated();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // The cast requires the host activity to be a MstreamerProviderPreferenceActivity; any
        // other host throws ClassCastException here.
        MstreamerProviderPreferenceActivity pa = (MstreamerProviderPreferenceActivity) requireActivity();
        service = (WithMediaStreamerContainerAppService) pa.getAppService();

        initSummaryPerPrefs();
        updateAllPrefSummary();

        // Runs on every resume, so the checkbox listeners are set again each time and replace the
        // earlier ones.
        setupServerEndPoint();

        // Registered after the refresh, so values the widgets write back during
        // updateAllPrefSummary are not counted as user changes.
        getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        // While paused, changes are not tracked and do not set preferenceChanged.
        getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
    }

    @Override
    public void onSharedPreferenceChanged(String key) {

        // Only these six connection keys mark the config as changed; changes to the transcode keys
        // do not trigger onConfigUpdated.
        if (UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY.equals(key)
                || UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY.equals(key)
                || UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_UDP_PORT_KEY.equals(key)
                || UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY.equals(key)
                || UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY.equals(key)
                || UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY.equals(key)) {
            preferenceChanged = true;
        }
    }

    @Override
    public MstreamProviderType getMstreamProviderType() {
        return MstreamProviderType.UGCS_VIDEOSERVER;
    }

    //********************** Utils **********************

    private void initSummaryPerPrefs() {

        // Note: Call this BEFORE updateAllPrefSummary();

        mDefaultSummaryPrefs.clear();

        // Each key listed here has a case in updateCustomSummary; a key passed there without a
        // case would reach its throwing default branch.
        mDefaultSummaryPrefs.add(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY);

        mDefaultSummaryPrefs.add(UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY);
        mDefaultSummaryPrefs.add(UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_UDP_PORT_KEY);
        mDefaultSummaryPrefs.add(UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY);

        mDefaultSummaryPrefs.add(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY);
        mDefaultSummaryPrefs.add(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY);
    }

    @Override
    protected void updateCustomSummary(String key) {

        // Looked up once for the text-field cases; the list and checkbox cases look the key up
        // again themselves.
        Preference pref = findPreference(key);

        switch (key) {

            case UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY:
                ListPreference pr1 = (ListPreference)findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_PROTOCOL_KEY);
                if (pr1 != null) {
                    // The stored string goes through the enum and back through name(), so the
                    // widget only ever gets a valid constant name such as "URTP".
                    pr1.setValue(ugcsVideoserverClientPrefs.getStreamProtocol().name());
                }
                break;

            case UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY:
                String host = ugcsVideoserverClientPrefs.getServerHost();
                EditTextPreference pr2 = (EditTextPreference)pref;
                if (pr2 != null) {
                    // For an empty host, the summary shows the not-available string but the field
                    // text stays empty, so the placeholder is never saved as the host.
                    if (host == null || host.isEmpty()){
                        host = getString(R.string.sa_na);
                        pr2.setText("");
                    }else {
                        pr2.setText(host);
                    }
                    pr2.setSummary(host);
                }
                break;

            case UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_UDP_PORT_KEY:
                EditTextPreference pr3 = (EditTextPreference)pref;
                if (pr3 != null) {
                    // The int port is shown as text, for example the default 3338 becomes "3338"
                    // in both the field and the summary.
                    String v = String.valueOf(ugcsVideoserverClientPrefs.getServerUDPPort());
                    pr3.setText(v);
                    pr3.setSummary(v);
                }
                break;

            case UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_URTP_PORT_KEY:
                EditTextPreference pr4 = (EditTextPreference)pref;
                if (pr4 != null) {
                    String v1 = String.valueOf(ugcsVideoserverClientPrefs.getServerURTPPort());
                    pr4.setText(v1);
                    pr4.setSummary(v1);
                }
                break;

            case UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY:
                CheckBoxPreference cb1 = (CheckBoxPreference) findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY);
                if (cb1 != null) {
                    cb1.setChecked(ugcsVideoserverClientPrefs.getUseSSDP());
                }
                break;

            case UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY:
                CheckBoxPreference cb2 = (CheckBoxPreference) findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY);
                cb2.setChecked(ugcsVideoserverClientPrefs.getUseCustomServer());
                break;

            default:
                // Any key without a case here fails loudly.
                throw new RuntimeException("Unhandled switch ");

        }
    }

    /**
     * Nothing extra needs to happen when a single field is updated on this screen.
     */
    @Override
    protected void updateFieldCalled(String key) {
    }

    private void setupServerEndPoint(){

        CheckBoxPreference pref1 = (CheckBoxPreference) findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY);
        if (pref1 != null)
            pref1.setOnPreferenceChangeListener((preference, newValue) -> {

                boolean newV = (Boolean) newValue;

                // Turning SSDP on clears the custom flag in both storage and the widget. Turning
                // it off leaves custom alone, so both can end up off.
                if (newV){
                    // Reset second cb
                    PrefsUtils.setBoolean(ugcsVideoserverClientPrefs.prefs, UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY, false);
                    CheckBoxPreference cb = (CheckBoxPreference) findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY);
                    if (cb != null)
                        cb.setChecked(false);
                }

                // The value is saved explicitly, and returning true also lets the checkbox apply
                // the new state.
                PrefsUtils.setBoolean(ugcsVideoserverClientPrefs.prefs, UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY, newV);
                return true;
            });


        CheckBoxPreference pref2 = (CheckBoxPreference) findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY);
        if (pref2 != null)
            pref2.setOnPreferenceChangeListener((preference, newValue) -> {

                boolean newV = (Boolean) newValue;

                // Only enabling custom mode is validated; switching it off is always accepted.
                if (newV){
                    // Check custom UI values...
                    String host = ugcsVideoserverClientPrefs.getServerHost();
                    int port1 = ugcsVideoserverClientPrefs.getServerUDPPort();
                    int port2 = ugcsVideoserverClientPrefs.getServerURTPPort();

                    // Checks the stored values, not unsaved text, so the host and ports must be
                    // saved first. For example, an empty host or a port of 0 shows a toast, and
                    // returning false keeps the checkbox unchecked and writes nothing.
                    if (host.isEmpty() || !StringUtils.validIp(host) || port1 < 1 || port1 > 65535 || port2 < 1 || port2 > 65535){
                        SafeToasts.showToast(requireActivity(), getString(R.string.direct_videoserver_wrong_ip_port), Toast.LENGTH_LONG);
                        return false;
                    }

                    // Reset second cb
                    PrefsUtils.setBoolean(ugcsVideoserverClientPrefs.prefs, UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY, false);
                    CheckBoxPreference cb = (CheckBoxPreference) findPreference(UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_SSDP_KEY);
                    if (cb != null)
                        cb.setChecked(false);
                }

                PrefsUtils.setBoolean(ugcsVideoserverClientPrefs.prefs, UgcsVideoserverClientPrefs.PREF_UGCS_VIDEOSERVER_CUSTOM_KEY, newV);
                return true;
            });

        // The host field gets the shared URL text-field setup, bound to the same prefs.
        PreferenceFragmentUtils.PrefSetup stp = new PreferenceFragmentUtils.PrefSetup(this, UgcsVideoserverClientPrefs.PREF_UGCSRTSPCLIENT_SERVER_HOST_KEY, ugcsVideoserverClientPrefs.prefs);
        PreferenceFragmentUtils.setupUrlTextPreference(stp);
    }

}
