package com.dalrevo.android.mstreamer.services;

import androidx.annotation.NonNull;

import com.dalrevo.android.mstreamer.MediaStreamerContainer;
import com.dalrevo.android.shared.services.ApplicationMainService;

/**
 * Application service that exposes the shared media streamer container.
 */
public interface WithMediaStreamerContainerAppService extends ApplicationMainService {
    /**
     * Allows access to the MediaStreamer container
     * @return media streamer container, must be not null
     */
    @NonNull
    MediaStreamerContainer getMediaStreamerContainer();

}
