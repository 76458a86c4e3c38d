/*
 * Lets the user pick a 3- or 5-shot AEB count from two text options. The owner passes the current
 * value to setSelectedValue, which highlights the matching option, and receives taps through
 * PhotoModeAebViewListener. Clicks are forwarded only once both a listener and a non-null current
 * value are present.
 */
package com.dalrevo.android.vsm.dji.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.vsm.djishared.R;

public class PhotoModeAebView extends LinearLayout implements View.OnClickListener {

    private TextView aeb3;
    private TextView aeb5;

    private PhotoModeAebViewListener listener;
    private PhotoAEBCount currentAebParam;

    public interface PhotoModeAebViewListener {
        void onChangeAebParam(PhotoAEBCount aebParam);
    }

    public PhotoModeAebView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PhotoModeAebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The children are looked up here rather than in the constructors, because they exist only
     * after the XML layout has been inflated into this view.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        aeb3 = findViewById(R.id.cqs_photo_mode_aeb_3);
        aeb5 = findViewById(R.id.cqs_photo_mode_aeb_5);
        aeb3.setOnClickListener(this);
        aeb5.setOnClickListener(this);
    }

    public void setListener(PhotoModeAebViewListener listener) {
        this.listener = listener;
    }

    public void setSelectedValue(PhotoAEBCount aebParam) {
        currentAebParam = aebParam;

        // The null is still stored, which makes onClick ignore every tap until a value is set
        // again.
        if (currentAebParam == null){
            return;
        }

        switch (currentAebParam) {
            case AEB_COUNT_3:
                // Only the matching option's appearance changes; the other option keeps whatever
                // style it already had.
                aeb3.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
                break;
            case AEB_COUNT_5:
                aeb5.setTextAppearance(getContext(), R.style.GenCenterWrapTxtHighlighted);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        if (listener == null) {
            return;
        }

        if (currentAebParam == null) {
            return;
        }

        final int vId = v.getId();
        if (R.id.cqs_photo_mode_aeb_3 == vId) {
            listener.onChangeAebParam(PhotoAEBCount.AEB_COUNT_3);
        } else if (R.id.cqs_photo_mode_aeb_5 == vId) {
            listener.onChangeAebParam(PhotoAEBCount.AEB_COUNT_5);
        }
    }
}
