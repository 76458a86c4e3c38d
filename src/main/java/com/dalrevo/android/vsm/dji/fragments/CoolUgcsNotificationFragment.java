package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.model.utils.AppUtils;
import com.dalrevo.android.vsm.dji.utils.prefs.DjiPrefs;
import com.dalrevo.android.vsm.djishared.R;

/**
 * Full-screen note for a fresh install that has never seen a ground-control station: it tells
 * what the app is for. Closing it records that it was shown, so it does not come back.
 */
public class CoolUgcsNotificationFragment extends Fragment {

    /**
     * The host removes this fragment.
     */
    public interface WithCoolUgcsNotificationFragmentActivity {
        void removeCoolUgcsNotificationIfNeeded();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_cool_ugcs_notification, container, false);
        view.findViewById(R.id.cool_ugcs_notification_close).setOnClickListener(v -> close());
        return view;
    }

    private void close() {
        final FragmentActivity activity = getActivity();
        if (activity == null) return;
        // Recorded before the host check, so the note counts as shown even if the host cannot
        // remove it.
        new DjiPrefs(activity.getApplicationContext()).coolNotificationWasShown();
        if (!(activity instanceof WithCoolUgcsNotificationFragmentActivity)) {
            AppUtils.activityMustImplement(activity.getClass(), WithCoolUgcsNotificationFragmentActivity.class);
            return;
        }
        ((WithCoolUgcsNotificationFragmentActivity) activity).removeCoolUgcsNotificationIfNeeded();
    }
}
