package com.dalrevo.android.shared.app;

import android.app.Activity;
import android.widget.Toast;

import timber.log.Timber;

/**
 * Shows toasts from any thread: the toast is posted to the activity's UI thread and skipped when
 * the activity is gone or finishing.
 */
public final class SafeToasts {

    private SafeToasts() {
    }

    public static void showToast(final Activity activity, final String text, final int duration) {
        // The finishing check runs on the calling thread. The activity may still finish before the
        // posted toast runs.
        if (activity == null || activity.isFinishing()) {
            Timber.w("Toast skipped, no active activity: %s", text);
            return;
        }
        // Runs at once when already on the UI thread, otherwise it is posted.
        activity.runOnUiThread(() -> {
            try {
                Toast.makeText(activity, text, duration).show();
            } catch (RuntimeException e) {
                Timber.e(e, "Toast failed: %s", text);
            }
        });
    }
}
