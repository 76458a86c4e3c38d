/*
 * Shows the active media streamer's name and live status, and lets the user start or stop it from
 * one button. A status refresh is triggered by a local broadcast, a timer started on resume, a
 * drone connection change and each button press, and each refresh reads the streamer held by the
 * main service's container. For most providers the refresh also drives two notifications: one for
 * the streamer state and one for a bit-rate overflow warning. Button state lives in the container
 * so it survives view re-creation; the container pushes icon changes back through the status
 * callback registered once the service connects.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.mstreamer.MediaStreamerStatus;
import com.dalrevo.android.mstreamer.MstreamProviderType;
import com.dalrevo.android.mstreamer.activities.MstreamerActivityUtils;
import com.dalrevo.android.shared.app.WithNotificationManagerApplication;
import com.dalrevo.android.shared.ui.notification.NotificationDesc;
import com.dalrevo.android.shared.ui.notification.NotificationManager;
import com.dalrevo.android.shared.ui.notification.NotificationType;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import timber.log.Timber;

public class MediaStreamerStatusFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements MediaStreamerContainer.StatusCallback{
    /**
     * Key of the streamer-state notification, shown while the streamer is not connected.
     */
    private static final String NOTIFICATION_STREAMER_STATUS_KEY = "NOTIFICATION_STREAMER_STATUS_KEY";
    /**
     * Key of the overflow warning notification; it is independent of the state notification.
     */
    private static final String NOTIFICATION_STREAMER_WARNING_KEY = "NOTIFICATION_STREAMER_WARNING_KEY";

    private TextView streamerNameText;
    private TextView streamerStatusText;
    private ImageButton startStop;
    int colorWhite;
    int colorGreen;
    int colorRed;
    /**
     * Last status reported to the notification manager; null until the first report after the view
     * is created.
     */
    private MediaStreamerStatus.StatusType prevNotificationStatusMessage;

    private Timer statisticsTimer;

    private boolean notificationsEnabled;
    /**
     * Keeps the overflow warning from being added again on every overflowing update until it is
     * removed.
     */
    private boolean alreadyWarned;

    private static final IntentFilter EVENT_FILTER = new IntentFilter();

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED");
    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive while the fragment is not resumed are dropped, because the
            // views may not be usable and the timer is stopped.
            if (!isResumed()){
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            switch (action) {
                case "com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED":
                    onStreamerStateUpdated();
                    break;
                default:
                    // Only the one action in EVENT_FILTER can reach here, so any other action
                    // throws.
                    throw new RuntimeException("Unhandled switch ");
            }
        }
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_streamer_status, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        streamerNameText = view.findViewById(R.id.streamer_name_text);
        streamerStatusText = view.findViewById(R.id.streamer_status_text);
        startStop = view.findViewById(R.id.imageButtonStartStop);

        // Colors are resolved once per view, and the status text reuses them on every refresh.
        colorWhite = getResources().getColor(R.color.white);
        colorGreen = getResources().getColor(R.color.green);
        colorRed = getResources().getColor(R.color.red_critical);

        // Notification tracking restarts with each new view, so the first status seen is treated
        // as new.
        prevNotificationStatusMessage = null;
        alreadyWarned = false;

        if (context != null) {
            // When context is null the flag is not read and keeps its last value, which is false
            // on first creation.
            notificationsEnabled = context.getResources().getBoolean(R.bool.standard_notifications_enabled);
        }

        startStop.setOnClickListener(v -> {
            if (appMainService == null) {
                return;
            }
            MediaStreamerContainer msc = appMainService.getMediaStreamerContainer();
            // A false button status from the container means a start or stop is still pending, so
            // presses are ignored until the container re-enables it.
            if(!msc.getButtonStatus()) { return; }
            MediaStreamer msim=msc.getActiveMediaStreamer();
            if (msim == null) { return; }
            // Stopping marks the container stopped before calling stop, disables the button and
            // shows the gray play icon in both the container and the view.
            if(msc.getIsStarted()) {
                Timber.i("STREAM: Stop stream pressed");
                msc.setIsStarted(false);
                msim.stop();
                msc.setButtonStatus(false);
                msc.setButtonResource(R.drawable.play_button_gray);
                startStop.setImageResource(R.drawable.play_button_gray);
            }
            else {
                Timber.i("STREAM: Start stream pressed");
                // isStarted is set before start is called and put back to false if start reports
                // failure; only a successful start disables the button and switches to the stop
                // icon.
                msc.setIsStarted(true);
                if(msim.start()) {
                    msc.setButtonStatus(false);
                    msc.setButtonResource(R.drawable.stop_gray);
                    startStop.setImageResource(R.drawable.stop_gray);
                }
                else {msc.setIsStarted(false);}
            }
            // Refreshes the status right away so the press is reflected without waiting for a
            // broadcast or the timer.
            onStreamerStateUpdated();
        });
    }

    @Override
    public void onServiceConnectionChanged() {
        if (appMainService == null) {
            return;
        }
        MediaStreamerContainer msc = appMainService.getMediaStreamerContainer();
        // A resource of 0 means no icon has been chosen yet, so the play icon is the default.
        if(msc.getButtonResource()==0){
            msc.setButtonResource(R.drawable.play_button_gray);
        }
        runOnUiThread(()->startStop.setImageResource(msc.getButtonResource()));
        // Registers this fragment so the container can later change the button icon through
        // StatusCallbackBtn.
        msc.setCallbackListener(this);
    }

    @Nullable
    private NotificationManager getNotificationManager() {
        if (context != null && notificationsEnabled) {
            Context applicationContext = context.getApplicationContext();
            if (applicationContext instanceof WithNotificationManagerApplication) {
                WithNotificationManagerApplication application = (WithNotificationManagerApplication) applicationContext;
                return application.getNotificationManager();
            }
        }
        return null;
    }

    private void updateNotification(@Nullable NotificationManager notificationManager,
                                    MediaStreamerStatus.StatusType newStatusMessage,
                                    String title, String text) {
        if (notificationManager == null) {
            return;
        }
        // Only a change of status touches notifications, so repeated identical statuses from the
        // timer do nothing.
        if (prevNotificationStatusMessage != newStatusMessage) {
            // Moving between two non-connected statuses, such as CONNECTING to WAITING_RETRY,
            // updates the existing state notification in place.
            if(prevNotificationStatusMessage != null && prevNotificationStatusMessage != MediaStreamerStatus.StatusType.CONNECTED){
                notificationManager.showOrUpdate(NOTIFICATION_STREAMER_STATUS_KEY, new NotificationDesc.Builder()
                    .withType(NotificationType.WARNING)
                    .withHeader(title)
                    .withComment(text)
                    .withClosable(true)
                    .build());
            }
            else{
                // On the first status, or when leaving CONNECTED, the overflow warning is removed,
                // its flag reset, and a fresh state notification is added.
                notificationManager.remove(NOTIFICATION_STREAMER_WARNING_KEY);
                alreadyWarned = false;
                notificationManager.add(NOTIFICATION_STREAMER_STATUS_KEY, new NotificationDesc.Builder()
                    .withType(NotificationType.WARNING)
                    .withHeader(title)
                    .withComment(text)
                    .withClosable(true)
                    .build());
            }
            prevNotificationStatusMessage = newStatusMessage;
        }
    }

    // Number of updates the overflow warning is kept after the overflow ends
    int magicValue = 0;

    /**
     * Redraws the status text and updates notifications from the active streamer's current status.
     * The UGCS_VIDEOSERVER provider only sets color and text from its status DTO; every other
     * provider uses MediaStreamerStatus and also drives the notifications.
     */
    @SuppressLint("SetTextI18n")
    private void onStreamerStateUpdated() {
        if (appMainService == null) {
            return;
        }

        final MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
        if (mediaStreamer == null) {
            return;
        }

        streamerStatusText.setTextSize(18);

        if (mediaStreamer.getMstreamProviderType() == MstreamProviderType.UGCS_VIDEOSERVER) {

            MediaStreamer.MediaStreamerStatusDto mssd = mediaStreamer.getStreamsStatus();
            switch (mssd.singleStatus) {
                case IDLE:
                case WAITING_FOR_STREAM:
                case CONNECTING:
                case WAITING_RETRY: {
                    streamerStatusText.setTextColor(colorWhite);
                    break;
                }

                case FAILURE: {
                    streamerStatusText.setTextColor(colorRed);
                    break;
                }

                case CONNECTED: {
                    streamerStatusText.setTextColor(colorGreen);
                    break;
                }
                default:
                    throw new RuntimeException("Unhandled switch ");
            }

            streamerStatusText.setText(mssd.status);
        } else {

            final MediaStreamerStatus mediaStreamerStatus = mediaStreamer.getStatus();
            if (mediaStreamerStatus == null) {
                return;
            }
            final NotificationManager notificationManager = getNotificationManager();

            // A bitRate of exactly -1 shows the streamer's own text in the normal color; any other
            // value in the waiting states shows the no-bit-rate text in red.
            switch (mediaStreamerStatus.stus) {


                case IDLE: {
                    if (mediaStreamerStatus.bitRate == -1) {
                        streamerStatusText.setTextColor(colorWhite);
                        streamerStatusText.setText(mediaStreamerStatus.description);

                    } else {
                        streamerStatusText.setTextColor(colorRed);
                        streamerStatusText.setText(getText(R.string.mstreamer_no_bit_rate));
                    }

                    updateNotification(notificationManager,
                        MediaStreamerStatus.StatusType.IDLE,
                        getText(R.string.mstreamer_status_alert_title) .toString(),
                        getText(R.string.mstreamer_IDLE) .toString());
                    break;
                }

                case WAITING_FOR_STREAM: {
                    if (mediaStreamerStatus.bitRate == -1) {
                        streamerStatusText.setTextColor(colorWhite);
                        streamerStatusText.setText(mediaStreamerStatus.description);
                    } else {
                        streamerStatusText.setTextColor(colorRed);
                        streamerStatusText.setText(getText(R.string.mstreamer_no_bit_rate));
                    }

                    updateNotification(notificationManager,
                        MediaStreamerStatus.StatusType.WAITING_FOR_STREAM,
                        getText(R.string.mstreamer_status_alert_title) .toString(),
                        getText(R.string.mstreamer_WAITING_FOR_STREAM) .toString());
                    break;
                }
                case CONNECTING: {
                    if (mediaStreamerStatus.bitRate == -1) {
                        streamerStatusText.setTextColor(colorWhite);
                        streamerStatusText.setText(mediaStreamerStatus.description);
                    } else {
                        streamerStatusText.setTextColor(colorRed);
                        streamerStatusText.setText(getText(R.string.mstreamer_no_bit_rate));
                    }

                    updateNotification(notificationManager,
                        MediaStreamerStatus.StatusType.CONNECTING,
                        getText(R.string.mstreamer_status_alert_title) .toString(),
                        getText(R.string.mstreamer_CONNECTING) .toString());
                    break;
                }
                case WAITING_RETRY: {
                    streamerStatusText.setTextColor(colorRed);
                    streamerStatusText.setText(getText(R.string.mstreamer_no_bit_rate));

                    updateNotification(notificationManager,
                        MediaStreamerStatus.StatusType.WAITING_RETRY,
                        getText(R.string.mstreamer_status_alert_title) .toString(),
                        getText(R.string.mstreamer_WAITING_RETRY) .toString());
                    break;
                }
                // FAILURE does not call updateNotification, so the previous notification and
                // prevNotificationStatusMessage stay as they were.
                case FAILURE: {
                    streamerStatusText.setTextColor(colorRed);
                    streamerStatusText.setText(mediaStreamer.getStatusString());
                    break;
                }
                case CONNECTED: {
                    String bitRate;
                    // Locale.US keeps a dot as the decimal separator; for example, 2500000 becomes
                    // "2.50 Mb/s", and 0 or any negative value falls back to the no-bit-rate text.
                    if(mediaStreamerStatus.bitRate > 0) {
                        bitRate = String.format(Locale.US, "%1.2f Mb/s", mediaStreamerStatus.bitRate/1e6);
                    }
                    else{
                        bitRate = getText(R.string.mstreamer_no_bit_rate).toString();
                    }

                    // With bitRate -1 the overflow and countdown logic is skipped entirely.
                    if (mediaStreamerStatus.bitRate == -1) {
                        streamerStatusText.setTextColor(colorGreen);
                        streamerStatusText.setText(mediaStreamer.getStatusString());
                    }
                    else if (mediaStreamerStatus.overflow) {
                        // Restarts the countdown on every overflowing update, so the warning
                        // outlives only the last overflow.
                        magicValue = 5;
                        streamerStatusText.setTextColor(colorRed);
                        streamerStatusText.setText(bitRate);
                        if(!alreadyWarned && notificationManager != null) {
                            notificationManager.add(NOTIFICATION_STREAMER_WARNING_KEY, new NotificationDesc.Builder()
                                .withType(NotificationType.WARNING)
                                .withModern(true)
                                .withHeader(getText(R.string.mstreamer_warning_alert_title) .toString())
                                .withComment(getText(R.string.mstreamer_warning_text) .toString())
                                .withClosable(true)
                                .withIcon(R.drawable.ic_warning_black_24dp)
                                .build());
                            alreadyWarned = true;
                        }
                    }
                    else {
                        streamerStatusText.setTextColor(mediaStreamerStatus.bitRate > 0 ? colorGreen : colorRed);
                        streamerStatusText.setText(bitRate);
                        // Example: after the last overflow, magicValue is 5; the next five
                        // non-overflow updates bring it to 0, and the sixth removes the warning,
                        // which is about 18 seconds at the 3-second timer rate.
                        if(magicValue > 0) {
                            magicValue -= 1;
                        }
                        else {
                            if(notificationManager != null) {
                                notificationManager.remove(NOTIFICATION_STREAMER_WARNING_KEY);
                                alreadyWarned = false;
                            }
                        }
                    }

                    // Entering CONNECTED removes the state notification; the status is recorded
                    // only when a manager exists, so without one this check repeats on each
                    // update.
                    if (prevNotificationStatusMessage != MediaStreamerStatus.StatusType.CONNECTED){
                        if (notificationManager != null){
                            notificationManager.remove(NOTIFICATION_STREAMER_STATUS_KEY);
                            prevNotificationStatusMessage = MediaStreamerStatus.StatusType.CONNECTED;
                        }
                    }

                    break;
                }
                default:
                    throw new RuntimeException("Unhandled switch ");
            }
        }
    }

    @Override
    protected void onDroneConnectionChanged() {
        if (appMainService == null) {
            return;
        }

        final MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
        if (mediaStreamer == null){
            return;
        }

        int mstreamerProviderName = MstreamerActivityUtils.getMstreamerProviderName(mediaStreamer.getMstreamProviderType());
        streamerNameText.setText(getText(mstreamerProviderName));
        onStreamerStateUpdated();
        if (statisticsTimer == null) {
            statisticsTimer = new Timer();
            // The timer runs on its own thread, so each tick posts to the UI thread and skips the
            // refresh if the fragment has been detached by then; the first tick comes after 5
            // seconds, then every 3 seconds.
            statisticsTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    runOnUiThread(() -> {
                        if(isAdded()) {
                            onStreamerStateUpdated();
                        }
                    });
                }
            }, 5000, 3000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears any countdown left from before the pause, so a warning still shown is removed on
        // the first non-overflowing update.
        magicValue = 0;
        // Restarts the timer that onPause cancelled, as well as refreshing the name and status.
        onDroneConnectionChanged();
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
    }


    @Override
    public void onPause() {
        if (statisticsTimer != null) {
            // A cancelled Timer cannot schedule again, so the field is cleared to let
            // onDroneConnectionChanged create a new one on resume.
            statisticsTimer.cancel();
            statisticsTimer = null;
        }

        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    public void StatusCallbackBtn(boolean enabled, int imageResource) {
        // The container may call this from another thread, so the icon change is posted to the UI
        // thread.
        runOnUiThread(()->startStop.setImageResource(imageResource));
    }
}
