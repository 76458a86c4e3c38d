/*
 * Preference row that shows the RTK connection status as coloured text: green when connected,
 * yellow when connected but not in use, and red otherwise. setStatus stores the status and error
 * text and repaints at once if a row is already bound. onBindViewHolder captures the row's text
 * view and repaints, so a status set before binding still appears.
 */
package com.dalrevo.android.vsm.dji.preference;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dalrevo.android.model.vehicle.variables.RtkConnectionStatus;
import com.dalrevo.android.vsm.djishared.R;

public class RtkStatusPreference extends Preference {
    /**
     * Both start null, which renders as the unknown status in red until setStatus is called.
     */
    private RtkConnectionStatus status = null;
    private String connectionError = null;
    private TextView textView;

    public RtkStatusPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setLayoutResource(R.layout.status_preference_layout);
    }

    public RtkStatusPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RtkStatusPreference(Context context) {
        this(context, null);
    }

    public void setStatus(RtkConnectionStatus status, String connectionError) {
        this.status = status;
        this.connectionError = connectionError;
        setStatusTextAndColor();
    }

    private void setStatusTextAndColor() {
        // Does nothing until onBindViewHolder has supplied the text view; the stored status is
        // applied at that point.
        if (getContext() != null && textView != null) {
            if (status == null) {
                textView.setText(R.string.pref_rtk_status_unknown);
                textView.setTextColor(getContext().getResources().getColor(R.color.red));
            } else {
                switch (status) {
                    case CONNECTED:
                        textView.setText(R.string.pref_rtk_status_connected);
                        textView.setTextColor(getContext().getResources().getColor(R.color.green));
                        break;
                    case NOT_CONNECTED:
                        // The error text, when present, goes on a second line: the not-connected
                        // string, a newline, then the error.
                        StringBuilder textViewText = new StringBuilder().append(getContext().getResources().getString(R.string.pref_rtk_status_not_connected));
                        if (connectionError != null) {
                            textViewText.append("\n").append(connectionError);
                        }
                        textView.setText(textViewText.toString());
                        textView.setTextColor(getContext().getResources().getColor(R.color.red));
                        break;
                    case CONNECTED_NOT_IN_USE:
                        textView.setText(R.string.pref_rtk_status_connected_not_in_use);
                        textView.setTextColor(getContext().getResources().getColor(R.color.yellow));
                        break;
                    default:
                        textView.setText(R.string.pref_rtk_status_unknown);
                        textView.setTextColor(getContext().getResources().getColor(R.color.red));
                        break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder pHolder) {
        super.onBindViewHolder(pHolder);
        // The holder may carry a different row view on each bind, so the reference is refreshed
        // every time before the status is reapplied.
        textView = (TextView) pHolder.findViewById(R.id.status_text_view);
        setStatusTextAndColor();
    }
}
