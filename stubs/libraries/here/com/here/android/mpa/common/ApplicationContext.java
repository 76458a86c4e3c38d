// Stand-in for com.here.android.mpa.common.ApplicationContext of the HERE Android SDK, which no registry serves.
package com.here.android.mpa.common;

import android.content.Context;

/**
 * The application context the map engine is started with.
 */
public class ApplicationContext {

    public ApplicationContext(Context context) {
    }
}
