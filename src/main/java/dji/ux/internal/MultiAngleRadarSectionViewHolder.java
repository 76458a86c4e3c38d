/*
 * Holds the views of one radar section: several sector images, a distance text, an arrow and a
 * disabled marker. setSectors only records state: enabled or disabled, the nearest distance and
 * one warning level per sector. update later applies that state to the views, while hide clears
 * visibility at once. isVisible is false until setSectors first runs, so update hides everything
 * until then.
 */
package dji.ux.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;

public class MultiAngleRadarSectionViewHolder extends RadarSectionViewHolder {
    private ImageView arrow;
    private ImageView disabled;
    private boolean isEnabled;
    private boolean isVisible;
    private int[] levels;
    private ImageView[] sectorImages;

    /**
     * Sector ids are matched to sector images and levels by position, so their order decides which
     * image shows which sector's level.
     */
    public MultiAngleRadarSectionViewHolder(int[] sectorResId, int distanceResId, int arrowResId, int disabledResId, View rootView) {
        this.sectorImages = new ImageView[sectorResId.length];
        for (int i = 0; i < sectorResId.length; i++) {
            this.sectorImages[i] = (ImageView) rootView.findViewById(sectorResId[i]);
        }
        this.distance = (TextView) rootView.findViewById(distanceResId);
        this.arrow = (ImageView) rootView.findViewById(arrowResId);
        this.disabled = (ImageView) rootView.findViewById(disabledResId);
        // Holds one level per sector image; setSectors writes levels by sector index, so it must
        // not receive more sectors than there are ids.
        this.levels = new int[sectorResId.length];
    }

    private void disable() {
        this.disabled.setVisibility(View.VISIBLE);
        this.distance.setVisibility(View.GONE);
        this.arrow.setVisibility(View.GONE);
        for (ImageView view : this.sectorImages) {
            view.setVisibility(View.GONE);
        }
    }

    private void enable() {
        this.disabled.setVisibility(View.GONE);
        this.distance.setVisibility(View.VISIBLE);
        this.arrow.setVisibility(View.VISIBLE);
        for (ImageView view : this.sectorImages) {
            view.setVisibility(View.VISIBLE);
        }
    }

    private void setDisabled() {
        this.isEnabled = false;
        this.isVisible = true;
    }

    private void setEnabled() {
        this.isEnabled = true;
        this.isVisible = true;
    }

    public void hide() {
        this.isVisible = false;
        this.disabled.setVisibility(View.GONE);
        this.distance.setVisibility(View.GONE);
        this.arrow.setVisibility(View.GONE);
        for (ImageView view : this.sectorImages) {
            view.setVisibility(View.GONE);
        }
    }

    public void setSectors(ObstacleDetectionSector[] sectors) {
        // Null or empty input marks the section disabled but keeps the old levels and distance,
        // which stay hidden while disabled.
        if (sectors == null || sectors.length <= 0) {
            setDisabled();
            return;
        }
        setEnabled();
        // Starts at the largest int so any real reading is smaller; e.g. distances 3.2, 1.5 and
        // 4.0 give 1.5.
        float minDistance = (float) Integer.MAX_VALUE;
        for (int i = 0; i < sectors.length; i++) {
            if (sectors[i].getObstacleDistanceInMeters() < minDistance) {
                minDistance = sectors[i].getObstacleDistanceInMeters();
            }
            int val = sectors[i].getWarningLevel().value();
            // Only levels 0 to 5 are stored; any other value keeps that sector's previous level.
            if (val >= 0 && val < 6) {
                this.levels[i] = val;
            }
        }
        setDistanceInMeters(minDistance);
    }

    public void update() {
        super.update();
        if (!this.isVisible) {
            hide();
        } else if (this.isEnabled) {
            enable();
            for (int i = 0; i < this.levels.length && i < this.sectorImages.length; i++) {
                // setImageLevel selects the drawable level, so each sector image shows its stored
                // warning level.
                this.sectorImages[i].setImageLevel(this.levels[i]);
            }
        } else {
            disable();
        }
    }
}
