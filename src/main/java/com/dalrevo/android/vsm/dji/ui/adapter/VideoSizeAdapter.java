/*
 * Builds each row's label from the enum constant names instead of from string resources, and
 * treats two rows as the same entry when both their resolution and frame rate are equal.
 */
package com.dalrevo.android.vsm.dji.ui.adapter;

import android.content.Context;

import com.dalrevo.android.domain.camera.settings.lens.ResolutionAndFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoFrameRate;
import com.dalrevo.android.domain.camera.settings.lens.VideoResolution;

import java.util.List;
import java.util.Locale;

/**
 * Rows of video resolution and frame rate pairs, labelled like "1920x1080 29.97fps". A click
 * hands the row's pair to the listener; the selection follows only through setSelectedItem.
 */
public class VideoSizeAdapter extends AbstractCQSSubSimpleTypeArrayAdapter<ResolutionAndFrameRate> {

    public interface VideoSizeListener {
        void onChangeVideoSize(VideoResolution resolution, VideoFrameRate frameRate);
    }

    private VideoSizeListener listener;

    public VideoSizeAdapter(Context context, List<ResolutionAndFrameRate> values) {
        super(context, values);
    }

    public void setListener(VideoSizeListener listener) {
        this.listener = listener;
    }

    /**
     * The listener must be set before this is called.
     */
    public void onItemClick(int position) {
        final ResolutionAndFrameRate item = getItem(position);
        listener.onChangeVideoSize(item.getResolution(), item.getFrameRate());
    }

    @Override
    public int getStringResId(ResolutionAndFrameRate value) {
        // Returns 0 for every value; the labels come from getString instead.
        return 0;
    }

    @Override
    protected String getString(ResolutionAndFrameRate value) {
        // A missing part becomes an empty string, so a null resolution gives " 29.97fps" with a
        // leading space.
        return getResolutionText(value.getResolution()) + " " + getFrameRateText(value.getFrameRate());
    }

    @Override
    public boolean areEquals(ResolutionAndFrameRate obj1, ResolutionAndFrameRate obj2) {
        // Two nulls are equal and a single null is not; otherwise both enum fields must be
        // identical.
        if (obj1 == null || obj2 == null) {
            return obj1 == obj2;
        }
        return obj1.getResolution() == obj2.getResolution() && obj1.getFrameRate() == obj2.getFrameRate();
    }

    /**
     * RESOLUTION_1920x1080 gives "1920x1080"; constants without a size keep their name.
     */
    static String getResolutionText(VideoResolution resolution) {
        if (resolution == null) {
            return "";
        }
        final String name = resolution.name();
        // When the text after RESOLUTION_ does not start with a digit, the full constant name is
        // shown. Lower-casing turns the "X" between the sizes into "x".
        return name.startsWith("RESOLUTION_") && Character.isDigit(name.charAt("RESOLUTION_".length()))
                ? name.substring("RESOLUTION_".length()).toLowerCase(Locale.US)
                : name;
    }

    /**
     * FRAME_RATE_29_DOT_970_FPS gives "29.97fps".
     */
    static String getFrameRateText(VideoFrameRate frameRate) {
        if (frameRate == null || frameRate == VideoFrameRate.UNKNOWN) {
            return "";
        }
        final String number = frameRate.name()
                .replace("FRAME_RATE_", "")
                .replace("_FPS", "")
                .replace("_DOT_", ".");
        // Trace: FRAME_RATE_29_DOT_970_FPS becomes "29_DOT_970", then "29.970", and trailing zeros
        // are stripped to give "29.97". The zeros are stripped only when there is a dot, so a
        // whole number such as "30" stays "30fps" and does not become "3fps".
        return (number.contains(".") ? number.replaceAll("0+$", "") : number) + "fps";
    }
}
