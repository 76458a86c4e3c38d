/*
 * Holds the nearest obstacle distance for six directions, each null when unknown. getMin folds
 * them one by one through MathUtils.minOrNull, starting from null.
 */
package com.dalrevo.android.model.vehicle.variables;

import com.dalrevo.android.model.utils.MathUtils;

public class ObstacleInfo {
    public Float minFront = null;
    public Float minLeft = null;
    public Float minRight = null;
    public Float minRear = null;
    public Float minBottom = null;
    public Float minTop = null;

    public Float getMin() {
        Float min = null;
        min = MathUtils.minOrNull(min, minFront);
        min = MathUtils.minOrNull(min, minLeft);
        min = MathUtils.minOrNull(min, minRight);
        min = MathUtils.minOrNull(min, minRear);
        min = MathUtils.minOrNull(min, minBottom);
        min = MathUtils.minOrNull(min, minTop);
        return min;
    }
}
