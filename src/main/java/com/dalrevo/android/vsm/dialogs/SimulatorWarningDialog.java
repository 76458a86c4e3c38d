/*
 * Shows a modal alert warning about the simulator. onCreateDialog() builds an AlertDialog from
 * buildDialog(), whose content view comes from generateContentView(), and the Done button only
 * dismisses the fragment. Both builder steps are protected, so a subclass can change the dialog or
 * its content.
 */
package com.dalrevo.android.vsm.dialogs;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.dalrevo.android.vsm.R;

public class SimulatorWarningDialog extends DialogFragment {

    public SimulatorWarningDialog() {
        // Do nothing.
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Made non-cancelable so back presses and outside taps do not close it; the Done button's
        // dismiss() is the way out.
        this.setCancelable(false);

        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return buildDialog().create();
    }

    protected AlertDialog.Builder buildDialog() {
        return new AlertDialog.Builder(requireActivity())
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setTitle(getString(R.string.dji_shared_simulator_warning_title))
                .setView(generateContentView())
                .setPositiveButton(getString(R.string.sa_action_button_done),
                        (dialog, which) -> dismiss());
    }

    protected View generateContentView() {
        // A null root inflates the layout detached, and the builder's setView() attaches it; a
        // null result is passed on to setView() unchanged.
        final View content = View.inflate(requireActivity(), R.layout.dialog_simulator_warning_content, null);
        if (content == null) {
            return null;
        }

        final TextView message = content.findViewById(R.id.yes_no_message);
        message.setText(getString(R.string.dji_shared_simulator_warning_text));

        return content;
    }
}
