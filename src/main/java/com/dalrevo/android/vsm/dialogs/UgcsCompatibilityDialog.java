/*
 * Shows a compatibility announcement with a "don't show again" checkbox bound to a boolean in the
 * default shared preferences. buildDialog() assembles the AlertDialog, and generateContentView()
 * inflates and wires the content. The checkbox writes the preference on every change,
 * independently of the Close button.
 */
package com.dalrevo.android.vsm.dialogs;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalrevo.android.vsm.R;

public class UgcsCompatibilityDialog extends DialogFragment {
    /**
     * Preference key meaning "show the announcement"; a missing value is read as true.
     */
    public static final String PREF_SHOW_UGCS_ANNOUNCEMENT_KEY = "PREF_SHOW_UGCS_ANNOUNCEMENT_KEY";

    public UgcsCompatibilityDialog() {
        // Do nothing.
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    protected AlertDialog.Builder buildDialog() {
        return new AlertDialog.Builder(requireContext())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.dji_shared_compat_ugcs_title))
                .setView(generateContentView())
                .setPositiveButton(getString(R.string.sa_action_button_close),
                        (dialog, which) -> dismiss());
    }

    protected View generateContentView() {
        final View content = View.inflate(getActivity(), R.layout.dialog_compat_ugcs_announcement_content, null);
        if (content == null) {
            return null;
        }

        final TextView message = content.findViewById(R.id.yes_no_message);
        message.setText(getString(R.string.dji_shared_compat_ugcs_text));

        final CheckBox noShowAnnouncement = content.findViewById(R.id.yes_no_dont_show_checkbox);
        noShowAnnouncement.setVisibility(View.VISIBLE);

        final SharedPreferences pref
                = PreferenceManager.getDefaultSharedPreferences(getContext());
        // The stored flag means "show" and the box means "don't show", so values are inverted both
        // ways: a stored true or missing value leaves the box unchecked, and checking the box
        // stores false.
        noShowAnnouncement.setChecked(!pref.getBoolean(PREF_SHOW_UGCS_ANNOUNCEMENT_KEY, true));
        noShowAnnouncement.setOnCheckedChangeListener((buttonView, isChecked) -> {
            pref.edit()
                    .putBoolean(PREF_SHOW_UGCS_ANNOUNCEMENT_KEY, !isChecked)
                    .apply();
        });

        return content;
    }
}
