package com.dalrevo.android.vsm.dji.service;

import com.dalrevo.android.connector.PeerInfo;
import com.dalrevo.android.vsm.dji.BuildConfig;
import com.dalrevo.android.vsm.dji.R;

/**
 * The main service every activity of this app binds: the shared DJI service with this app's
 * foreground notification and version.
 */
public class DjiAppMainServiceImpl extends DjiSharedVsmAppMainServiceImpl implements DjiAppMainService {

    /**
     * This app's own peer id when it registers with a station; the station's peer ids differ.
     */
    private static final int ANDROID_VSM_PEER_ID = 0;

    /**
     * These four resources give the foreground notification its icon, its title, and its channel's
     * name and description.
     */
    @Override
    public int getIconForForeground() {
        return R.drawable.ic_service_notification;
    }

    @Override
    public int getNotificationTitle() {
        return R.string.main_service_notification_title;
    }

    @Override
    public int getChannelName() {
        return R.string.main_service_channel_name;
    }

    @Override
    public int getChannelDescription() {
        return R.string.main_service_channel_description;
    }

    /**
     * The version this app reports to a station, e.g. 2.39.0 from the build configuration.
     */
    @Override
    public PeerInfo getAndroidVsmVersion() {
        // Peer id 0 goes with the major, minor and build numbers as three separate fields. For
        // 2.39.0 these are 2, 39 and 0.
        return new PeerInfo(ANDROID_VSM_PEER_ID, BuildConfig.VERSION_MAJOR, BuildConfig.VERSION_MINOR,
                BuildConfig.VERSION_BUILD);
    }
}
