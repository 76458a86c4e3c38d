package com.dalrevo.android.shared.app;

import android.content.Context;

/**
 * What the application main service needs from the Application: it starts the log file when the
 * service is created, and closes the log and ends the process when the service is destroyed.
 */
public interface WithMainServiceApp {

    void createFileStartLogging(Context context);

    void closeLogFile();

    /**
     * Called after closeLogFile, when the service is destroyed.
     */
    void onDestroyMe();
}
