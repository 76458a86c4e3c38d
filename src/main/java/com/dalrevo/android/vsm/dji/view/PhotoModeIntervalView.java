/*
 * Edits a timed-capture setting made of an interval in seconds and a capture count, shown as two
 * independent groups of text options. setSelectedIntervalParam stores the current settings and
 * highlights at most one option per group. A tap builds a new PhotoTimeIntervalSettings that
 * changes only the tapped group's value, copies the other value from the stored settings, and
 * hands it to PhotoModeIntervalViewListener. The stored settings and highlights change only when
 * setSelectedIntervalParam is called again. Taps are ignored until both a listener and non-null
 * settings exist.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.vsm.djishared.R;

public class PhotoModeIntervalView extends LinearLayout implements View.OnClickListener {

    /**
     * Interval options for 3, 5, 10, 20 and 30 seconds.
     */
    private TextView interval3s;
    private TextView interval5s;
    private TextView interval10s;
    private TextView interval20s;
    private TextView interval30s;

    /**
     * Capture count options for 3, 5 and 10, plus countMany, which maps to a count of 255.
     */
    private TextView count3;
    private TextView count5;
    private TextView count10;
    private TextView countMany;

    private PhotoModeIntervalViewListener listener;
    private PhotoTimeIntervalSettings currentIntervalParam;

    public interface PhotoModeIntervalViewListener {
        void onChangeIntervalParam(PhotoTimeIntervalSettings intervalParam);
    }

    public PhotoModeIntervalView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoModeIntervalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Wires all nine options to this listener; each must be present in the inflated layout.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        interval3s = findViewById(R.id.cqs_photo_mode_interval_3s);
        interval5s = findViewById(R.id.cqs_photo_mode_interval_5s);
        interval10s = findViewById(R.id.cqs_photo_mode_interval_10s);
        interval20s = findViewById(R.id.cqs_photo_mode_interval_20s);
        interval30s = findViewById(R.id.cqs_photo_mode_interval_30s);

        count3 = findViewById(R.id.cqs_photo_mode_count_3);
        count5 = findViewById(R.id.cqs_photo_mode_count_5);
        count10 = findViewById(R.id.cqs_photo_mode_count_10);
        countMany = findViewById(R.id.cqs_photo_mode_count_many);
        interval3s.setOnClickListener(this);
        interval5s.setOnClickListener(this);
        interval10s.setOnClickListener(this);
        interval20s.setOnClickListener(this);
        interval30s.setOnClickListener(this);

        count3.setOnClickListener(this);
        count5.setOnClickListener(this);
        count10.setOnClickListener(this);
        countMany.setOnClickListener(this);
    }

    public void setListener(PhotoModeIntervalViewListener listener) {
        this.listener = listener;
    }

    /**
     * Highlighting only adds the highlighted style; options highlighted by an earlier call are not
     * restored.
     */
    public void setSelectedIntervalParam(PhotoTimeIntervalSettings intervalParam) {
        currentIntervalParam = intervalParam;

        // The null is kept, which also disables onClick until non-null settings arrive.
        if (currentIntervalParam == null){
            return;
        }

        // Interval and count are matched separately, so settings of 10 s and 5 captures highlight
        // interval10s and count5, while an interval such as 7 s highlights nothing in that group.
        if (currentIntervalParam.getTimeIntervalInSeconds() == 3) {
            interval3s.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getTimeIntervalInSeconds() == 5) {
            interval5s.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getTimeIntervalInSeconds() == 10) {
            interval10s.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getTimeIntervalInSeconds() == 20) {
            interval20s.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getTimeIntervalInSeconds() == 30) {
            interval30s.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        }

        if (currentIntervalParam.getCaptureCount() == 3) {
            count3.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getCaptureCount() == 5) {
            count5.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getCaptureCount() == 10) {
            count10.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        } else if (currentIntervalParam.getCaptureCount() == 255) {
            countMany.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (currentIntervalParam == null) {
            return;
        }

        // Each branch keeps the untouched field: with current settings of 5 captures every 10 s,
        // tapping the 20 s option sends new PhotoTimeIntervalSettings(5, 20), while tapping count
        // 3 sends (3, 10).
        final int vId = v.getId();
        if (R.id.cqs_photo_mode_interval_3s == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(currentIntervalParam.getCaptureCount(), 3));
        } else if (R.id.cqs_photo_mode_interval_5s == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(currentIntervalParam.getCaptureCount(), 5));
        } else if (R.id.cqs_photo_mode_interval_10s == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(currentIntervalParam.getCaptureCount(), 10));
        } else if (R.id.cqs_photo_mode_interval_20s == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(currentIntervalParam.getCaptureCount(), 20));
        } else if (R.id.cqs_photo_mode_interval_30s == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(currentIntervalParam.getCaptureCount(), 30));
        } else if (R.id.cqs_photo_mode_count_3 == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(3, currentIntervalParam.getTimeIntervalInSeconds()));
        } else if (R.id.cqs_photo_mode_count_5 == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(5, currentIntervalParam.getTimeIntervalInSeconds()));
        } else if (R.id.cqs_photo_mode_count_10 == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(10, currentIntervalParam.getTimeIntervalInSeconds()));
        } else if (R.id.cqs_photo_mode_count_many == vId) {
            listener.onChangeIntervalParam(new PhotoTimeIntervalSettings(255, currentIntervalParam.getTimeIntervalInSeconds()));
        }
    }
}
