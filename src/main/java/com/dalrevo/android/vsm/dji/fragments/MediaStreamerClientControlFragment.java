/*
 * Shows whether the active media streamer is running and lets the user start or stop it by
 * clicking a switch. Views are refreshed by onDroneConnectionChanged on resume, when the base
 * class calls it, and on each state-updated broadcast received while resumed. The receiver is
 * registered in onResume and unregistered in onPause. When no streamer is active, the switch is
 * disabled and a message is shown instead of a status.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.dalrevo.android.mstreamer.MediaStreamer;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

/**
 * This fragment represents video stream status to user and allows to
 * turn on an off streaming.
 */
public class MediaStreamerClientControlFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements
        CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    /**
     * Filled in the static block with the single state-updated action, the one action the
     * receiver's switch handles.
     */
    private static final IntentFilter EVENT_FILTER = new IntentFilter();

    private Switch statusSwitch;
    private TextView onText;
    private TextView offText;
    private TextView statusText;

    public MediaStreamerClientControlFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_media_streamer_client_control, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        statusSwitch = view.findViewById(R.id.stream_status_switch);
        // A click listener rather than a checked-change listener: onClick acts on the streamer's
        // real state, and the next refresh resets the switch from the streamer.
        statusSwitch.setOnClickListener(this);

        offText = view.findViewById(R.id.on_text);
        onText = view.findViewById(R.id.off_text);
        statusText = view.findViewById(R.id.stream_status_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshing before registering makes the views match the streamer at resume; broadcasts
        // keep them current afterwards.
        onDroneConnectionChanged();
        getBroadcastManager().registerReceiver(eventReceiver, EVENT_FILTER);
    }

    @Override
    public void onPause() {
        getBroadcastManager().unregisterReceiver(eventReceiver);
        super.onPause();
    }

    @Override
    protected void onDroneConnectionChanged() {
        if (appMainService == null) return;

        MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
        if (mediaStreamer != null) {
            statusSwitch.setEnabled(true);
            statusSwitch.setChecked(mediaStreamer.isRunning());
            statusText.setText(mediaStreamer.getStatusString());
        } else {
            // The switch keeps whatever checked state it last had, but it can no longer be
            // clicked.
            statusSwitch.setEnabled(false);
            statusText.setText(getText(R.string.mstreamer_no_active_streamer));
        }
    }

    @Override
    public void onClick(View view) {
        // Chooses start or stop from isRunning rather than from the switch, so the action matches
        // the streamer even if the switch shows a stale state.
        if (appMainService == null) return;
        MediaStreamer mediaStreamer = appMainService.getMediaStreamerContainer().getActiveMediaStreamer();
        if (mediaStreamer != null) {
            if (mediaStreamer.isRunning()) {
                mediaStreamer.stop();
            } else {
                mediaStreamer.start();
            }
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
    }

    static {
        EVENT_FILTER.addAction("com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED");
    }

    private final BroadcastReceiver eventReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores broadcasts delivered after pausing has begun, so views aren't touched
            // outside the resumed state.
            if (!isResumed()) return;
            String action = intent.getAction();
            if (action == null) return;
            switch (action) {
                case "com.dalrevo.android.mstreamer.action.MEDIA_STREAMER_STATE_UPDATED":
                    onDroneConnectionChanged();
                    break;
                default:
                    throw new RuntimeException("Unhandled switch ");
            }
        }
    };
}
