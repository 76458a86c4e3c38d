/*
 * Offers burst counts of 3, 5 or 7 as three text options. setSelectedValue records the current
 * count and highlights its option. A tap reports the tapped count to PhotoModeBurstViewListener
 * without changing the highlight itself. Taps are dropped while no listener is set or no current
 * count has been supplied.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.vsm.djishared.R;

public class PhotoModeBurstView extends LinearLayout implements View.OnClickListener {

    private TextView burst3;
    private TextView burst5;
    private TextView burst7;

    private PhotoModeBurstViewListener listener;
    private PhotoBurstCount currentBurstCount;

    public interface PhotoModeBurstViewListener {
        void onChangeBurstCount(PhotoBurstCount burstCount);
    }

    public PhotoModeBurstView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoModeBurstView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Runs after XML inflation, the earliest point where the three children can be found by id; if
     * any is missing, setting its click listener throws.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        burst3 = findViewById(R.id.cqs_photo_mode_burst_3);
        burst5 = findViewById(R.id.cqs_photo_mode_burst_5);
        burst7 = findViewById(R.id.cqs_photo_mode_burst_7);
        burst3.setOnClickListener(this);
        burst5.setOnClickListener(this);
        burst7.setOnClickListener(this);
    }

    public void setListener(PhotoModeBurstViewListener listener) {
        this.listener = listener;
    }

    public void setSelectedValue(PhotoBurstCount burstCount) {
        currentBurstCount = burstCount;

        // Storing null before returning leaves onClick ignoring taps until a non-null count
        // arrives.
        if (currentBurstCount == null){
            return;
        }

        switch (currentBurstCount) {
            case BURST_COUNT_3:
                // Only this option is restyled; earlier highlights on the other options are not
                // cleared here.
                burst3.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
                break;
            case BURST_COUNT_5:
                burst5.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
                break;
            case BURST_COUNT_7:
                burst7.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (currentBurstCount == null) {
            return;
        }

        // Dispatch is by view id; a click from any other view reports nothing.
        final int vId = v.getId();
        if (R.id.cqs_photo_mode_burst_3 == vId) {
            listener.onChangeBurstCount(PhotoBurstCount.BURST_COUNT_3);
        } else if (R.id.cqs_photo_mode_burst_5 == vId) {
            listener.onChangeBurstCount(PhotoBurstCount.BURST_COUNT_5);
        } else if (R.id.cqs_photo_mode_burst_7 == vId) {
            listener.onChangeBurstCount(PhotoBurstCount.BURST_COUNT_7);
        }
    }
}
