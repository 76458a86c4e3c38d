package com.dalrevo.android.model.mission;

/**
 * A target of a guided flight: a point (ClickAndGoTarget) or a figure (CalibrationFigure).
 */
public interface GuidedTarget {
}
