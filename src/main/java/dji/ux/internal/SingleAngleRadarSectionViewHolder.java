package dji.ux.internal;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.flightcontroller.ObstacleDetectionSector;
import dji.common.flightcontroller.ObstacleDetectionSectorWarning;

/**
 * A radar section view holder class that represents a single angle on the radar. It does not
 * calculate obstacle angles so is unable to display obstacles that are not at the angle.
 * <p>
 * Additionally, this class does not do any angle conversion as a {@link SingleAngleRadarSectionViewHolder}
 * should always be created specifying the correct angle that it is to be displayed at.
 */
public class SingleAngleRadarSectionViewHolder extends RadarSectionViewHolder {
    //region Fields
    private ImageView radarImage;
    private ImageView arrow;
    private boolean isVisible;
    private int level;
    //endregion

    //region Constructor
    public SingleAngleRadarSectionViewHolder(int radarImageId,
                                        int distanceImageId,
                                        int arrowImageId,
                                        View container) {
        radarImage = container.findViewById(radarImageId);
        distance = container.findViewById(distanceImageId);
        arrow = container.findViewById(arrowImageId);
    }
    //endregion

    //region Lifecycle
    private void show() {
        radarImage.setVisibility(View.VISIBLE);
        distance.setVisibility(View.VISIBLE);
        arrow.setVisibility(View.VISIBLE);
    }

    @Override
    public void hide() {
        radarImage.setVisibility(View.GONE);
        distance.setVisibility(View.GONE);
        arrow.setVisibility(View.GONE);
    }

    @Override
    public void setDistanceInMeters(double meters) {
        super.setDistanceInMeters(meters);

        // Only distances strictly between 0 and 6 meters are drawn. Zero, negative and farther
        // readings hide the section.
        if (meters <= 0 || meters >= 6) {
            isVisible = false;
        } else {
            isVisible = true;

            ObstacleDetectionSectorWarning warningLevel;
            // Below 3 meters gives the stronger warning level, and 3 up to but not including 6
            // gives the weaker one.
            if (meters < 3) {
                warningLevel = ObstacleDetectionSectorWarning.LEVEL_2;
            } else { //this happens if 3 <= meters < 6
                warningLevel = ObstacleDetectionSectorWarning.LEVEL_1;
            }
            // The level is left unchanged while the section is hidden, so it keeps its last
            // in-range value.
            level = warningLevel.value();
        }
    }

    @Override
    public void setSectors(ObstacleDetectionSector[] value) {
        // no op to override default behavior
    }

    @Override
    public void update() {
        super.update();

        // The level is applied even when the section will be hidden, so the image is already
        // current when it next becomes visible.
        radarImage.setImageLevel(level);

        if (isVisible) {
            show();
        } else {
            hide();
        }
    }
    //endregion
}
