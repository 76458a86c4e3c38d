package com.dalrevo.android.vsm.dji.drone.model;

public final class CameraSettingsUtilsNonDji {

	private CameraSettingsUtilsNonDji() {
	}

	// Steps down and snaps to a multiple of step, not going below min rounded up to a step multiple.
	public static int getNewValueForZoomOutV2(int min, int max, int step, int value) {
		// step must be non-zero, since the modulo throws ArithmeticException. Example: min 3, step
		// 5, value 17 gives min 5 and returns 10.
		if (min % step > 0) {
			min = (min / step + 1) * step;
		}				
		
		value -= step;
		if (value % step > 0) {
			value = (value / step) * step;
		}
		return value < min? min : value;

	}
	
	// Steps up and snaps to a multiple of step, not going above max rounded down to a step multiple.
	public static int getNewValueForZoomInV2(int min, int max, int step, int value) {
		// Example: max 23, step 5, value 18. Here max becomes 20, value 23 snaps to 25, and the
		// result is capped at 20.
		if (max % step > 0) {
			max = (max / step) * step;
		}				
		
		value += step;
		if (value % step > 0) {
			value = (value / step + 1) * step;
		}	
		return value > max? max : value;		
	}
	
	/**
	 * Clamps without snapping, so values off the step grid stay off it.
	 */
	public static int getNewValueForZoomIn(int min, int max, int step, int value) {
		value += step;
		return value > max? max : value;		
	}
	
	public static int getNewValueForZoomOut(int min, int max, int step, int value) {
		value -= step;
		return value < min? min : value;		
	}
}
