/*
 * Runs a four-tab quick-settings panel for the active camera lens (photo, video, exposure, other).
 * Each tab's main list opens single-choice sub-lists held as children of one ViewAnimator, and
 * switchTo slides between them. onViewCreated binds the views. onStart enables a CameraObserver
 * whose active-lens event rebuilds every adapter in setAdapters, while onResume registers a
 * broadcast receiver whose events re-read a single setting in onCameraSettingUpdated. A choice
 * goes to CameraSettingsController with an async callback; on success the adapter's selection is
 * set and redraws are posted to the view's UI thread, and on failure a toast is shown. Shared
 * state is activeTabId, the adapters built for the current lens, and isAELocked.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewAnimator;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.Lens;
import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.domain.camera.settings.lens.AntiFlickerFrequency;
import com.dalrevo.android.domain.camera.settings.lens.Aperture;
import com.dalrevo.android.domain.camera.settings.lens.DisplayMode;
import com.dalrevo.android.domain.camera.settings.lens.ExposureCompensation;
import com.dalrevo.android.domain.camera.settings.lens.ExposureMode;
import com.dalrevo.android.domain.camera.settings.lens.FocusMode;
import com.dalrevo.android.domain.camera.settings.lens.ISO;
import com.dalrevo.android.domain.camera.settings.lens.MeteringMode;
import com.dalrevo.android.domain.camera.settings.lens.PhotoAspectRatio;
import com.dalrevo.android.domain.camera.settings.lens.PhotoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.ShutterSpeed;
import com.dalrevo.android.domain.camera.settings.lens.VideoFileFormat;
import com.dalrevo.android.domain.camera.settings.lens.VideoStandard;
import com.dalrevo.android.domain.camera.settings.lens.WhiteBalance;
import com.dalrevo.android.domain.facade.CameraObserver;
import com.dalrevo.android.model.camera.CameraPresetType;
import com.dalrevo.android.model.utils.ArrayUtils;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.ui.HideAbleImageViewX;
import com.dalrevo.android.vsm.activities.base.WithVsmAppMainServiceActivity;
import com.dalrevo.android.vsm.dji.drone.controller.CameraSettingsController;
import com.dalrevo.android.vsm.dji.drone.model.CameraPreset;
import com.dalrevo.android.vsm.dji.drone.model.PhotoModeAndParams;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.dji.ui.adapter.AbstractCQSArrayAdapter;
import com.dalrevo.android.vsm.dji.ui.adapter.AbstractCQSSubSimpleArrayAdapter;
import com.dalrevo.android.vsm.dji.ui.adapter.AbstractCQSSubSimpleTypeArrayAdapter;
import com.dalrevo.android.vsm.dji.ui.adapter.PhotoModeAdapter;
import com.dalrevo.android.vsm.dji.ui.adapter.VideoSizeAdapter;
import com.dalrevo.android.vsm.dji.utils.DrawableUtils;
import com.dalrevo.android.vsm.dji.utils.ResUtils;
import com.dalrevo.android.vsm.dji.utils.prefs.PeakFocusThresholdType;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.drone.CameraController;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;
import com.dalrevo.common.Preconditions;
import com.dalrevo.common.events.EventSubscription;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

public class CameraQuickSettingsFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements SeekBar.OnSeekBarChangeListener {
    /**
     * Matches one action: the settings-updated broadcast. The static block fills it; onResume
     * registers the receiver with it, and the focus-mode handlers send that same action.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();
    // relative order of the views, defines the slide direction when switching between them
    private static final HashMap<Integer, Integer> VIEW_WEIGHTS;

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED");
        // Each tab's main list gets an even weight (0, 2, 4, 6) and its sub-lists the odd weight
        // just above it, so switchTo can pick the slide direction by subtracting weights. Example:
        // exposure main (4) to ISO list (5) is +1 and slides forward; ISO list (5) back to photo
        // main (0) is -5 and slides backward. An id missing from this map makes switchTo do
        // nothing.
        VIEW_WEIGHTS = new HashMap<>();
        VIEW_WEIGHTS.put(R.id.cqs_ph_main_lv, 0);
        VIEW_WEIGHTS.put(R.id.cqs_vi_main_lv, 2);
        VIEW_WEIGHTS.put(R.id.cqs_ex_main_lv, 4);
        VIEW_WEIGHTS.put(R.id.cqs_ot_main_lv, 6);
        VIEW_WEIGHTS.put(R.id.cqs_ph_mode_lv, 1);
        VIEW_WEIGHTS.put(R.id.cqs_ph_ratio_lv, 1);
        VIEW_WEIGHTS.put(R.id.cqs_ph_format_lv, 1);
        // The display-mode list has an id under the video prefix but gets the photo sub-list
        // weight 1, because it is opened from the photo tab.
        VIEW_WEIGHTS.put(R.id.cqs_vi_display_mode_lv, 1);
        VIEW_WEIGHTS.put(R.id.cqs_vi_size_lv, 3);
        VIEW_WEIGHTS.put(R.id.cqs_vi_format_lv, 3);
        VIEW_WEIGHTS.put(R.id.cqs_vi_standard_lv, 3);
        VIEW_WEIGHTS.put(R.id.cqs_ex_preset_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ex_metering_mode_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ex_exposure_mode_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ex_iso_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ex_aperture_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ex_shutter_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ex_compensation_lv, 5);
        VIEW_WEIGHTS.put(R.id.cqs_ot_focus_mode_lv, 7);
        VIEW_WEIGHTS.put(R.id.cqs_ot_focus_assistant_lv, 7);
        VIEW_WEIGHTS.put(R.id.cqs_ot_exposure_warning_lv, 7);
        VIEW_WEIGHTS.put(R.id.cqs_ot_peak_focus_threshold_lv, 7);
        // The white-balance entry uses the id of the view that wraps the list and the seek bar,
        // not the list's own id, because that whole view is what switchTo targets.
        VIEW_WEIGHTS.put(R.id.cqs_ot_wb_view, 7);
        VIEW_WEIGHTS.put(R.id.cqs_ot_anti_flicker_lv, 7);
    }

    /**
     * Tab strip, shown only while one of the four main lists is active; the subtitle bar below it
     * is shown in every other case.
     */
    private LinearLayout tabHolder;
    private RelativeLayout tabSubtitleHolder;
    private TextView tabSubtitleTitle;
    /**
     * Tab buttons: the inactive ones are dimmed to alpha 0.3 and the active one is drawn at 1.0,
     * both in onViewCreated and in switchTo.
     */
    private HideAbleImageViewX photoTab, videoTab, exposureTab, otherTab;

    /**
     * One ListView per main tab and per sub-list. Each is bound in onViewCreated and gets its
     * adapter and click listener in setAdapters.
     */
    private ListView photoTabContent, videoTabContent, exposureTabContent, otherTabContent,
            photoModeContent, photoRatioContent, photoFormatContent,
            videoSizeContent, videoFormatContent, videoStandatdContent,
            expPresetContent, expMeteringModeContent, expExposureModeContent, expIsoContent, expApertureContent, expShutterContent, expCompensationContent,
            otherFocusModeContent, otherFocusAssistantContent, otherExposureWarningContent, otherPeakFocusThresholdContent, otherWbContent, otherAntiFlickerContent,
            displayModeContent;

    /**
     * Can be null until setAdapters has run; onCameraSettingUpdated checks it before use.
     */
    private AbstractCQSSubSimpleTypeArrayAdapter<DisplayMode> displayModeAdapter;

    private RelativeLayout contentLayout;
    private TextView noDroneConnectedMessage;

    /**
     * Adapters for the four main lists. Their items are string resource ids that act both as row
     * titles and as keys for the per-row description, icon and arrow lookups.
     */
    private ArrayAdapter<Integer> photoTabContentAdapter, videoTabContentAdapter, exposureTabContentAdapter, otherTabContentAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<PhotoFileFormat> photoFormatAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<PhotoAspectRatio> photoRatioAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<VideoFileFormat> videoFormatAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<VideoStandard> videoStandatdAdapter;

    /**
     * Holds every list as a child. switchTo turns an active list id into a child index and sets it
     * as the displayed child.
     */
    private ViewAnimator centerPopupViewAnimator;
    private Animation slideLeftIn, slideLeftOut, slideRightIn, slideRightOut;

    private PhotoModeAdapter photoModeAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<CameraPreset> expPresetAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<MeteringMode> expMeteringModeAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<ExposureMode> expExposureModeAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<ISO> expIsoAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<Aperture> expApertureAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<ShutterSpeed> expShutterAdapter;
    private AbstractCQSSubSimpleTypeArrayAdapter<ExposureCompensation> expCompensationAdapter;

    private AbstractCQSSubSimpleArrayAdapter otherFocusModeAdapter, otherFocusAssistantAdapter, otherExposureWarningAdapter, otherPeakFocusThresholdAdapter, otherWbAdapter, otherAntiFlickerAdapter;
    private VideoSizeAdapter videoSizeAdapter;

    private SeekBar otherWbSeekBar;
    private TextView otherWbSeekValue;

    /**
     * R.id of the list being shown (not of a tab button). It is the key into VIEW_WEIGHTS and
     * decides where the subtitle bar leads back to. It starts at the photo main list.
     */
    private int activeTabId;

    /**
     * Created lazily in the first onStart and kept for the fragment's life, so its handlers are
     * attached only once; it is only enabled and disabled per start and stop.
     */
    private CameraObserver cameraObserver = null;
    private CameraSettingsController cameraSettingsController;

    /**
     * Receiver of the camera settings update events
     */
    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        // Re-reads the setting named by the broadcast and, when one is attached, shows a text
        // message carried in the same intent.
        @Override
        public void onReceive(Context context, Intent intent) {
            // Between onPause and onResume the receiver is unregistered; this check also drops
            // events delivered in that gap.
            if (!isResumed())
                return;

            String action = intent.getAction();
            if (null == action) {
                return;
            }

            if ("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED".equals(action)) {
                // The setting is re-read from the main camera. With no main camera, the refresh is
                // skipped but the message below can still be shown.
                Camera mainCamera = requireMainService().getCameraService().getMainCamera();
                if (mainCamera != null) {
                    // TYPE is the string resource id of the setting's title. A missing extra gives
                    // 0, which matches no branch of onCameraSettingUpdated because generated
                    // resource ids are non-zero, so nothing is refreshed.
                    int type = intent.getIntExtra("com.dalrevo.android.vsm.utils.param.TYPE", 0);
                    onCameraSettingUpdated(mainCamera, type);
                }

                if (intent.hasExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE")) {
                    FragmentActivity activity = getActivity();
                    if (activity == null)
                        return;
                    // The cast requires the host activity to be a WithVsmAppMainServiceActivity;
                    // any other host throws ClassCastException here.
                    SafeToasts.showToast(((WithVsmAppMainServiceActivity) activity), intent.getStringExtra("com.dalrevo.android.shared.utils.param.PARAM_TEXT_MESSAGEPARAM_TEXT_MESSAGE"), 1);
                }
            }
        }
    };

    /**
     * Auto-exposure lock state from the observer. The exposure adapter reads it on every draw to
     * grey out rows and choose their right-hand icon; a null report is stored as false.
     */
    private boolean isAELocked = false;
    /**
     * Both start as the EMPTY subscription so that the first unsubscribe in setupExposureSettings
     * has something to call.
     */
    private EventSubscription shutterSpeedChangedSubscription = EventSubscription.getEMPTY();
    private EventSubscription apertureChangedSubscription = EventSubscription.getEMPTY();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_camera_quick_settings, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Context context = getContext();
        // The slide-in-left animation comes from the platform resources and the other three from
        // the app's own, all loaded once per view.
        slideLeftIn = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);

        centerPopupViewAnimator = (ViewAnimator) view.findViewById(R.id.center_popup_view_animator);

        tabHolder = view.findViewById(R.id.camera_newfn_tab_ly);
        tabSubtitleHolder = view.findViewById(R.id.camera_newfn_subtitle_ly);
        tabSubtitleTitle = view.findViewById(R.id.camera_newfn_subtitle_title);
        // The subtitle bar uses the same listener as the tab buttons; there it means "go back to
        // the main list that owns the current sub-list".
        tabSubtitleHolder.setOnClickListener(tabOnClickListener);

        photoTab = view.findViewById(R.id.camera_newfn_tab_photo);
        videoTab = view.findViewById(R.id.camera_newfn_tab_video);
        exposureTab = view.findViewById(R.id.camera_newfn_tab_exposure);
        otherTab = view.findViewById(R.id.camera_newfn_tab_other);
        photoTab.setOnClickListener(tabOnClickListener);
        videoTab.setOnClickListener(tabOnClickListener);
        exposureTab.setOnClickListener(tabOnClickListener);
        otherTab.setOnClickListener(tabOnClickListener);

        photoTabContent = (ListView) view.findViewById(R.id.cqs_ph_main_lv);
        videoTabContent = (ListView) view.findViewById(R.id.cqs_vi_main_lv);
        exposureTabContent = (ListView) view.findViewById(R.id.cqs_ex_main_lv);
        otherTabContent = (ListView) view.findViewById(R.id.cqs_ot_main_lv);

        photoModeContent = (ListView) view.findViewById(R.id.cqs_ph_mode_lv);
        photoRatioContent = (ListView) view.findViewById(R.id.cqs_ph_ratio_lv);
        photoFormatContent = (ListView) view.findViewById(R.id.cqs_ph_format_lv);
        displayModeContent = (ListView) view.findViewById(R.id.cqs_vi_display_mode_lv);

        videoSizeContent = (ListView) view.findViewById(R.id.cqs_vi_size_lv);
        videoFormatContent = (ListView) view.findViewById(R.id.cqs_vi_format_lv);
        videoStandatdContent = (ListView) view.findViewById(R.id.cqs_vi_standard_lv);

        expPresetContent = (ListView) view.findViewById(R.id.cqs_ex_preset_lv);
        expMeteringModeContent = (ListView) view.findViewById(R.id.cqs_ex_metering_mode_lv);
        expExposureModeContent = (ListView) view.findViewById(R.id.cqs_ex_exposure_mode_lv);
        expIsoContent = (ListView) view.findViewById(R.id.cqs_ex_iso_lv);
        expApertureContent = (ListView) view.findViewById(R.id.cqs_ex_aperture_lv);
        expShutterContent = (ListView) view.findViewById(R.id.cqs_ex_shutter_lv);
        expCompensationContent = (ListView) view.findViewById(R.id.cqs_ex_compensation_lv);

        otherFocusModeContent = (ListView) view.findViewById(R.id.cqs_ot_focus_mode_lv);
        otherFocusAssistantContent = (ListView) view.findViewById(R.id.cqs_ot_focus_assistant_lv);
        otherExposureWarningContent = (ListView) view.findViewById(R.id.cqs_ot_exposure_warning_lv);
        otherPeakFocusThresholdContent = (ListView) view.findViewById(R.id.cqs_ot_peak_focus_threshold_lv);
        // The white-balance list is found by its own id, while navigation uses the id of the view
        // that wraps it.
        otherWbContent = (ListView) view.findViewById(R.id.cqs_ot_wb_list);
        otherWbSeekValue = (TextView) view.findViewById(R.id.cqs_ot_wb_seek_value);
        otherWbSeekBar = (SeekBar) view.findViewById(R.id.cqs_ot_wb_seek);
        otherAntiFlickerContent = (ListView) view.findViewById(R.id.cqs_ot_anti_flicker_lv);

        // Matches the initial state: the photo list is shown first and only the photo tab stays at
        // full alpha.
        activeTabId = R.id.cqs_ph_main_lv;

        videoTab.setAlpha(0.3f);
        exposureTab.setAlpha(0.3f);
        otherTab.setAlpha(0.3f);
        noDroneConnectedMessage = view.findViewById(R.id.cqs_no_drone_connected_tv);
        contentLayout = view.findViewById(R.id.cqs_content);

    }

    /**
     * As an instance field it is set at construction, so it already exists when onViewCreated
     * attaches it. Tab buttons jump to their main list. The subtitle bar goes back to the main
     * list that owns the active sub-list.
     */
    private final View.OnClickListener tabOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int vid = v.getId();
            if (R.id.camera_newfn_tab_photo == vid) {
                switchTo(R.id.cqs_ph_main_lv);
            } else if (R.id.camera_newfn_tab_video == vid) {
                switchTo(R.id.cqs_vi_main_lv);
            } else if (R.id.camera_newfn_tab_exposure == vid) {
                switchTo(R.id.cqs_ex_main_lv);
            } else if (R.id.camera_newfn_tab_other == vid) {
                switchTo(R.id.cqs_ot_main_lv);
            } else if (R.id.camera_newfn_subtitle_ly == vid) {
                // handle tab dependent switches here
                if (activeTabId == R.id.cqs_ph_mode_lv
                        || activeTabId == R.id.cqs_ph_ratio_lv
                        || activeTabId == R.id.cqs_ph_format_lv
                        || activeTabId == R.id.cqs_vi_display_mode_lv) {
                    // The display-mode list belongs to the photo tab, so going back from it
                    // returns to the photo main list.
                    switchTo(R.id.cqs_ph_main_lv);

                } else if (activeTabId == R.id.cqs_vi_size_lv
                        || activeTabId == R.id.cqs_vi_format_lv
                        || activeTabId == R.id.cqs_vi_standard_lv) {
                    switchTo(R.id.cqs_vi_main_lv);

                } else if (activeTabId == R.id.cqs_ex_preset_lv
                        || activeTabId == R.id.cqs_ex_metering_mode_lv
                        || activeTabId == R.id.cqs_ex_exposure_mode_lv
                        || activeTabId == R.id.cqs_ex_iso_lv
                        || activeTabId == R.id.cqs_ex_aperture_lv
                        || activeTabId == R.id.cqs_ex_shutter_lv
                        || activeTabId == R.id.cqs_ex_compensation_lv) {
                    switchTo(R.id.cqs_ex_main_lv);

                } else {
                    // Covers every other-tab sub-list, including the white-balance view. It is
                    // also reached if activeTabId is a main list, but the subtitle bar is hidden
                    // then.
                    switchTo(R.id.cqs_ot_main_lv);
                }
            } else {
                // Any other view id means the listener was attached to a view this method does not
                // know.
                throw new RuntimeException("Unhandled switch ");
            }
        }
    };

    /**
     * Called from the CameraObserver. The flag is written at once, while the redraw is marshalled
     * to the UI thread.
     */
    private void onAeLockedChanged(Boolean aeLockedNew) {
        if (aeLockedNew != null) {
            isAELocked = aeLockedNew;
        } else {
            isAELocked = false;
        }
        runOnUiThread(() -> {
            // The redraw is skipped unless the fragment is STARTED or RESUMED; a later refresh
            // picks up the stored flag.
            if (getLifecycle().getCurrentState() == Lifecycle.State.STARTED || getLifecycle().getCurrentState() == Lifecycle.State.RESUMED)
                exposureTabContentAdapter.notifyDataSetChanged();
        });
    }

    @Override
    public void onResume() {
        // Registered in onResume and unregistered in onPause, so settings events are handled only
        // while the fragment is in the foreground.
        super.onResume();

        // Register the receiver of the events
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
    }

    @Override
    public void onPause() {

        // Unregistering before super.onPause keeps the receiver from firing during the rest of the
        // pause.
        getBroadcastManager().unregisterReceiver(eventReceiver);

        super.onPause();
    }

    @Override
    public void onStart() {
        // requireMainService is expected to return the bound service here. The controller and the
        // observer are both taken from it.
        super.onStart();

        DjiVsmAppMainService service = requireMainService();

        if (cameraSettingsController == null) {
            // camera settings controller is the part of app main service, we can initialize it once and skip in subsequent calls
            cameraSettingsController = service.getCameraSettingsController();
        }
        // Both handlers are subscribed once, together with the observer's creation; onStop only
        // disables the observer and never removes them.
        if (cameraObserver == null) {
            cameraObserver = new CameraObserver(service.getCameraService());
            cameraObserver.aeLockedChangedEvent.plusAssign(this::onAeLockedChanged);
            cameraObserver.activeLensChangedEvent.plusAssign(this::onActiveLensChanged);
        }
        // Enabled on every start. The active-lens event it raises is what first fills the
        // adapters.
        cameraObserver.enable();
    }

    @Override
    public void onStop() {
        // onStart always sets the observer, so a null here means onStop ran without a matching
        // onStart.
        Preconditions.checkNotNull(cameraObserver, () -> "The camera observer must be initialized when the fragment is started.");
        cameraObserver.disable();
        super.onStop();
    }

    /**
     * The whole UI is rebuilt on the UI thread for the new lens owner. setAdapters must run before
     * the -1 refresh, because that refresh dereferences every adapter. A null owner means no
     * camera, so the content is hidden behind the no-drone message.
     */
    private void onActiveLensChanged(CameraObserver.ActiveLensChangedEventArgs eventArgs) {
        runOnUiThread(() -> {
            if (eventArgs.lensOwner != null) {
                setAdapters(eventArgs.lensOwner);
                onCameraSettingUpdated(eventArgs.lensOwner, -1);
                showContent();
            } else {
                showNoDroneConnected();
            }
        });
    }

    /**
     * Swaps which of the two overlapping views is visible; INVISIBLE keeps the hidden one's layout
     * space.
     */
    private void showContent() {
        contentLayout.setVisibility(View.VISIBLE);
        noDroneConnectedMessage.setVisibility(View.INVISIBLE);
    }

    private void showNoDroneConnected() {
        contentLayout.setVisibility(View.INVISIBLE);
        noDroneConnectedMessage.setVisibility(View.VISIBLE);
    }

    /**
     * Rows of the other tab in display order. The click listener indexes this array directly by
     * position. The format-SD row has no sub-list and is handled directly.
     */
    private static final Integer[] OTHER_CONTENT_LIST = {R.string.cqs_ot_focus_mode, R.string.cqs_ot_focus_assistant,
            R.string.cqs_ot_overexposure_warning, R.string.cqs_ot_peak_focus_threshold, R.string.cqs_ot_wb,
            R.string.cqs_ot_anti_flicker, R.string.cqs_ot_format_sd};

    /**
     * Positions 0, 1 and 2 must match the indices updateFocusMode selects for AUTO, MANUAL and
     * AFC.
     */
    private static final Integer[] OTHER_FOCUS_MODE_LIST = {R.string.focus_mode_auto, R.string.focus_mode_manual,
            R.string.focus_mode_afc};

    /**
     * On is index 0 and off is index 1, as updateFocusAssistant selects them.
     */
    private static final Integer[] OTHER_FOCUS_ASSISTANT_LIST = {R.string.focus_assistant_on, R.string.focus_assistant_off};

    /**
     * On is index 0 and off is index 1, as the overexposure-warning branch of
     * onCameraSettingUpdated selects them.
     */
    private static final Integer[] OTHER_OVEREXPOSURE_WARNING_LIST = {R.string.overexposure_warning_on,
            R.string.overexposure_warning_off};

    // in the order of PeakFocusThresholdType values
    private static final Integer[] OTHER_PEAK_FOCUS_THRESHOLD_LIST = {PeakFocusThresholdType.NONE.titleResId,
            PeakFocusThresholdType.LOW.titleResId, PeakFocusThresholdType.MEDIUM.titleResId,
            PeakFocusThresholdType.HIGH.titleResId};

    /**
     * Index order 0 to 5 (auto, sunny, cloudy, incandescent, fluorescent, custom) must match the
     * indices set in onCameraSettingUpdated and updateWhiteBalancePreset.
     */
    private static final Integer[] OTHER_WB_LIST = {R.string.Auto, R.string.Sunny, R.string.Cloudy, R.string.IndoorIncandescent,
            R.string.IndoorFluorescent, R.string.CustomColorTemperature};

    /**
     * Parallel to OTHER_WB_LIST: same length and order, one icon per row.
     */
    private static final Integer[] OTHER_WB_LIST_ICONS = {R.drawable.advanced_more_whitebalance_auto,
            R.drawable.advanced_more_whitebalance_sunny, R.drawable.advanced_more_whitebalance_cloudy,
            R.drawable.advanced_more_whitebalance_incandescent, R.drawable.advanced_more_whitebalance_fluorescent,
            R.drawable.advanced_more_whitebalance_custom};

    /**
     * The order is auto, 60 Hz, 50 Hz. updateAntiFlickerFrequency finds the selected index by
     * searching this array, so entries can be reordered without breaking the selection.
     */
    private static final Integer[] OTHER_ANTI_FLICKER_LIST = {R.string.AntiFlicker_Auto, R.string.AntiFlicker_60Hz,
            R.string.AntiFlicker_50Hz};

    /**
     * Parallel to OTHER_ANTI_FLICKER_LIST, one icon per row in the same order.
     */
    private static final Integer[] OTHER_ANTI_FLICKER_LIST_ICONS = {R.drawable.advanced_more_antifliker_auto,
            R.drawable.advanced_more_antifliker_60hz, R.drawable.advanced_more_antifliker_50hz};

    /**
     * Builds every adapter and click listener for the given camera. The active lens and the
     * selected preset are captured once, so it must be called again after a lens change, as
     * onActiveLensChanged does. The exposure and other main adapters are built first even though
     * their arrow checks read sub-adapters created later; those checks run only when rows are
     * drawn. The photo and video main lists are built after their sub-adapters, because their rows
     * depend on the sub-adapter counts.
     */
    private void setAdapters(Camera cam) {
        // initializing adapters
        Integer[] EXPOSURE_CONTENT_LIST;

        // A null preset list drops the preset row, so the exposure tab then has six rows instead
        // of seven.
        List<CameraPreset> presets = cameraSettingsController
                .getCameraPresetController()
                .getUserCameraPresets();
        if (presets != null) {
            EXPOSURE_CONTENT_LIST = new Integer[]{R.string.cqs_ex_preset, R.string.cqs_ex_metering_mode,
                    R.string.cqs_ex_exposure_mode, R.string.cqs_ex_iso, R.string.cqs_ex_aperture, R.string.cqs_ex_shutter,
                    R.string.cqs_ex_compensation};
        } else {
            EXPOSURE_CONTENT_LIST = new Integer[]{R.string.cqs_ex_metering_mode, R.string.cqs_ex_exposure_mode,
                    R.string.cqs_ex_iso, R.string.cqs_ex_aperture, R.string.cqs_ex_shutter, R.string.cqs_ex_compensation};
        }

        Lens activeLens = cam.getActiveLens();
        // Snapshot used by isEnabled. The preset row's text, by contrast, asks the controller
        // again on every draw, so the two can differ until setAdapters runs again.
        CameraPreset selectedPreset = cameraSettingsController
                .getCameraPresetController()
                .getSelectedCameraPreset();
        // Exposure Quick Settings
        {
            // Rows describe the lens's current exposure values. Row enabling and the right-hand
            // icon follow the exposure mode, AE lock and preset type.
            exposureTabContentAdapter = new AbstractCQSArrayAdapter(getContext(), EXPOSURE_CONTENT_LIST) {
                @Override
                protected int getDescriptionIconResId(Integer value) {
                    // The exposure rows show text only, never an icon.
                    return -1;
                }

                @Override
                protected int getDescriptionTextResId(Integer value) {
                    // Each row maps the lens's current value to a string resource through
                    // ResUtils, or DrawableUtils for compensation. A row not listed here gets -1.
                    if (value == null)
                        return -1;

                    if (R.string.cqs_ex_preset == value) {
                        // the text is provided by getDescriptionText
                        return -2;
                    } else if (R.string.cqs_ex_metering_mode == value) {
                        return ResUtils.getMeteringModeText(activeLens.getMeteringMode());
                    } else if (R.string.cqs_ex_exposure_mode == value) {
                        return ResUtils.getExposureModeText(activeLens.getExposureMode());
                    } else if (R.string.cqs_ex_iso == value) {
                        return ResUtils.getIsoText(activeLens.getISO());
                    } else if (R.string.cqs_ex_aperture == value) {
                        return ResUtils.getApertureText(activeLens.getAperture());
                    } else if (R.string.cqs_ex_shutter == value) {
                        return ResUtils.getShutterText(activeLens.getShutterSpeed());
                    } else if (R.string.cqs_ex_compensation == value) {
                        return DrawableUtils.getCompensationText(activeLens.getExposureCompensation());
                    }
                    return -1;
                }

                @Override
                protected String getDescriptionText(Integer value) {
                    // Gives the selected preset's name for the preset row. With no selection, or
                    // for any other row, the base class text is used.
                    if (R.string.cqs_ex_preset == value) {
                        CameraPreset selectedCameraPreset = cameraSettingsController
                                .getCameraPresetController()
                                .getSelectedCameraPreset();
                        if (selectedCameraPreset != null) {
                            return selectedCameraPreset.name;
                        }
                    }
                    return super.getDescriptionText(value);
                }

                @Override
                protected int getArrowBgResId(Integer value) {
                    // The checks run in order. First, a row gets the auto drawable when the
                    // current mode sets it automatically and AE is not locked; aperture also gets
                    // it whenever the lens lists no apertures. Then a row gets an arrow when its
                    // sub-list has more than one choice, and most of these also require AE to be
                    // unlocked. Anything else is transparent. Example: SHUTTER_PRIORITY, unlocked:
                    // ISO and aperture show auto, and shutter shows an arrow if the lens lists two
                    // or more speeds. When locked, only metering mode can still show an arrow.
                    if (value == null)
                        return -1;

                    if (value == R.string.cqs_ex_aperture && ArrayUtils.isEmpty(activeLens.getSupportedApertures()))
                        return R.drawable.auto;
                    else if (activeLens.getExposureMode() == ExposureMode.PROGRAM && (!isAELocked) &&
                            (value == R.string.cqs_ex_iso || value == R.string.cqs_ex_aperture || value == R.string.cqs_ex_shutter))
                        return R.drawable.auto;
                    else if (activeLens.getExposureMode() == ExposureMode.MANUAL && (!isAELocked) &&
                            (value == R.string.cqs_ex_compensation))
                        return R.drawable.auto;
                    else if (activeLens.getExposureMode() == ExposureMode.SHUTTER_PRIORITY && (!isAELocked) &&
                            (value == R.string.cqs_ex_iso || value == R.string.cqs_ex_aperture))
                        return R.drawable.auto;
                    else if (activeLens.getExposureMode() == ExposureMode.APERTURE_PRIORITY && (!isAELocked) &&
                            (value == R.string.cqs_ex_iso || value == R.string.cqs_ex_shutter))
                        return R.drawable.auto;

                    else if (value == R.string.cqs_ex_metering_mode && expMeteringModeAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    else if (value == R.string.cqs_ex_aperture && expApertureAdapter.getCount() > 1 && !isAELocked)
                        return R.drawable.arrow_right;
                    else if (value == R.string.cqs_ex_compensation && expCompensationAdapter.getCount() > 1 && !isAELocked)
                        return R.drawable.arrow_right;
                    else if (value == R.string.cqs_ex_exposure_mode && expExposureModeAdapter.getCount() > 1 && !isAELocked)
                        return R.drawable.arrow_right;
                    else if (value == R.string.cqs_ex_iso && expIsoAdapter.getCount() > 1 && !isAELocked)
                        return R.drawable.arrow_right;
                    else if (value == R.string.cqs_ex_preset && expPresetAdapter.getCount() > 1 && !isAELocked)
                        return R.drawable.arrow_right;
                    else if (value == R.string.cqs_ex_shutter && expShutterAdapter.getCount() > 1 && !isAELocked)
                        return R.drawable.arrow_right;
                    return R.color.transparent;
                }

                @Override
                public boolean isEnabled(int position) {
                    // Disables a row in three cases: a non-manual preset is selected (covers
                    // metering, exposure mode, ISO, aperture and shutter); the lens lists no
                    // apertures (aperture); or the mode or AE lock sets the value. Example:
                    // APERTURE_PRIORITY, unlocked: ISO and shutter are disabled, aperture and
                    // compensation stay enabled. An AE lock disables ISO, aperture, shutter and
                    // compensation in every mode.
                    Integer item = getItem(position);
                    if (item == null)
                        return super.isEnabled(position);

                    if (selectedPreset != null && selectedPreset.presetType != CameraPresetType.MANUAL
                            && (item == R.string.cqs_ex_metering_mode
                            || item == R.string.cqs_ex_exposure_mode
                            || item == R.string.cqs_ex_iso
                            || item == R.string.cqs_ex_aperture
                            || item == R.string.cqs_ex_shutter)) {
                        return false;
                    }
                    if (item == R.string.cqs_ex_aperture && ArrayUtils.isEmpty(activeLens.getSupportedApertures()))
                        return false;

                    if ((activeLens.getExposureMode() == ExposureMode.PROGRAM || isAELocked) &&
                            (item == R.string.cqs_ex_iso || item == R.string.cqs_ex_aperture || item == R.string.cqs_ex_shutter)) {
                        return false;
                    } else if ((activeLens.getExposureMode() == ExposureMode.MANUAL || isAELocked) &&
                            item == R.string.cqs_ex_compensation) {
                        return false;
                    } else if ((activeLens.getExposureMode() == ExposureMode.SHUTTER_PRIORITY || isAELocked) &&
                            (item == R.string.cqs_ex_iso || item == R.string.cqs_ex_aperture)) {
                        return false;
                    } else if ((activeLens.getExposureMode() == ExposureMode.APERTURE_PRIORITY || isAELocked) &&
                            (item == R.string.cqs_ex_iso || item == R.string.cqs_ex_shutter)) {
                        return false;
                    }
                    return super.isEnabled(position);
                }
            };
            exposureTabContent.setAdapter(exposureTabContentAdapter);
            exposureTabContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // Rows that PROGRAM or MANUAL mode sets automatically are also ignored
                        // here. Any other row opens its sub-list only when it has more than one
                        // choice.
                        Integer item = exposureTabContentAdapter.getItem(position);
                        if (item == null) {
                            return;
                        }
                        if (activeLens.getExposureMode() == ExposureMode.PROGRAM && (
                                (R.string.cqs_ex_iso == item)
                                        || (R.string.cqs_ex_aperture == item)
                                        || (R.string.cqs_ex_shutter == item))) {
                            return;
                        } else if (activeLens.getExposureMode() == ExposureMode.MANUAL &&
                                (item == R.string.cqs_ex_compensation)) {
                            return;
                        }
                        if (R.string.cqs_ex_preset == item && expPresetAdapter.getCount() > 1)
                            switchTo(R.id.cqs_ex_preset_lv);
                        else if (R.string.cqs_ex_metering_mode == item && expMeteringModeAdapter.getCount() > 1)
                            switchTo(R.id.cqs_ex_metering_mode_lv);
                        else if (R.string.cqs_ex_exposure_mode == item && expExposureModeAdapter.getCount() > 1)
                            switchTo(R.id.cqs_ex_exposure_mode_lv);
                        else if (R.string.cqs_ex_iso == item && expIsoAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ex_iso_lv);
                            // After the switch, the list scrolls to the current value; -1 means
                            // the adapter has no selection, so the list stays where it is.
                            int pos = expIsoAdapter.getSelectedPosition();
                            if (pos > -1)
                                expIsoContent.smoothScrollToPosition(pos);
                        } else if (R.string.cqs_ex_aperture == item && expApertureAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ex_aperture_lv);
                            int pos = expApertureAdapter.getSelectedPosition();
                            if (pos > -1)
                                expApertureContent.smoothScrollToPosition(pos);
                        } else if (R.string.cqs_ex_shutter == item && expShutterAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ex_shutter_lv);
                            int pos = expShutterAdapter.getSelectedPosition();
                            if (pos > -1)
                                expShutterContent.smoothScrollToPosition(pos);
                        } else if (R.string.cqs_ex_compensation == item && expCompensationAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ex_compensation_lv);
                            int pos = expCompensationAdapter.getSelectedPosition();
                            if (pos > -1)
                                expCompensationContent.smoothScrollToPosition(pos);
                        }
                    }); // end of set onClickListener
        }
        {
            // Rows show the lens's focus, white-balance and anti-flicker values and the app
            // preferences for overexposure warning and peak-focus threshold. The format-SD row has
            // no value.
            otherTabContentAdapter = new AbstractCQSArrayAdapter(getContext(), OTHER_CONTENT_LIST) {
                @Override
                protected int getDescriptionIconResId(Integer value) {
                    if (value == null)
                        return -1;

                    // Only white balance and anti-flicker have an icon; all other rows get -1.
                    if (R.string.cqs_ot_wb == value) {
                        WhiteBalance whiteBalance = activeLens.getWhiteBalance();
                        return DrawableUtils.getWhiteBalanceIcon(whiteBalance);

                    } else if (R.string.cqs_ot_anti_flicker == value) {
                        AntiFlickerFrequency freq = activeLens.getAntiFlickerFrequency();
                        return DrawableUtils.getAntiFlickerIcon(freq);
                    }
                    return -1;
                }

                @Override
                protected int getDescriptionTextResId(Integer value) {
                    if (value == null)
                        return -1;

                    if (R.string.cqs_ot_focus_mode == value) {
                        FocusMode focusMode = activeLens.getFocusMode();
                        return DrawableUtils.getFocusModeText(focusMode);

                    } else if (R.string.cqs_ot_focus_assistant == value) {
                        boolean enabled = activeLens.isFocusAssistantEnabled();
                        return DrawableUtils.getFocusAssistantText(enabled);

                    } else if (R.string.cqs_ot_overexposure_warning == value) {
                        // Without the main service the value is null, which is passed on to the
                        // text lookup unchanged.
                        Boolean enabled = appMainService == null
                                ? null
                                : appMainService.getDjiVsmPrefs().isOverexposureWarningEnabled();
                        return DrawableUtils.getOverexposureWarningEnabledText(enabled);

                    } else if (R.string.cqs_ot_peak_focus_threshold == value) {
                        // Without the main service the threshold shows as NONE.
                        PeakFocusThresholdType thresholdType = appMainService == null
                                ? PeakFocusThresholdType.NONE
                                : appMainService.getDjiVsmPrefs().getPeakFocusThresholdType();
                        return thresholdType.titleResId;

                    } else if (R.string.cqs_ot_wb == value) {
                        WhiteBalance whiteBalance = activeLens.getWhiteBalance();
                        // A custom white balance returns -2, so the text comes from
                        // getDescriptionText as a formatted temperature instead of a resource.
                        if (whiteBalance != null && whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CUSTOM) {
                            // the text is provided by getDescriptionText
                            return -2;
                        }
                    }
                    return -1;
                }

                @Override
                protected String getDescriptionText(Integer value) {
                    // A null white balance shows the UNKNOWN string. A custom one shows its
                    // temperature through colorTemperatureToSting, so 56 is shown as "5600K". Any
                    // other preset uses the base class text.
                    if (R.string.cqs_ot_wb == value) {
                        WhiteBalance whiteBalance = activeLens.getWhiteBalance();
                        if (whiteBalance == null) {
                            return CameraQuickSettingsFragment.this.context.getString(R.string.UNKNOWN);
                        } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CUSTOM) {
                            return colorTemperatureToSting(whiteBalance.getColorTemperature());
                        }
                    }
                    return super.getDescriptionText(value);
                }

                @Override
                protected boolean shouldDisplayArrow(Integer value) {
                    // A row gets an arrow only if its sub-list offers more than one choice. The
                    // format-SD row matches no clause, so it never shows one.
                    return (value == R.string.cqs_ot_focus_mode    && otherFocusModeAdapter       .getCount() > 1)
                            || (value == R.string.cqs_ot_focus_assistant    && otherFocusAssistantAdapter  .getCount() > 1)
                            || (value == R.string.cqs_ot_overexposure_warning && otherExposureWarningAdapter .getCount() > 1)
                            || (value == R.string.cqs_ot_peak_focus_threshold && otherPeakFocusThresholdAdapter .getCount() > 1)
                            || (value == R.string.cqs_ot_wb                 && otherWbAdapter              .getCount() > 1)
                            || (value == R.string.cqs_ot_anti_flicker       && otherAntiFlickerAdapter     .getCount() > 1);
                }

            };
            otherTabContent.setAdapter(otherTabContentAdapter);
            otherTabContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The row is read from the static array rather than from the adapter,
                        // which works because the adapter was built from this same array in this
                        // order.
                        Integer valueResId = OTHER_CONTENT_LIST[position];
                        if (R.string.cqs_ot_focus_mode == valueResId && otherFocusModeAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ot_focus_mode_lv);

                        } else if (R.string.cqs_ot_focus_assistant == valueResId && otherFocusAssistantAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ot_focus_assistant_lv);

                        } else if (R.string.cqs_ot_overexposure_warning == valueResId && otherExposureWarningAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ot_exposure_warning_lv);

                        } else if (R.string.cqs_ot_peak_focus_threshold == valueResId && otherPeakFocusThresholdAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ot_peak_focus_threshold_lv);

                        } else if (R.string.cqs_ot_wb == valueResId && otherWbAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ot_wb_view);

                        } else if (R.string.cqs_ot_anti_flicker == valueResId && otherAntiFlickerAdapter.getCount() > 1) {
                            switchTo(R.id.cqs_ot_anti_flicker_lv);

                        } else if (R.string.cqs_ot_format_sd == valueResId) {
                            onFormatSdClick();
                        }
                    }); // end of set onClickListener
        }

        // Photo Mode Quick Settings
        {
            // Photo modes come from the camera itself, while the ratio, format and display-mode
            // lists below come from the active lens.
            List<ShootPhotoMode> list =cam.getSupportedShootPhotoModes();
            photoModeAdapter = new PhotoModeAdapter(getContext(), LayoutInflater.from(context), list);
            // Each change goes to the photo settings controller. On success the mode and its
            // parameters are re-read from the camera through updatePhotoModeAdapter; on failure a
            // toast is shown.
            photoModeAdapter.setListener(new PhotoModeAdapter.PhotoModeAdapterListener() {
                @Override
                public void onChangePhotoMode(ShootPhotoMode photoMode) {
                    cameraSettingsController.getPhotoSettingsController().setShootPhotoMode(photoMode, throwable -> {
                        if (throwable == null) {
                            updatePhotoModeAdapter(cam);
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }

                @Override
                public void onChangeBurstCount(PhotoBurstCount burstCount) {
                    cameraSettingsController.getPhotoSettingsController().setPhotoBurstCount(burstCount, throwable -> {
                        if (throwable == null) {
                            updatePhotoModeAdapter(cam);
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }

                @Override
                public void onChangeAebParam(PhotoAEBCount aebCount) {
                    cameraSettingsController.getPhotoSettingsController().setPhotoAebParam(aebCount, throwable -> {
                        if (throwable == null) {
                            updatePhotoModeAdapter(cam);
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }

                @Override
                public void onChangeIntervalParam(PhotoTimeIntervalSettings timeIntervalSettings) {
                    cameraSettingsController.getPhotoSettingsController().setPhotoIntervalParam(timeIntervalSettings, throwable -> {
                        if (throwable == null) {
                            updatePhotoModeAdapter(cam);
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }
            });

            photoModeContent.setAdapter(photoModeAdapter);
            photoModeContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The adapter handles the row click itself and reports the chosen mode or
                        // parameter through the listener above.
                        photoModeAdapter.onItemClick(position);
                    }); // end of set onClickListener
        }

        {
            List<PhotoAspectRatio> list = activeLens.getSupportedPhotoAspectRatio();

            photoRatioAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<PhotoAspectRatio>(getContext(), list) {
                @Override
                public int getStringResId(PhotoAspectRatio value) {
                    return DrawableUtils.getPhotoAspectRatioText(value);
                }
            };
            photoRatioContent.setAdapter(photoRatioAdapter);
            photoRatioContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        PhotoAspectRatio value = photoRatioAdapter.getItem(position);
                        if (value == null)
                            return;
                        // The callback marks the new selection at once but posts the redraw to the
                        // view's thread, because it may arrive on another thread. With no view
                        // left, the redraw is skipped. The same pattern is used by every sub-list
                        // below.
                        cameraSettingsController.getPhotoSettingsController().setPhotoAspectRatio(value, throwable -> {
                            if (throwable == null) {
                                photoRatioAdapter.setSelectedItem(value);
                                if (getView() != null) {
                                    getView().post(() -> {
                                        photoRatioAdapter.notifyDataSetChanged();
                                        photoTabContentAdapter.notifyDataSetChanged();
                                    });
                                }
                            } else {
                                settingsSetError(throwable);
                            }
                        });
                    });

            List<PhotoFileFormat> fileFormats = activeLens.getSupportedPhotoFileFormats();

            photoFormatAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<PhotoFileFormat>(getContext(), fileFormats) {
                @Override
                public int getStringResId(PhotoFileFormat value) {
                    return DrawableUtils.getPhotoFileFormatText(value);
                }
            };
            photoFormatContent.setAdapter(photoFormatAdapter);
            photoFormatContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        PhotoFileFormat value = photoFormatAdapter.getItem(position);
                        if (value == null)
                            return;
                        cameraSettingsController.getPhotoSettingsController().setPhotoFileFormat(value, throwable -> {
                            if (throwable == null) {
                                photoFormatAdapter.setSelectedItem(value);
                                if (getView() != null) {
                                    getView().post(() -> {
                                        photoFormatAdapter.notifyDataSetChanged();
                                        photoTabContentAdapter.notifyDataSetChanged();
                                    });
                                }
                            } else {
                                settingsSetError(throwable);
                            }
                        });
                    });

            List<DisplayMode> displayModes = activeLens.getSupportedDisplayModes();
            // Logs how many display modes the lens offers, which decides whether the photo tab
            // shows that row (at least one) and an arrow on it (more than one).
            Timber.d("Obtained available displayModes for camera: len=%d", displayModes.size());

            displayModeAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<DisplayMode>(getContext(), displayModes) {
                @Override
                public int getStringResId(DisplayMode value) {
                    return DrawableUtils.getDisplayModeFormat(value);
                }
            };
            displayModeContent.setAdapter(displayModeAdapter);
            displayModeContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        DisplayMode value = displayModeAdapter.getItem(position);
                        if (value == null)
                            return;

                        Timber.d("Setting display mode %s from UI", value);
                        // This setter returns a future instead of taking a callback; ex is
                        // non-null exactly when the call failed.
                        cameraSettingsController.setDisplayMode(value)
                                .whenComplete((result, ex) -> {
                                    if (ex == null) {
                                        Timber.d("Setting display mode %s from UI was OK", value);
                                        displayModeAdapter.setSelectedItem(value);
                                        if (getView() != null) {
                                            getView().post(() -> {
                                                displayModeAdapter.notifyDataSetChanged();
                                                photoTabContentAdapter.notifyDataSetChanged();
                                            });
                                        }
                                    } else {
                                        Timber.d("Setting display mode %s from UI failed: %s", value, ex.toString());
                                        settingsSetError(ex);
                                    }
                                });

                    });

            // A row is added only when its sub-list has at least one choice, in the order mode,
            // format, ratio, display mode. Example: a lens with no display modes gives three rows.
            List<Integer> PHOTO_CONTENT_LIST = new ArrayList<>();
            if (photoModeAdapter.getCount() > 0) PHOTO_CONTENT_LIST.add(R.string.cqs_ph_mode);
            if (photoFormatAdapter.getCount() > 0) PHOTO_CONTENT_LIST.add(R.string.cqs_ph_format);
            if (photoRatioAdapter.getCount() > 0) PHOTO_CONTENT_LIST.add(R.string.cqs_ph_ratio);
            if (displayModeAdapter.getCount() > 0) PHOTO_CONTENT_LIST.add(R.string.cqs_ph_display_mode);

            photoTabContentAdapter = new AbstractCQSArrayAdapter(getContext(), PHOTO_CONTENT_LIST.toArray(new Integer[PHOTO_CONTENT_LIST.size()])) {
                @Override
                protected int getDescriptionIconResId(Integer value) {
                    if (value == null)
                        return -1;

                    // The mode icon depends on the burst and AEB counts as well as the mode; with
                    // no mode set, no icon is shown.
                    if (R.string.cqs_ph_mode == value) {
                        ShootPhotoMode photoMode = cam.getShootPhotoMode();
                        if (photoMode != null) {
                            return DrawableUtils.getPhotoModeAndParamsIcon(photoMode, cam.getPhotoBurstCount(), cam.getPhotoAEBCount());
                        }
                    } else if (R.string.cqs_ph_ratio == value) {
                        PhotoAspectRatio value1 = activeLens.getPhotoAspectRatio();
                        return DrawableUtils.getPhotoAspectRatioIcon(value1);
                    } else if (R.string.cqs_ph_format == value) {
                        PhotoFileFormat value1 = activeLens.getPhotoFileFormat();
                        return DrawableUtils.getPhotoFileFormatIcon(value1);
                    }
                    return -1;
                }

                @Override
                protected int getDescriptionTextResId(Integer value) {
                    if (value == null)
                        return -1;

                    // Ratio and format show text only when no icon exists for the current value
                    // (the icon lookup returns -1), so a value never shows both an icon and text.
                    if (R.string.cqs_ph_ratio == value) {
                        PhotoAspectRatio value1 = activeLens.getPhotoAspectRatio();
                        if (DrawableUtils.getPhotoAspectRatioIcon(value1) == -1)
                            return DrawableUtils.getPhotoAspectRatioText(value1);
                    } else if (R.string.cqs_ph_format == value) {
                        PhotoFileFormat value1 = activeLens.getPhotoFileFormat();
                        if (DrawableUtils.getPhotoFileFormatIcon(value1) == -1)
                            return DrawableUtils.getPhotoFileFormatText(value1);
                    } else if (R.string.cqs_ph_mode == value) {
                        ShootPhotoMode photoMode = cam.getShootPhotoMode();
                        if (photoMode != null) {
                            return DrawableUtils.getPhotoModeShortText(photoMode);
                        }
                    } else if (R.string.cqs_ph_display_mode == value) {
                        return DrawableUtils.getDisplayModeFormat(activeLens.getDisplayMode());
                    }
                    return -1;
                }

                @Override
                protected int getArrowBgResId(Integer value) {
                    // A row gets an arrow only if its sub-list has more than one choice, matching
                    // the click rule below.
                    if (R.string.cqs_ph_mode == value && photoModeAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    else if (R.string.cqs_ph_ratio == value && photoRatioAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    else if (R.string.cqs_ph_format == value && photoFormatAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    else if (R.string.cqs_ph_display_mode == value && displayModeAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    return -1;
                }
            };

            photoTabContent.setAdapter(photoTabContentAdapter);
            photoTabContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        Integer value = photoTabContentAdapter.getItem(position);
                        if (value == null)
                            return;

                        if (R.string.cqs_ph_mode == value && photoModeAdapter.getCount() > 1)
                            switchTo(R.id.cqs_ph_mode_lv);
                        else if (R.string.cqs_ph_ratio == value && photoRatioAdapter.getCount() > 1)
                            switchTo(R.id.cqs_ph_ratio_lv);
                        else if (R.string.cqs_ph_format == value && photoFormatAdapter.getCount() > 1)
                            switchTo(R.id.cqs_ph_format_lv);
                        else if (R.string.cqs_ph_display_mode == value && displayModeAdapter.getCount() > 1)
                            switchTo(R.id.cqs_vi_display_mode_lv);
                    }); // end of set onClickListener
        }

        // Video Mode Quick Settings
        {


            List<ResolutionAndFrameRate> videoResolutionAndFrameRates = activeLens.getSupportedVideoResolutionAndFrameRate();
            // Sorts the lens's list in place: highest resolution first, and the highest frame rate
            // first within one resolution. Example: two entries with the same resolution at 60 and
            // 30 fps give 60 first.
            Collections.sort(videoResolutionAndFrameRates, (a, b) -> {
                if (b.getResolution() == a.getResolution()) {
                    return b.getFrameRate().compareTo(a.getFrameRate());
                }
                return b.getResolution().compareTo(a.getResolution());
            });

            videoSizeAdapter = new VideoSizeAdapter(getContext(), videoResolutionAndFrameRates);
            // The adapter reports resolution and frame rate separately; they are paired into one
            // ResolutionAndFrameRate both for the camera call and for marking the selection.
            videoSizeAdapter.setListener((resolution, frameRate) -> cameraSettingsController.getVideoSettingsController().setVideoResolutionAndFrameRate(new ResolutionAndFrameRate(resolution, frameRate), throwable -> {
                if (throwable == null) {
                    videoSizeAdapter.setSelectedItem(new ResolutionAndFrameRate(resolution, frameRate));
                    if (getView() != null) {
                        getView().post(() -> {
                            videoSizeAdapter.notifyDataSetChanged();
                            videoTabContentAdapter.notifyDataSetChanged();
                        });
                    }
                } else {
                    settingsSetError(throwable);
                }
            }));
            videoSizeContent.setAdapter(videoSizeAdapter);
            videoSizeContent.setOnItemClickListener(
                    (parent, view, position, id) -> videoSizeAdapter.onItemClick(position)); // end of set onClickListener

            //videoFormat
            List<VideoFileFormat> fileFormats = activeLens.getSupportedVideoFileFormats();

            videoFormatAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<VideoFileFormat>(getContext(), fileFormats) {
                @Override
                public int getStringResId(VideoFileFormat value) {
                    return ResUtils.getVideoFileFormatText(value);
                }
            };
            videoFormatContent.setAdapter(videoFormatAdapter);
            videoFormatContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The value is read from the supported list by position, the same list the
                        // adapter was built from.
                        VideoFileFormat value = fileFormats.get(position);
                        cameraSettingsController.getVideoSettingsController().setVideoFileFormat(value, throwable -> {
                            if (throwable == null) {
                                // On success, updateVideoFormat marks the selection and posts the
                                // redraw of both lists.
                                updateVideoFormat(value);

                            } else {
                                settingsSetError(throwable);
                            }
                        });

                    }); // end of set onClickListener

            //videoStandard
            List<VideoStandard> videoStandards = activeLens.getSupportedVideoStandards();

            videoStandatdAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<VideoStandard>(getContext(), videoStandards) {
                @Override
                public int getStringResId(VideoStandard value) {
                    return ResUtils.getVideoStandardText(value);
                }
            };
            videoStandatdContent.setAdapter(videoStandatdAdapter);
            videoStandatdContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        VideoStandard value = videoStandards.get(position);
                        cameraSettingsController.getVideoSettingsController().setVideoStandard(value, throwable -> {
                            if (throwable == null) {
                                updateVideoStandard(value);
                            } else {
                                settingsSetError(throwable);
                            }
                        });

                    }); // end of set onClickListener


            // As on the photo tab, a row appears only if its sub-list is non-empty, in the order
            // size, format, standard.
            List<Integer> VIDEO_CONTENT_LIST = new ArrayList<>();
            if (videoSizeAdapter.getCount() > 0) VIDEO_CONTENT_LIST.add(R.string.cqs_vi_size);
            if (videoFormatAdapter.getCount() > 0) VIDEO_CONTENT_LIST.add(R.string.cqs_vi_format);
            if (videoStandatdAdapter.getCount() > 0)
                VIDEO_CONTENT_LIST.add(R.string.cqs_vi_standard);

            videoTabContentAdapter = new AbstractCQSArrayAdapter(getContext(), VIDEO_CONTENT_LIST.toArray(new Integer[VIDEO_CONTENT_LIST.size()])) {
                @Override
                protected int getArrowBgResId(Integer value) {
                    if (R.string.cqs_vi_size == value && videoSizeAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    else if (R.string.cqs_vi_format == value && videoFormatAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    else if (R.string.cqs_vi_standard == value && videoStandatdAdapter.getCount() > 1)
                        return R.drawable.arrow_right;
                    return -1;
                }

                // Every video row shows an icon for the lens's current value; the video adapter
                // defines no text override.
                @Override
                protected int getDescriptionIconResId(Integer value) {
                    if (value == null)
                        return -1;

                    if (R.string.cqs_vi_size == value) {
                        ResolutionAndFrameRate resolutionAndFrameRate = activeLens.getVideoResolutionAndFrameRate();
                        return DrawableUtils.getVideoResolutionAndFrameRateIcon(resolutionAndFrameRate);

                    } else if (R.string.cqs_vi_format == value) {
                        VideoFileFormat fileFormat = activeLens.getVideoFileFormat();
                        return DrawableUtils.getVideoFileFormatIcon(fileFormat);

                    } else if (R.string.cqs_vi_standard == value) {
                        VideoStandard videoStandard = activeLens.getVideoStandard();
                        return DrawableUtils.getVideoStandardIcon(videoStandard);
                    }
                    return -1;
                }
            };
            videoTabContent.setAdapter(videoTabContentAdapter);
            videoTabContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The list is captured by the lambda; it holds the same rows, in the same
                        // order, as the array given to the adapter.
                        Integer value = VIDEO_CONTENT_LIST.get(position);
                        if (R.string.cqs_vi_size == value && videoSizeAdapter.getCount() > 1)
                            switchTo(R.id.cqs_vi_size_lv);
                        else if (R.string.cqs_vi_format == value && videoFormatAdapter.getCount() > 1)
                            switchTo(R.id.cqs_vi_format_lv);
                        else if (R.string.cqs_vi_standard == value && videoStandatdAdapter.getCount() > 1)
                            switchTo(R.id.cqs_vi_standard_lv);
                    }); // end of set onClickListener
        }

        // Exposure Quick Settings
        {
            // Presets show their own name, so the resource-id lookup returns -1.
            expPresetAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<CameraPreset>(getContext(), presets) {
                @Override
                protected String getString(CameraPreset value) {
                    return value.name;
                }

                @Override
                public int getStringResId(CameraPreset value) {
                    return -1;
                }

            };
            expPresetContent.setAdapter(expPresetAdapter);
            expPresetContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        CameraPreset camPreset = expPresetAdapter.getItem(position);
                        if (camPreset == null)
                            return;
                        // Pushing a preset takes no callback; the preset row is refreshed only
                        // when onCameraSettingUpdated handles the preset title.
                        cameraSettingsController.getCameraPresetController().pushCameraPreset(camPreset);
                    }); // end of set onClickListener

            // Choices are the lens's supported metering modes; a success marks the selection and
            // redraws the exposure tab.
            expMeteringModeAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<MeteringMode>(getContext(), activeLens.getSupportedMeteringModes()) {
                @Override
                public int getStringResId(MeteringMode value) {
                    return ResUtils.getMeteringModeText(value);
                }
            };
            expMeteringModeContent.setAdapter(expMeteringModeAdapter);
            expMeteringModeContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        MeteringMode value = expMeteringModeAdapter.getItem(position);
                        cameraSettingsController.getExposureSettingsController().setMeteringMode(value, throwable -> {
                            if (throwable == null) {
                                expMeteringModeAdapter.setSelectedItem(value);
                                if (getView() != null) {
                                    getView().post(() -> {
                                        expMeteringModeAdapter.notifyDataSetChanged();
                                        exposureTabContentAdapter.notifyDataSetChanged();
                                    });
                                }
                            } else {
                                settingsSetError(throwable);
                            }
                        });
                    }); // end of set onClickListener

            // Choices are the lens's supported exposure modes. After a change the other exposure
            // rows change state through isEnabled and getArrowBgResId on the posted redraw.
            expExposureModeAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<ExposureMode>(getContext(), activeLens.getSupportedExposureModes()) {
                @Override
                public int getStringResId(ExposureMode value) {
                    return ResUtils.getExposureModeText(value);
                }
            };
            expExposureModeContent.setAdapter(expExposureModeAdapter);
            expExposureModeContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        ExposureMode value = expExposureModeAdapter.getItem(position);
                        cameraSettingsController.getExposureSettingsController().setExposureMode(value, throwable -> {
                            if (throwable == null) {
                                expExposureModeAdapter.setSelectedItem(value);
                                if (getView() != null) {
                                    getView().post(() -> {
                                        expExposureModeAdapter.notifyDataSetChanged();
                                        exposureTabContentAdapter.notifyDataSetChanged();
                                    });
                                }
                            } else {
                                settingsSetError(throwable);
                            }
                        });
                    }); // end of set onClickListener

            // ISO, aperture, shutter and compensation are built in a separate method, because an
            // exposure-mode update rebuilds them without rebuilding everything else.
            setupExposureSettings(cam);
        }

        {

            otherFocusModeAdapter = new AbstractCQSSubSimpleArrayAdapter(getContext(), OTHER_FOCUS_MODE_LIST);
            otherFocusModeContent.setAdapter(otherFocusModeAdapter);
            otherFocusModeContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The row is read from the static array by position; its order matches the
                        // indices updateFocusMode selects.
                        Integer value = OTHER_FOCUS_MODE_LIST[position];
                        if (R.string.focus_mode_auto == value) {
                            // AUTO is sent to the lens directly. MANUAL and AFC go through the
                            // focus settings controller.
                            activeLens.setFocusMode(FocusMode.AUTO, throwable -> {
                                if (throwable != null) {
                                    settingsSetError(throwable);
                                } else {
                                    updateFocusMode(FocusMode.AUTO);
                                }
                            });

                        } else if (R.string.focus_mode_manual == value) {
                            cameraSettingsController.getFocusSettingsController().setLensFocusMode(FocusMode.MANUAL, throwable -> {
                                if (throwable == null) {
                                    updateFocusMode(FocusMode.MANUAL);
                                    // After MANUAL succeeds, a settings-updated broadcast for the
                                    // focus-mode title is sent. If the fragment is resumed, its
                                    // own receiver picks it up and re-reads the lens's focus mode.
                                    Intent intent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED");
                                    intent.putExtra("com.dalrevo.android.vsm.utils.param.TYPE", R.string.cqs_ot_focus_mode);
                                    getBroadcastManager().sendBroadcast(intent);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.focus_mode_afc == value) {
                            cameraSettingsController.getFocusSettingsController().setLensFocusMode(FocusMode.AFC, throwable -> {
                                if (throwable == null) {
                                    updateFocusMode(FocusMode.AFC);
                                    // AFC sends the same focus-mode broadcast as MANUAL after it
                                    // succeeds.
                                    Intent intent = new Intent("com.dalrevo.android.vsm.utils.action.EVENT_DRONE_CAMERA_SETTINGS_UPDATED");
                                    intent.putExtra("com.dalrevo.android.vsm.utils.param.TYPE", R.string.cqs_ot_focus_mode);
                                    getBroadcastManager().sendBroadcast(intent);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        }
                    }); // end of set onClickListener

            // Both boolean arguments are passed as true for on and false for off. On success,
            // updateFocusAssistant selects index 0 or 1.
            otherFocusAssistantAdapter = new AbstractCQSSubSimpleArrayAdapter(getContext(), OTHER_FOCUS_ASSISTANT_LIST);
            otherFocusAssistantContent.setAdapter(otherFocusAssistantAdapter);
            otherFocusAssistantContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        Integer value = OTHER_FOCUS_ASSISTANT_LIST[position];
                        if (R.string.focus_assistant_on == value) {
                            cameraSettingsController.getFocusSettingsController().setLensFocusAssistantEnabled(true, true, throwable -> {
                                if (throwable == null) {
                                    updateFocusAssistant(true);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });
                        } else if (R.string.focus_assistant_off == value) {
                            cameraSettingsController.getFocusSettingsController().setLensFocusAssistantEnabled(false, false, throwable -> {
                                if (throwable == null) {
                                    updateFocusAssistant(false);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });
                        }
                    }); // end of set onClickListener

            otherExposureWarningAdapter = new AbstractCQSSubSimpleArrayAdapter(getContext(), OTHER_OVEREXPOSURE_WARNING_LIST);
            otherExposureWarningContent.setAdapter(otherExposureWarningAdapter);
            otherExposureWarningContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The overexposure-warning setter takes no callback, so the selection here
                        // changes only when onCameraSettingUpdated handles this setting's title.
                        Integer value = OTHER_OVEREXPOSURE_WARNING_LIST[position];
                        if (R.string.overexposure_warning_on == value) {
                            cameraSettingsController.getFocusSettingsController().setOverexposureWarningEnabled(true);
                        } else if (R.string.overexposure_warning_off == value) {
                            cameraSettingsController.getFocusSettingsController().setOverexposureWarningEnabled(false);
                        }
                    }); // end of set onClickListener

            otherPeakFocusThresholdAdapter = new AbstractCQSSubSimpleArrayAdapter(getContext(), OTHER_PEAK_FOCUS_THRESHOLD_LIST);
            otherPeakFocusThresholdContent.setAdapter(otherPeakFocusThresholdAdapter);
            otherPeakFocusThresholdContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // The list position is used as the enum ordinal, so the array's order has
                        // to follow PeakFocusThresholdType.values().
                        PeakFocusThresholdType thresholdType = PeakFocusThresholdType.values()[position];
                        cameraSettingsController.getFocusSettingsController().setPeakFocusThresholdType(thresholdType);
                    }); // end of set onClickListener

            // This adapter is given the icon array as well as the titles, one icon per row.
            otherWbAdapter = new AbstractCQSSubSimpleArrayAdapter(getContext(), OTHER_WB_LIST, OTHER_WB_LIST_ICONS);
            otherWbContent.setAdapter(otherWbAdapter);
            otherWbContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // Each preset builds a WhiteBalance twice: once for the camera call and
                        // once for updateWhiteBalancePreset on success.
                        Integer value = OTHER_WB_LIST[position];
                        if (R.string.Auto == value) {
                            cameraSettingsController.getOtherSettingsController().setWhiteBalance(new WhiteBalance(WhiteBalance.WhiteBalancePreset.AUTO), throwable -> {
                                if (throwable == null) {
                                    updateWhiteBalancePreset(new WhiteBalance(WhiteBalance.WhiteBalancePreset.AUTO));
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.Sunny == value) {
                            cameraSettingsController.getOtherSettingsController().setWhiteBalance(new WhiteBalance(WhiteBalance.WhiteBalancePreset.SUNNY), throwable -> {
                                if (throwable == null) {
                                    updateWhiteBalancePreset(new WhiteBalance(WhiteBalance.WhiteBalancePreset.SUNNY));
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.Cloudy == value) {
                            cameraSettingsController.getOtherSettingsController().setWhiteBalance(new WhiteBalance(WhiteBalance.WhiteBalancePreset.CLOUDY), throwable -> {
                                if (throwable == null) {
                                    updateWhiteBalancePreset(new WhiteBalance(WhiteBalance.WhiteBalancePreset.CLOUDY));
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.IndoorIncandescent == value) {
                            cameraSettingsController.getOtherSettingsController().setWhiteBalance(new WhiteBalance(WhiteBalance.WhiteBalancePreset.INDOOR_INCANDESCENT), throwable -> {
                                if (throwable == null) {
                                    updateWhiteBalancePreset(new WhiteBalance(WhiteBalance.WhiteBalancePreset.INDOOR_INCANDESCENT));
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.IndoorFluorescent == value) {
                            cameraSettingsController.getOtherSettingsController().setWhiteBalance(new WhiteBalance(WhiteBalance.WhiteBalancePreset.INDOOR_FLUORESCENT), throwable -> {
                                if (throwable == null) {
                                    updateWhiteBalancePreset(new WhiteBalance(WhiteBalance.WhiteBalancePreset.INDOOR_FLUORESCENT));
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.CustomColorTemperature == value) {
                            // The custom choice sends a fixed colour-temperature value of 91. The
                            // seek bar is shown only later, when onCameraSettingUpdated handles
                            // the white-balance title.
                            cameraSettingsController.getOtherSettingsController().setWhiteBalance(new WhiteBalance(WhiteBalance.WhiteBalancePreset.CUSTOM, 91), throwable -> {
                                if (throwable == null) {
                                    updateWhiteBalancePreset(new WhiteBalance(WhiteBalance.WhiteBalancePreset.CUSTOM, 91));
                                } else {
                                    settingsSetError(throwable);
                                }
                            });
                        }
                    }); // end of set onClickListener

            otherAntiFlickerAdapter = new AbstractCQSSubSimpleArrayAdapter(getContext(), OTHER_ANTI_FLICKER_LIST, OTHER_ANTI_FLICKER_LIST_ICONS);
            otherAntiFlickerContent.setAdapter(otherAntiFlickerAdapter);
            otherAntiFlickerContent.setOnItemClickListener(
                    (parent, view, position, id) -> {
                        // Click order follows the array (auto, 60 Hz, 50 Hz); the branches below
                        // test 50 Hz before 60 Hz, but each one matches only its own row.
                        Integer value = OTHER_ANTI_FLICKER_LIST[position];
                        if (R.string.AntiFlicker_Auto == value) {
                            cameraSettingsController.getOtherSettingsController().setAntiFlicker(AntiFlickerFrequency.AUTO, throwable -> {
                                if (throwable == null) {
                                    updateAntiFlickerFrequency(AntiFlickerFrequency.AUTO);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.AntiFlicker_50Hz == value) {
                            cameraSettingsController.getOtherSettingsController().setAntiFlicker(AntiFlickerFrequency.MANUAL_50HZ, throwable -> {
                                if (throwable == null) {
                                    updateAntiFlickerFrequency(AntiFlickerFrequency.MANUAL_50HZ);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });

                        } else if (R.string.AntiFlicker_60Hz == value) {
                            cameraSettingsController.getOtherSettingsController().setAntiFlicker(AntiFlickerFrequency.MANUAL_60HZ, throwable -> {
                                if (throwable == null) {
                                    updateAntiFlickerFrequency(AntiFlickerFrequency.MANUAL_60HZ);
                                } else {
                                    settingsSetError(throwable);
                                }
                            });
                        }
                    }); // end of set onClickListener

        }
    }

    /**
     * Rebuilds the ISO, aperture, shutter and compensation adapters from the lens's current
     * supported lists. It runs from setAdapters and again for each exposure-mode update. Aperture
     * and shutter also follow range-changed events from the lens.
     */
    private void setupExposureSettings(Camera cam) {
        Lens lens = cam.getActiveLens();
        expIsoAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<ISO>(getContext(), lens.getSupportedISOs()) {
            @Override
            public int getStringResId(ISO value) {
                return ResUtils.getIsoText(value);
            }
        };
        expIsoContent.setAdapter(expIsoAdapter);
        expIsoContent.setOnItemClickListener(
                (parent, view, position, id) -> {
                    ISO value = expIsoAdapter.getItem(position);
                    cameraSettingsController.getExposureSettingsController().setIso(value, throwable -> {
                        if (throwable == null) {
                            expIsoAdapter.setSelectedItem(value);
                            if (getView() != null) {
                                getView().post(() -> {
                                    expIsoAdapter.notifyDataSetChanged();
                                    exposureTabContentAdapter.notifyDataSetChanged();
                                });
                            }
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }); // end of set onClickListener

        // The previous subscription is dropped before a new one is made, so repeated calls (for
        // each exposure-mode update) do not stack handlers on the lens.
        apertureChangedSubscription.unsubscribe();
        apertureChangedSubscription = lens.getApertureRangeChangedEvent()
                .subscribe2(aperture -> runOnUiThread(() -> {
                    buildExposureApertureSettingsAdapter(aperture);
                }));

        List<Aperture> apertures = lens.getSupportedApertures();
        buildExposureApertureSettingsAdapter(apertures);
        // The listener reads the adapter field when a click happens, so it keeps working after a
        // range change replaces the adapter; that is why it is attached outside the build method.
        expApertureContent.setOnItemClickListener(
                (parent, view, position, id) -> {
                    Aperture value = expApertureAdapter.getItem(position);
                    cameraSettingsController.getExposureSettingsController().setAperture(value, throwable -> {
                        if (throwable == null) {
                            expApertureAdapter.setSelectedItem(value);
                            if (getView() != null) {
                                getView().post(() -> {
                                    expApertureAdapter.notifyDataSetChanged();
                                    exposureTabContentAdapter.notifyDataSetChanged();
                                });
                            }
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }); // end of set onClickListener

        shutterSpeedChangedSubscription.unsubscribe();
        // Same pattern as aperture: drop the old subscription, then rebuild the shutter adapter on
        // the UI thread for each new range.
        shutterSpeedChangedSubscription = lens.getShutterSpeedRangeChangedEvent()
                .subscribe2(shutterSpeeds -> runOnUiThread(() -> {
                    buildExposureShutterSettingsAdapter(shutterSpeeds);
                }));
        List<ShutterSpeed> shutterSpeeds = lens.getSupportedShutterSpeeds();
        buildExposureShutterSettingsAdapter(shutterSpeeds);
        // Like aperture, the listener reads the current shutter adapter field at click time, so it
        // survives rebuilds.
        expShutterContent.setOnItemClickListener(
                (parent, view, position, id) -> {
                    ShutterSpeed value = expShutterAdapter.getItem(position);
                    cameraSettingsController.getExposureSettingsController().setShutterSpeed(value, throwable -> {
                        if (throwable == null) {
                            expShutterAdapter.setSelectedItem(value);
                            if (getView() != null) {
                                getView().post(() -> {
                                    expShutterAdapter.notifyDataSetChanged();
                                    exposureTabContentAdapter.notifyDataSetChanged();
                                });
                            }
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }); // end of set onClickListener

        // Compensation values come from the lens and are shown through DrawableUtils text, the
        // same text the exposure main row shows.
        expCompensationAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<ExposureCompensation>(getContext(), lens.getSupportedExposureCompensations()) {
            @Override
            public int getStringResId(ExposureCompensation value) {
                return DrawableUtils.getCompensationText(value);
            }
        };
        expCompensationContent.setAdapter(expCompensationAdapter);
        expCompensationContent.setOnItemClickListener(
                (parent, view, position, id) -> {
                    ExposureCompensation value = expCompensationAdapter.getItem(position);
                    cameraSettingsController.getExposureSettingsController().setExposureCompensation(value, throwable -> {
                        if (throwable == null) {
                            expCompensationAdapter.setSelectedItem(value);
                            if (getView() != null) {
                                getView().post(() -> {
                                    expCompensationAdapter.notifyDataSetChanged();
                                    exposureTabContentAdapter.notifyDataSetChanged();
                                });
                            }
                        } else {
                            settingsSetError(throwable);
                        }
                    });
                }); // end of set onClickListener
    }

    /**
     * Replaces the aperture adapter field and re-attaches it; the ListView's click listener is
     * left as it is.
     */
    private void buildExposureApertureSettingsAdapter(List<Aperture> aperture) {
        expApertureAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<Aperture>(getContext(), aperture) {
            @Override
            public int getStringResId(Aperture value) {
                return ResUtils.getApertureText(value);
            }
        };
        expApertureContent.setAdapter(expApertureAdapter);
    }

    /**
     * Replaces the shutter adapter field and re-attaches it; the ListView's click listener is left
     * as it is.
     */
    private void buildExposureShutterSettingsAdapter(List<ShutterSpeed> shutterSpeeds) {
        expShutterAdapter = new AbstractCQSSubSimpleTypeArrayAdapter<ShutterSpeed>(getContext(), shutterSpeeds) {
            @Override
            public int getStringResId(ShutterSpeed value) {
                return ResUtils.getShutterText(value);
            }
        };
        expShutterContent.setAdapter(expShutterAdapter);
    }

    /**
     * Does nothing when the target is already shown or is missing from VIEW_WEIGHTS.
     */
    private void switchTo(int id) {
        if (activeTabId == id)
            return;

        Integer fromId = VIEW_WEIGHTS.get(activeTabId);
        Integer toId = VIEW_WEIGHTS.get(id);
        if (fromId == null || toId == null)
            return;

        // A positive weight difference slides right-in/left-out; zero or negative slides the other
        // way. Example: photo main (0) to video main (2) is +2, forward.
        boolean isNext = (toId - fromId) > 0;

        Animation inAnim = isNext ? slideRightIn : slideLeftIn;
        Animation outAnim = isNext ? slideLeftOut : slideRightOut;
        activeTabId = id;

        // The tab strip and the subtitle bar are mutually exclusive: main lists show the strip,
        // sub-lists show the subtitle.
        tabHolder.setVisibility((
                activeTabId == R.id.cqs_ph_main_lv
                        || activeTabId == R.id.cqs_vi_main_lv
                        || activeTabId == R.id.cqs_ex_main_lv
                        || activeTabId == R.id.cqs_ot_main_lv) ? View.VISIBLE : View.INVISIBLE);

        tabSubtitleHolder.setVisibility((
                activeTabId == R.id.cqs_ph_main_lv
                        || activeTabId == R.id.cqs_vi_main_lv
                        || activeTabId == R.id.cqs_ex_main_lv
                        || activeTabId == R.id.cqs_ot_main_lv) ? View.INVISIBLE : View.VISIBLE);

        // Every tab is dimmed first; only a main-list target brightens its tab again, so every tab
        // stays dimmed while a sub-list is open.
        photoTab.setAlpha(0.3f);
        videoTab.setAlpha(0.3f);
        exposureTab.setAlpha(0.3f);
        otherTab.setAlpha(0.3f);

        // pos is the child index inside center_popup_view_animator, so this mapping must follow
        // the layout's child order. Example: the ISO list is child 14. Each sub-list also sets the
        // subtitle title, which is the row title that opened it.
        int pos = 0;

        if (R.id.cqs_ph_main_lv == activeTabId) {
            pos = 0;
            photoTab.setAlpha(1.0f);
        } else if (R.id.cqs_vi_main_lv == activeTabId) {
            pos = 1;
            videoTab.setAlpha(1.0f);
        } else if (R.id.cqs_ex_main_lv == activeTabId) {
            pos = 2;
            exposureTab.setAlpha(1.0f);
        } else if (R.id.cqs_ot_main_lv == activeTabId) {
            pos = 3;
            otherTab.setAlpha(1.0f);
        } else if (R.id.cqs_ph_mode_lv == activeTabId) {
            pos = 4;
            tabSubtitleTitle.setText(R.string.cqs_ph_mode);
        } else if (R.id.cqs_ph_ratio_lv == activeTabId) {
            pos = 5;
            tabSubtitleTitle.setText(R.string.cqs_ph_ratio);
        } else if (R.id.cqs_ph_format_lv == activeTabId) {
            pos = 6;
            tabSubtitleTitle.setText(R.string.cqs_ph_format);
        } else if (R.id.cqs_vi_display_mode_lv == activeTabId) {
            pos = 7;
            tabSubtitleTitle.setText(R.string.cqs_ph_display_mode);
        } else if (R.id.cqs_vi_size_lv == activeTabId) {
            pos = 8;
            tabSubtitleTitle.setText(R.string.cqs_vi_size);
        } else if (R.id.cqs_vi_format_lv == activeTabId) {
            pos = 9;
            tabSubtitleTitle.setText(R.string.cqs_vi_format);
        } else if (R.id.cqs_vi_standard_lv == activeTabId) {
            pos = 10;
            tabSubtitleTitle.setText(R.string.cqs_vi_standard);
        } else if (R.id.cqs_ex_preset_lv == activeTabId) {
            pos = 11;
            tabSubtitleTitle.setText(R.string.cqs_ex_preset);
        } else if (R.id.cqs_ex_metering_mode_lv == activeTabId) {
            pos = 12;
            tabSubtitleTitle.setText(R.string.cqs_ex_metering_mode);
        } else if (R.id.cqs_ex_exposure_mode_lv == activeTabId) {
            pos = 13;
            tabSubtitleTitle.setText(R.string.cqs_ex_exposure_mode);
        } else if (R.id.cqs_ex_iso_lv == activeTabId) {
            pos = 14;
            tabSubtitleTitle.setText(R.string.cqs_ex_iso);
        } else if (R.id.cqs_ex_aperture_lv == activeTabId) {
            pos = 15;
            tabSubtitleTitle.setText(R.string.cqs_ex_aperture);
        } else if (R.id.cqs_ex_shutter_lv == activeTabId) {
            pos = 16;
            tabSubtitleTitle.setText(R.string.cqs_ex_shutter);
        } else if (R.id.cqs_ex_compensation_lv == activeTabId) {
            pos = 17;
            tabSubtitleTitle.setText(R.string.cqs_ex_compensation);
        } else if (R.id.cqs_ot_focus_mode_lv == activeTabId) {
            pos = 18;
            tabSubtitleTitle.setText(R.string.cqs_ot_focus_mode);
        } else if (R.id.cqs_ot_focus_assistant_lv == activeTabId) {
            pos = 19;
            tabSubtitleTitle.setText(R.string.cqs_ot_focus_assistant);
        } else if (R.id.cqs_ot_exposure_warning_lv == activeTabId) {
            pos = 20;
            tabSubtitleTitle.setText(R.string.cqs_ot_overexposure_warning);
        } else if (R.id.cqs_ot_peak_focus_threshold_lv == activeTabId) {
            pos = 21;
            tabSubtitleTitle.setText(R.string.cqs_ot_peak_focus_threshold);
        } else if (R.id.cqs_ot_wb_view == activeTabId) {
            pos = 22;
            tabSubtitleTitle.setText(R.string.cqs_ot_wb);
        } else if (R.id.cqs_ot_anti_flicker_lv == activeTabId) {
            pos = 23;
            tabSubtitleTitle.setText(R.string.cqs_ot_anti_flicker);
        }

        // The animations are set before setDisplayedChild, because that call is what runs them.
        centerPopupViewAnimator.setInAnimation(inAnim);
        centerPopupViewAnimator.setOutAnimation(outAnim);
        centerPopupViewAnimator.setDisplayedChild(pos);
    }

    /**
     * Re-reads one setting, named by its row-title resource id, into its adapters and redraws. -1
     * fans out to every setting, so every adapter must already exist. It touches views directly
     * and runs on the UI thread, from the receiver or from runOnUiThread.
     */
    private void onCameraSettingUpdated(Camera cam, int cameraSettingTitleResId) {
        if (-1 == cameraSettingTitleResId) { // external call to init values and refresh UI
            onCameraSettingUpdated(cam, R.string.cqs_ph_mode);
            onCameraSettingUpdated(cam, R.string.cqs_ph_ratio);
            onCameraSettingUpdated(cam, R.string.cqs_ph_format);
            onCameraSettingUpdated(cam, R.string.cqs_ph_display_mode);

            onCameraSettingUpdated(cam, R.string.cqs_vi_size);
            onCameraSettingUpdated(cam, R.string.cqs_vi_format);
            onCameraSettingUpdated(cam, R.string.cqs_vi_standard);

            onCameraSettingUpdated(cam, R.string.cqs_ex_preset);
            onCameraSettingUpdated(cam, R.string.cqs_ex_metering_mode);
            onCameraSettingUpdated(cam, R.string.cqs_ex_exposure_mode);
            onCameraSettingUpdated(cam, R.string.cqs_ex_iso);
            onCameraSettingUpdated(cam, R.string.cqs_ex_aperture);
            onCameraSettingUpdated(cam, R.string.cqs_ex_shutter);
            onCameraSettingUpdated(cam, R.string.cqs_ex_compensation);

            onCameraSettingUpdated(cam, R.string.cqs_ot_focus_mode);
            onCameraSettingUpdated(cam, R.string.cqs_ot_focus_assistant);
            onCameraSettingUpdated(cam, R.string.cqs_ot_overexposure_warning);
            onCameraSettingUpdated(cam, R.string.cqs_ot_peak_focus_threshold);
            onCameraSettingUpdated(cam, R.string.cqs_ot_wb);
            onCameraSettingUpdated(cam, R.string.cqs_ot_anti_flicker);
        } else if (R.string.cqs_ph_mode == cameraSettingTitleResId) {
            updatePhotoModeAdapter(cam);

        } else if (R.string.cqs_ph_ratio == cameraSettingTitleResId) {
            PhotoAspectRatio photoAspectRatio = cam.getActiveLens().getPhotoAspectRatio();
            photoRatioAdapter.setSelectedItem(photoAspectRatio);

            photoRatioAdapter.notifyDataSetChanged();
            photoTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ph_format == cameraSettingTitleResId) {
            PhotoFileFormat photoFileFormat = cam.getActiveLens().getPhotoFileFormat();
            photoFormatAdapter.setSelectedItem(photoFileFormat);

            photoFormatAdapter.notifyDataSetChanged();
            photoTabContentAdapter.notifyDataSetChanged();

        } else if (displayModeAdapter != null && R.string.cqs_ph_display_mode == cameraSettingTitleResId) {
            DisplayMode displayMode = cam.getActiveLens().getDisplayMode();
            displayModeAdapter.setSelectedItem(displayMode);

            displayModeAdapter.notifyDataSetChanged();
            photoTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_vi_size == cameraSettingTitleResId) {
            ResolutionAndFrameRate resAndFPS = cam.getActiveLens().getVideoResolutionAndFrameRate();
            videoSizeAdapter.setSelectedItem(resAndFPS);

            videoSizeAdapter.notifyDataSetChanged();
            videoTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_vi_format == cameraSettingTitleResId) {
            VideoFileFormat videoFileFormat = cam.getActiveLens().getVideoFileFormat();
            updateVideoFormat(videoFileFormat);

            videoFormatAdapter.notifyDataSetChanged();
            videoTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_vi_standard == cameraSettingTitleResId) {
            VideoStandard videoStandard = cam.getActiveLens().getVideoStandard();
            updateVideoStandard(videoStandard);

            videoStandatdAdapter.notifyDataSetChanged();
            videoTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_preset == cameraSettingTitleResId) {
            CameraPreset selectedCameraPreset = cameraSettingsController
                    .getCameraPresetController()
                    .getSelectedCameraPreset();
            expPresetAdapter.setSelectedItem(selectedCameraPreset);

            expPresetAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_metering_mode == cameraSettingTitleResId) {
            MeteringMode meteringMode = cam.getActiveLens().getMeteringMode();
            expMeteringModeAdapter.setSelectedItem(meteringMode);

            expMeteringModeAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_exposure_mode == cameraSettingTitleResId) {
            ExposureMode exposureMode = cam.getActiveLens().getExposureMode();
            // The exposure adapters are rebuilt for the new mode before their four selections are
            // re-read, because the new adapters start without one. The mode itself is marked last.
            setupExposureSettings(cam);
            onCameraSettingUpdated(cam, R.string.cqs_ex_iso);
            onCameraSettingUpdated(cam, R.string.cqs_ex_aperture);
            onCameraSettingUpdated(cam, R.string.cqs_ex_shutter);
            onCameraSettingUpdated(cam, R.string.cqs_ex_compensation);
            expExposureModeAdapter.setSelectedItem(exposureMode);

            expExposureModeAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_iso == cameraSettingTitleResId) {
            ISO iso = cam.getActiveLens().getISO();
            expIsoAdapter.setSelectedItem(iso);

            expIsoAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_aperture == cameraSettingTitleResId) {
            Aperture aperture = cam.getActiveLens().getAperture();
            expApertureAdapter.setSelectedItem(aperture);

            expApertureAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_shutter == cameraSettingTitleResId) {
            ShutterSpeed shutterSpeed = cam.getActiveLens().getShutterSpeed();
            expShutterAdapter.setSelectedItem(shutterSpeed);

            expShutterAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ex_compensation == cameraSettingTitleResId) {
            ExposureCompensation exposureCompensation = cam.getActiveLens().getExposureCompensation();
            expCompensationAdapter.setSelectedItem(exposureCompensation);

            expCompensationAdapter.notifyDataSetChanged();
            exposureTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ot_focus_mode == cameraSettingTitleResId) {
            FocusMode focusMode = cam.getActiveLens().getFocusMode();
            // updateFocusMode posts its own redraw, so this branch makes no notify call.
            updateFocusMode(focusMode);

        } else if (R.string.cqs_ot_focus_assistant == cameraSettingTitleResId) {
            boolean isPeaking = cam.getActiveLens().isFocusAssistantEnabled();
            updateFocusAssistant(isPeaking);

            otherTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ot_overexposure_warning == cameraSettingTitleResId) {
            // A null preference (or no service) clears the selection with -1; true selects index 0
            // (on) and false index 1 (off).
            Boolean overexposureWarningEnabled = appMainService == null ? null : appMainService.getDjiVsmPrefs().isOverexposureWarningEnabled();
            if (overexposureWarningEnabled == null) {
                otherExposureWarningAdapter.setSelectedItem(-1);

            } else if (overexposureWarningEnabled) {
                otherExposureWarningAdapter.setSelectedItem(0);

            } else {
                otherExposureWarningAdapter.setSelectedItem(1);

            }

            otherExposureWarningAdapter.notifyDataSetChanged();
            otherTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ot_peak_focus_threshold == cameraSettingTitleResId) {
            PeakFocusThresholdType thresholdType = appMainService == null
                    ? PeakFocusThresholdType.NONE
                    : appMainService.getDjiVsmPrefs().getPeakFocusThresholdType();
            // The enum ordinal is the list index, matching the static array's order.
            otherPeakFocusThresholdAdapter.setSelectedItem(thresholdType.ordinal());

            otherPeakFocusThresholdAdapter.notifyDataSetChanged();
            otherTabContentAdapter.notifyDataSetChanged();

        } else if (R.string.cqs_ot_wb == cameraSettingTitleResId) {
            // Presets map to list indices 0 to 5; a null or unlisted preset clears the selection
            // with -1.
            WhiteBalance whiteBalance = cam.getActiveLens().getWhiteBalance();
            if (whiteBalance == null) {
                otherWbAdapter.setSelectedItem(-1);
            } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.AUTO) {
                otherWbAdapter.setSelectedItem(0);
            } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.SUNNY) {
                otherWbAdapter.setSelectedItem(1);
            } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CLOUDY) {
                otherWbAdapter.setSelectedItem(2);
            } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.INDOOR_INCANDESCENT) {
                otherWbAdapter.setSelectedItem(3);
            } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.INDOOR_FLUORESCENT) {
                otherWbAdapter.setSelectedItem(4);
            } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CUSTOM) {
                otherWbAdapter.setSelectedItem(5);
            } else {
                otherWbAdapter.setSelectedItem(-1);
            }

            otherWbAdapter.notifyDataSetChanged();
            otherTabContentAdapter.notifyDataSetChanged();

            // For a custom white balance the listener is removed before setProgress, so the
            // programmatic change does not reach onProgressChanged and get sent back to the
            // camera, and it is re-attached afterwards. Example: temperature 56 gives progress 36
            // and the label "5600K".
            if (whiteBalance != null && whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CUSTOM) {
                otherWbSeekBar.setOnSeekBarChangeListener(null);
                otherWbSeekBar.setVisibility(View.VISIBLE);
                otherWbSeekBar.setProgress(whiteBalance.getColorTemperature() - 20);
                otherWbSeekBar.setOnSeekBarChangeListener(this);
                otherWbSeekValue.setVisibility(View.VISIBLE);
                otherWbSeekValue.setText(colorTemperatureToSting(whiteBalance.getColorTemperature()));
            } else {
                // Any other preset detaches the listener and hides both the seek bar and its
                // label.
                otherWbSeekBar.setOnSeekBarChangeListener(null);
                otherWbSeekValue.setVisibility(View.GONE);
                otherWbSeekBar.setVisibility(View.GONE);
            }
        } else if (R.string.cqs_ot_anti_flicker == cameraSettingTitleResId) {
            AntiFlickerFrequency freq = cam.getActiveLens().getAntiFlickerFrequency();
            updateAntiFlickerFrequency(freq);

            otherAntiFlickerAdapter.notifyDataSetChanged();
            otherTabContentAdapter.notifyDataSetChanged();

        }
    }

    /**
     * Requires the camera service and the vehicle model, otherwise only logs. With no main camera
     * it shows an error dialog. Otherwise it asks for confirmation and formats the main camera's
     * card only on yes.
     */
    public void onFormatSdClick() {
        CameraController cameraController = appMainService == null
                ? null
                : appMainService.getCameraController();
        CameraService cameraService = appMainService == null
                ? null
                : appMainService.getCameraService();
        if (null == cameraService) {
            Timber.w("Camera service is not initialized yet.");
            return;
        }
        if (getVehicleModel() == null) {
            Timber.w("Camera controller or vehicle model isn't initialized yet.");
            return;
        }
        Camera mainCamera = cameraService.getMainCamera();
        if (mainCamera == null) {
            // An informational dialog only; its OK button has no action.
            new AlertDialog.Builder(context)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle(R.string.dji_shared_error)
                    .setMessage(R.string.main_camera_unavailable)
                    .setPositiveButton(R.string.sa_action_button_ok, null)
                    .show();
            return;
        }

        new AlertDialog.Builder(context)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(R.string.dji_shared_dialog_format_sd_title)
                .setMessage(getString(R.string.dji_shared_dialog_format_sd_msg))
                .setPositiveButton(R.string.sa_action_button_yes, (dialog, which) -> {
                    // Formats the camera found before the dialog opened, not one looked up when
                    // the button is pressed.
                    cameraController.formatSd(mainCamera);
                })
                .setNegativeButton(R.string.sa_action_button_cancel, null)
                .show();
    }

    /**
     * Multiplies the value by 100 and adds "K", using Locale.US so the digits are plain ASCII.
     * Example: 56 gives "5600K".
     */
    private static String colorTemperatureToSting(int colorTemperature) {
        return String.format(Locale.US, "%dK", colorTemperature * 100);
    }

    /**
     * Every progress change is sent as a custom white balance of progress + 20, whether or not the
     * user made it. Errors are only logged. Example: progress 36 sends 56. Programmatic
     * setProgress calls are kept out by detaching this listener first.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        cameraSettingsController.getOtherSettingsController().setWhiteBalance(
                new WhiteBalance(WhiteBalance.WhiteBalancePreset.CUSTOM, progress + 20),
                Timber::e
        );
    }

    /**
     * Touch start and stop need no handling, because each progress change is already sent.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Builds one PhotoModeAndParams from four values read from the camera, so the adapter can mark
     * the mode together with its parameters.
     */
    private void updatePhotoModeAdapter(Camera cam) {
        PhotoModeAndParams photoModeAndParams = new PhotoModeAndParams(
                cam.getShootPhotoMode(),
                cam.getPhotoBurstCount(),
                cam.getPhotoAEBCount(),
                cam.getPhotoTimeIntervalSettings()
        );
        photoModeAdapter.setSelectedItem(photoModeAndParams);

        if (getView() != null) {
            // in case if settings are set from controller we will have updated UI
            getView().post(() -> {
                photoModeAdapter.notifyDataSetChanged();
                photoTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Marks the format at once and posts the redraw of the format list and the video tab.
     */
    private void updateVideoFormat(VideoFileFormat videoFileFormat) {
        videoFormatAdapter.setSelectedItem(videoFileFormat);

        if (getView() != null) {
            getView().post(() -> {
                videoFormatAdapter.notifyDataSetChanged();
                videoTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Marks the standard at once and posts the redraw of the standard list and the video tab.
     */
    private void updateVideoStandard(VideoStandard videoStandard) {
        videoStandatdAdapter.setSelectedItem(videoStandard);

        if (getView() != null) {
            getView().post(() -> {
                videoStandatdAdapter.notifyDataSetChanged();
                videoTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Uses the same preset-to-index mapping as onCameraSettingUpdated, but only for the list. The
     * custom temperature seek bar is left alone here and shown only by onCameraSettingUpdated.
     */
    private void updateWhiteBalancePreset(WhiteBalance whiteBalance) {
        if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.AUTO) {
            otherWbAdapter.setSelectedItem(0);
        } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.SUNNY) {
            otherWbAdapter.setSelectedItem(1);
        } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CLOUDY) {
            otherWbAdapter.setSelectedItem(2);
        } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.INDOOR_INCANDESCENT) {
            otherWbAdapter.setSelectedItem(3);
        } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.INDOOR_FLUORESCENT) {
            otherWbAdapter.setSelectedItem(4);
        } else if (whiteBalance.getWhiteBalancePreset() == WhiteBalance.WhiteBalancePreset.CUSTOM) {
            otherWbAdapter.setSelectedItem(5);
        } else {
            otherWbAdapter.setSelectedItem(-1);
        }

        if (getView() != null) {
            getView().post(() -> {
                otherWbAdapter.notifyDataSetChanged();
                otherTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * The selected index is found by converting the frequency to its text resource and searching
     * the titles. Example: if the text is the 50 Hz string, the index is 2.
     */
    private void updateAntiFlickerFrequency(AntiFlickerFrequency freq) {
        int antiFlickerText = DrawableUtils.getAntiFlickerText(freq);
        int defaultValue;
        for (defaultValue = 0; defaultValue < OTHER_ANTI_FLICKER_LIST.length; defaultValue++) {
            // Comparing the Integer entry with the int unboxes it, so this compares values, not
            // references.
            if (OTHER_ANTI_FLICKER_LIST[defaultValue] == antiFlickerText) {
                break;
            }
        }
        // When the loop ends without a match, the index equals the array length and becomes -1,
        // meaning no selection.
        if (defaultValue == OTHER_ANTI_FLICKER_LIST.length) {
            defaultValue = -1;
        }

        // Copied into an effectively final local so the posted lambda can capture it.
        int finalDefaultValue = defaultValue;
        if (getView() != null) {
            getView().post(() -> {
                // Unlike the other update methods, the selection is set inside the posted task, so
                // with no view it is not changed at all.
                otherAntiFlickerAdapter.setSelectedItem(finalDefaultValue);
                otherAntiFlickerAdapter.notifyDataSetChanged();
                otherTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * true selects index 0 (on) and false index 1 (off), then the redraw is posted.
     */
    private void updateFocusAssistant(boolean isPeaking) {
        if (isPeaking) {
            otherFocusAssistantAdapter.setSelectedItem(0);
        } else {
            otherFocusAssistantAdapter.setSelectedItem(1);
        }

        if (getView() != null) {
            getView().post(() -> {
                otherFocusAssistantAdapter.notifyDataSetChanged();
                otherTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * null clears the selection; a FocusMode other than AUTO, MANUAL or AFC leaves the previous
     * selection unchanged.
     */
    private void updateFocusMode(FocusMode focusMode) {
        if (focusMode == null) {
            otherFocusModeAdapter.setSelectedItem(-1);
        } else {
            if (focusMode == FocusMode.AUTO) {
                otherFocusModeAdapter.setSelectedItem(0);
            } else if (focusMode == FocusMode.MANUAL) {
                otherFocusModeAdapter.setSelectedItem(1);
            } else if (focusMode == FocusMode.AFC) {
                otherFocusModeAdapter.setSelectedItem(2);
            }
        }

        if (getView() != null) {
            getView().post(() -> {
                otherFocusModeAdapter.notifyDataSetChanged();
                otherTabContentAdapter.notifyDataSetChanged();
            });
        }
    }

    /**
     * Logs the failure, then shows the generic unsupported-setting toast; with no activity
     * attached it only logs. Like the receiver, it casts the activity to
     * WithVsmAppMainServiceActivity.
     */
    private void settingsSetError(Throwable throwable) {
        Timber.e(throwable);
        FragmentActivity activity = getActivity();
        if (activity == null)
            return;
        SafeToasts.showToast(
                ((WithVsmAppMainServiceActivity) activity),
                context.getString(R.string.stting_is_not_supported), 1);
    }
}
