/*
 * Drives RangeSeekBar with synthetic touch events on a view laid out at a fixed size, so each x
 * position maps to a known value, and records each range change the listener reports.
 */
package com.dalrevo.android.vsm.dji.view;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/** Isotherm range bar: a drag moves the nearer thumb and reports old and new range on release. */
@RunWith(RobolectricTestRunner.class)
public class RangeSeekBarTest {

    private RangeSeekBar bar;
    /**
     * Each entry holds {oldLower, oldUpper, newLower, newUpper} from one report.
     */
    private final List<int[]> reported = new ArrayList<>();

    @Before
    public void setUp() {
        bar = new RangeSeekBar(RuntimeEnvironment.getApplication());
        // 220 px wide, 40 px high: thumb radius 10, so values 0..100 span x 10..210 (2 px a step).
        bar.measure(View.MeasureSpec.makeMeasureSpec(220, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        bar.layout(0, 0, 220, 40);
        bar.setMinValue(0);
        bar.setMaxValue(100);
        bar.resetRange(20, 80);
        bar.setOnRangeChangedListener((oldLower, oldUpper, newLower, newUpper) ->
                reported.add(new int[]{oldLower, oldUpper, newLower, newUpper}));
    }

    private void drag(float fromX, float toX) {
        // All three events share one down time and come 10 ms apart; y 20 is the vertical middle
        // of the 40 px bar.
        final long t = SystemClock.uptimeMillis();
        bar.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 20, 0));
        bar.onTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 20, 0));
        assertEquals("nothing is reported before the thumb is let go", 0, reported.size());
        bar.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 20, 0));
    }

    @Test
    public void draggingTheLowerThumbReportsTheNewLowerValueOnce() {
        // Value v sits at x = 10 + 2v, so x 50 is value 20 and x 110 is value 50.
        drag(50, 110); // from value 20 to value 50

        assertEquals(1, reported.size());
        assertArrayEquals(new int[]{20, 80, 50, 80}, reported.get(0));
    }

    @Test
    public void theLowerThumbStopsAtTheUpperOne() {
        // x 200 is value 95, but the lower thumb is held at the upper value 80, so the report
        // shows lower and upper equal.
        drag(50, 200); // towards value 95, beyond the upper thumb at 80

        assertEquals(80, bar.getLowerValue());
        assertArrayEquals(new int[]{20, 80, 80, 80}, reported.get(0));
    }
}
