/*
 * Shows the selected payload's numeric value and colours it green when it is at or below a user
 * threshold, red otherwise. The threshold is loaded from the activity's app preferences on resume
 * and written back whenever it is set, including when the user edits it in a dialog. While resumed
 * the fragment listens to the payload controller's PayloadStateStorage. Each callback or threshold
 * change posts an update to the main looper, and that update ignores payloads other than the
 * selected one. The close button clears the storage's selection.
 */
package com.dalrevo.android.vsm.dji.fragments.payload;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.dalrevo.android.vsm.dji.activities.common.BaseActivityVsm;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.gpr.logic.PayloadStateStorage;
import com.dalrevo.android.vsm.dji.gpr.protocol.onboard.OnboardMessage;
import com.dalrevo.android.vsm.dji.gpr.protocol.ucs.PayloadValue;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.Objects;

import timber.log.Timber;

public class PayloadValueNumericFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> implements PayloadStateStorage.IPayloadStateUpdateListener, View.OnClickListener {
    TextView headerTextView;
    TextView thresholdTextView;
    ImageButton editThresholdButton;
    TextView valueTextView;
    Button closeButton;

    PayloadStateStorage storage;

    /**
     * Compared against the decoded value; it is 0.0 until onResume loads it from preferences.
     */
    double threshold;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payload_value_numeric, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        headerTextView = view.findViewById(R.id.payload_status_header);

        thresholdTextView = view.findViewById(R.id.threshold_text_view);
        editThresholdButton = view.findViewById(R.id.edit_threshold_button);

        valueTextView = view.findViewById(R.id.value_text_view);

        closeButton = view.findViewById(R.id.close_button);

        editThresholdButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivityVsm) {
            BaseActivityVsm<DjiVsmAppMainService> dvActivity = (BaseActivityVsm<DjiVsmAppMainService>) activity;
            // setThreshold also stores the value back to preferences and refreshes the display.
            setThreshold(dvActivity.getAppPrefs().getPrefDroneCustomPayloadThreshold());
        }
        // Attaches to the storage after the threshold is loaded, so the first posted update
        // compares against it.
        onDroneConnectionChanged();
    }

    @Override
    public void onPause() {
        if (storage != null) {
            // Only the listener is removed; storage stays set, so onClick and updateItem can still
            // use it.
            storage.removeListener(this);
        }
        super.onPause();
    }

    @Override
    public void notifyItemChanged(int index, PayloadStateStorage.PayloadState payloadState) {
        updateItem(index, payloadState);
    }

    @Override
    public void notifyItemInserted(int index, PayloadStateStorage.PayloadState payloadState) {
        updateItem(index, payloadState);
    }

    public void setThreshold(double threshold) {
        this.threshold = threshold;
        // Writes to thresholdTextView, so this needs the views from onViewCreated. The number is
        // formatted with the double template and nested inside the threshold template.
        thresholdTextView.setText(getString(R.string.payload_value_numeric_threshold_template, getString(R.string.payload_value_numeric_double_template, threshold)));
        FragmentActivity activity = getActivity();
        if (activity instanceof BaseActivityVsm) {
            BaseActivityVsm<DjiVsmAppMainService> dvActivity = (BaseActivityVsm<DjiVsmAppMainService>) activity;
            dvActivity.getAppPrefs().setPrefDroneCustomPayloadThreshold(threshold);
        }
        updateItem();
    }

    @Override
    public void onClick(View view) {
        if (view == editThresholdButton) {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setTitle(R.string.payload_value_edit_threshold_header);
            EditText editText = new EditText(getContext());
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
            dialogBuilder.setView(editText);
            dialogBuilder.setPositiveButton(android.R.string.ok, (dialogInterface, i) -> {
                // OK does nothing unless a storage is attached and a payload is selected.
                if (storage == null || storage.getSelectedPayloadState() == null) {
                    return;
                }
                try {
                    setThreshold(Double.parseDouble(editText.getText().toString()));
                } catch (NumberFormatException e) {
                    // invalid input is ignored
                }

            });
            dialogBuilder.setNegativeButton(android.R.string.cancel, (dialogInterface, i) -> {
            });
            dialogBuilder.show();
        } else if (view == closeButton) {
            if (storage != null) {
                // Clears the storage's selection; with no storage attached the tap does nothing.
                storage.unselectPayload();
            }
        }
    }

    @Override
    protected void onDroneConnectionChanged() {
        if (appMainService != null) {
            PayloadController payloadController = appMainService.getPayloadController();

            if (payloadController != null) {
                storage = payloadController.getState();
                storage.addListener(this);
                updateItem();
            }
        }
    }

    private void updateItem() {
        if (storage == null) {
            return;
        }
        Integer selectedIndex = storage.getSelectedPayloadIndex();
        // With no selection the state passed is null, so the posted update returns without
        // touching the views.
        updateItem(selectedIndex, selectedIndex == null ? null : storage.getPayloadStateList().get(selectedIndex));
    }

    private void updateItem(Integer updatedIndex, PayloadStateStorage.PayloadState payloadState) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (getActivity() == null) {
                return;
            }
            // Callbacks for payloads other than the selected one are dropped. The check runs on
            // the main thread when the post executes, so it uses the selection current at that
            // moment.
            if (!Objects.equals(updatedIndex, storage.getSelectedPayloadIndex())) {
                return;
            }
            if (payloadState == null) {
                return;
            }
            PayloadValue payloadValue = payloadState.getValue();
            if (payloadValue == null) {
                // A selected payload without a value shows empty text on the red circle.
                valueTextView.setText(null);
                valueTextView.setBackgroundResource(R.drawable.circle_background_red);
                return;
            }
            try {
                double currentValue;
                switch (payloadValue.type) {
                    case 1: // double
                        // Reads eight bytes as a double in OnboardMessage.BYTE_ORDER; a shorter
                        // array throws BufferUnderflowException, which the catch below handles.
                        currentValue = ByteBuffer.wrap(payloadValue.value).order(OnboardMessage.BYTE_ORDER).getDouble();
                        String currentValueString = getString(R.string.payload_value_numeric_double_template, currentValue);
                        valueTextView.setText(currentValueString);
                        break;
                    case 2: // int
                        // Reads four bytes as an int, shown without decimals but compared as a
                        // double. Example: with threshold 5.0, a value of 5 gives green and 6
                        // gives red.
                        int currentIntValue = ByteBuffer.wrap(payloadValue.value).order(OnboardMessage.BYTE_ORDER).getInt();
                        currentValue = (double) currentIntValue;
                        String currentIntValueStr = String.valueOf(currentIntValue);
                        valueTextView.setText(currentIntValueStr);
                        break;
                    default:
                        // Other types leave the text and background unchanged.
                        return;
                }
                valueTextView.setBackgroundResource(currentValue <= threshold ? R.drawable.circle_background_green : R.drawable.circle_background_red);
            } catch (Exception e) {
                // A failure is only logged with the type and raw bytes; the view keeps whatever
                // text and background it had.
                Timber.e("type=%s value=%s", payloadValue.type, Arrays.toString(payloadValue.value));
                Timber.e(e.toString());
            }
        });
    }
}
