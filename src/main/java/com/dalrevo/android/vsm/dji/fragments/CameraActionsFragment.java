/*
 * Follows the CameraService's main camera: setCameraService subscribes to main-camera changes, and
 * setCamera moves the recording-time listener from the old camera to the new one. That listener
 * sets isRecording, and the successful start and stop callbacks set it directly as well. The photo
 * and record buttons first bring the camera into the needed mode through inMode. UI updates from
 * camera and event callbacks are posted to the activity's UI thread and dropped if the fragment is
 * not attached. setCameraService may run before the view exists, so the view fields are
 * null-checked.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.dalrevo.android.domain.camera.Camera;
import com.dalrevo.android.domain.camera.CameraService;
import com.dalrevo.android.domain.camera.settings.camera.CameraMode;
import com.dalrevo.android.model.utils.TimeUtils;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.common.events.EventSubscription;

import timber.log.Timber;

/**
 * Camera buttons beside the full-screen camera view: shoot a photo, start or stop recording
 * (with the recording time) and switch the rangefinder read-out on or off. A button that needs
 * another camera mode switches the mode first.
 */
public class CameraActionsFragment extends Fragment {

    private CameraService cameraService;
    /**
     * Optional; while it is unset, the rangefinder button does nothing.
     */
    private CameraRangefinderFragment cameraRangefinderFragment;
    private EventSubscription mainCameraSubscription;
    private Camera camera;

    private ImageButton shootPhotoButton;
    private ImageButton recordButton;
    private TextView recordTimeText;

    /**
     * Written by the camera callbacks and read by the UI. It is reset to false on every camera
     * change until the new camera reports a time.
     */
    private boolean isRecording = false;

    private final Camera.ValueChangeListener<Integer> recordTimeListener = seconds ->
            runOnUiThread(() -> {
                if (recordTimeText == null) return;
                // The camera reports 0 when it is not recording.
                isRecording = seconds != null && seconds > 0;
                recordTimeText.setText(isRecording ? TimeUtils.durationToMmSs(seconds) : "");
                updateRecordButton();
            });

    public void setCameraRangefinderFragment(CameraRangefinderFragment cameraRangefinderFragment) {
        this.cameraRangefinderFragment = cameraRangefinderFragment;
    }

    /**
     * Follows the service's main camera; null detaches from the current one.
     */
    public void setCameraService(CameraService cameraService) {
        // The previous subscription is dropped first, so switching services never leaves two
        // subscriptions feeding setCamera.
        if (mainCameraSubscription != null) {
            mainCameraSubscription.unsubscribe();
            mainCameraSubscription = null;
        }
        this.cameraService = cameraService;
        if (cameraService != null) {
            mainCameraSubscription = cameraService.getMainCameraChangedEvent().subscribe2(this::setCamera);
            // The current main camera is applied right away instead of waiting for the next change
            // event.
            setCamera(cameraService.getMainCamera());
        } else {
            setCamera(null);
        }
    }

    private void setCamera(Camera newCamera) {
        if (camera != null) {
            // The old camera's listener is removed before the swap, so a camera that is no longer
            // main cannot update the time or the icon.
            camera.removeCurrentVideoRecordingTimeInSecondsChangeListener(recordTimeListener);
        }
        camera = newCamera;
        isRecording = false;
        if (camera != null) {
            camera.addCurrentVideoRecordingTimeInSecondsChangeListener(recordTimeListener);
        }
        // Posted to the UI thread because setCamera also serves as the main-camera event handler.
        runOnUiThread(this::updateButtons);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_camera_actions, container, false);
        shootPhotoButton = view.findViewById(R.id.camera_actions_shoot_photo);
        recordButton = view.findViewById(R.id.camera_actions_record);
        recordTimeText = view.findViewById(R.id.camera_actions_record_time);
        final View rangefinderButton = view.findViewById(R.id.camera_actions_rangefinder);

        shootPhotoButton.setOnClickListener(v -> shootPhoto());
        recordButton.setOnClickListener(v -> toggleRecording());
        rangefinderButton.setOnClickListener(v -> {
            if (cameraRangefinderFragment != null) {
                cameraRangefinderFragment.toggleEnabled();
            }
        });
        // Applies the camera state to the freshly inflated buttons, since setCameraService may
        // have run before the view existed.
        updateButtons();
        return view;
    }

    @Override
    public void onDestroy() {
        // Unsubscribes from the service and detaches the recording listener from the camera.
        setCameraService(null);
        super.onDestroy();
    }

    private void shootPhoto() {
        final Camera current = camera;
        if (current == null) return;
        // The camera is held in a local variable, so even if the main camera changes during the
        // mode switch, the shot goes to the camera that was asked.
        inMode(current, CameraMode.SHOOT_PHOTO, () -> current.startShootPhoto(error -> logResult("shoot photo", error)));
    }

    private void toggleRecording() {
        final Camera current = camera;
        if (current == null) return;
        // Stopping needs no mode switch. Starting goes through inMode, so a camera that is not in
        // video mode is switched first.
        if (isRecording) {
            current.stopRecordVideo(error -> {
                logResult("stop recording", error);
                // The flag changes only on success; a failed command leaves the button as it was.
                if (error == null) setRecording(false);
            });
        } else {
            inMode(current, CameraMode.RECORD_VIDEO, () -> current.startRecordVideo(error -> {
                logResult("start recording", error);
                if (error == null) setRecording(true);
            }));
        }
    }

    private void setRecording(boolean recording) {
        isRecording = recording;
        // Posted to the UI thread because this is called from the camera's command callbacks.
        runOnUiThread(this::updateRecordButton);
    }

    /**
     * Runs the action once the camera is in the mode; a failed mode switch drops it.
     */
    private void inMode(Camera current, CameraMode mode, Runnable action) {
        // Example: a camera already in RECORD_VIDEO starts recording at once. A camera in
        // SHOOT_PHOTO first gets setCameraMode(RECORD_VIDEO) and starts only if that call reports
        // no error.
        if (current.getCameraMode() == mode) {
            action.run();
            return;
        }
        current.setCameraMode(mode, error -> {
            logResult("set camera mode " + mode, error);
            if (error == null) action.run();
        });
    }

    /**
     * A null error means the command succeeded.
     */
    private static void logResult(String what, Exception error) {
        if (error != null) {
            Timber.w(error, "Camera action failed: %s", what);
        } else {
            Timber.i("Camera action done: %s", what);
        }
    }

    private void updateButtons() {
        if (shootPhotoButton == null) return;
        // The photo and record buttons are disabled while there is no camera; the rangefinder
        // button is left enabled.
        final boolean enabled = camera != null;
        shootPhotoButton.setEnabled(enabled);
        recordButton.setEnabled(enabled);
        updateRecordButton();
    }

    private void updateRecordButton() {
        if (recordButton == null) return;
        recordButton.setImageResource(isRecording ? R.drawable.camera_action_record_stop : R.drawable.camera_action_record);
    }

    /**
     * Does nothing when the fragment is not attached, so camera callbacks that arrive after
     * detaching are dropped.
     */
    private void runOnUiThread(Runnable action) {
        final android.app.Activity activity = getActivity();
        if (activity != null) activity.runOnUiThread(action);
    }
}
