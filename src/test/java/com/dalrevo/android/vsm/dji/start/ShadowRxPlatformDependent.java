package com.dalrevo.android.vsm.dji.start;

import android.os.Build;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The UX SDK's bundled rx probes the Android version through the system class loader, outside
 * the Robolectric sandbox, where android.os.Build can't initialize: answer with the sandbox's.
 */
@Implements(className = "dji.thirdparty.rx.internal.util.PlatformDependent", isInAndroidSdk = false)
public class ShadowRxPlatformDependent {

    @Implementation
    protected static int resolveAndroidApiVersion() {
        return Build.VERSION.SDK_INT;
    }
}
