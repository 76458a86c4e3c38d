/*
 * Gives application services access to the shared video feed provider that supplies camera frames.
 */
package com.dalrevo.android.mstreamer.services;

import com.dalrevo.android.shared.services.ApplicationMainService;
import com.dalrevo.mstreamer.utils.VideoFeedProvider;

public interface WithVideoFeedProviderAppService extends ApplicationMainService {


    /**
     *
     * @return VideoFeed provider
     */
    VideoFeedProvider getVideoFeedProvider();
}
