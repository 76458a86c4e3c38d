package com.dalrevo.android.model.type;

/**
 * How a gimbal rotation angle is meant; ABSOLUTE_ANGLE gives the target attitude itself.
 */
public enum AngleType {
    ABSOLUTE_ANGLE
}
