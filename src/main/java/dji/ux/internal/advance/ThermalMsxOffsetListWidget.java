/*
 * Shows seek-bar rows for the horizontal and vertical dual-feed alignment offsets, plus a reset
 * row, and sends the user's changes to the camera one at a time. The offset on screen is the
 * negative of the camera value. transformValue keeps the camera values in xOffsetValue and
 * yOffsetValue; they are shown negated and shifted by 100 or 8 as progress, and negated again when
 * sent. Slider, plus/minus and reset actions all go through pushNextXOffset or pushNextYOffset,
 * which hold one pending value per axis. updateXOffsetToCamera and updateYOffsetToCamera send that
 * value, and their callbacks send whatever arrived in the meantime.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.ux.R;
import dji.ux.a.c;
import dji.ux.c.c.b;
import dji.ux.base.y;
import dji.ux.internal.SeekBar;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * This widget displays the MSX information.
 */
public class ThermalMsxOffsetListWidget extends y implements c.d {
    /**
     * Row positions. ITEMS lists its rows in this same order, because adapter positions are
     * compared against these indexes.
     */
    private static final int INDEX_X = 0;
    private static final int INDEX_Y = 1;
    private static final int INDEX_RESET = 2;

    /**
     * Row definitions in display order: two seek-bar rows, then one button row.
     */
    private static final dji.ux.c.c.a[] ITEMS =
            {new dji.ux.c.c.a(R.string.thermal_camera_x_offset_title, b.valueOf("SEEK_BAR_TYPE")),
                    new dji.ux.c.c.a(R.string.thermal_camera_y_offset_title, b.valueOf("SEEK_BAR_TYPE")),
                    new dji.ux.c.c.a(R.string.thermal_camera_msx_offset_reset, b.valueOf("BUTTON_TYPE"))};
    /**
     * Indexed like ITEMS. After the +100 shift, 200 covers the offsets -100..100; after the +8
     * shift, 16 covers -8..8. Only indexes 0 and 1 are read, since the reset row is not a seek
     * bar.
     */
    private static int[] maxRange = new int[]{200, 16};

    private DJIKey xOffsetKey;
    private DJIKey yOffsetKey;
    private int xOffsetValue = 0;
    private int yOffsetValue = 0;
    /**
     * Pending values per axis. They are read from SetCallback as well as from the UI handlers, and
     * pushNext* keeps at most one entry in each list.
     */
    private List<Integer> xValues = new CopyOnWriteArrayList<>();
    private List<Integer> yValues = new CopyOnWriteArrayList<>();
    /**
     * Set on the first key report for each axis. Only that first report positions the slider;
     * later reports just refresh the stored offset.
     */
    private boolean isInitX;
    private boolean isInitY;
    /**
     * True while a setValue for that axis is waiting for its callback. New values then wait in the
     * queue instead of starting a second send.
     */
    private boolean isSettingX;
    private boolean isSettingY;
    private dji.ux.c.c xOffsetItem;
    private dji.ux.c.c yOffsetItem;

    public ThermalMsxOffsetListWidget(Context context) {
        super(context, null, 0);
    }

    public ThermalMsxOffsetListWidget(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public ThermalMsxOffsetListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Rebuilds the rows from ITEMS, reusing the adapter if one exists. It registers this widget as
     * the adapter's listener, attaches the adapter to contentList and then applies the stored
     * offsets. It is called from initView after super.initView has run.
     */
    private void initAdapter() {
        if (adapter != null) {
            adapter.a();
        } else {
            adapter = new c(this);
        }
        for (int i = 0; i < ITEMS.length; i++) {
            dji.ux.c.c item = new dji.ux.c.c();
            item.g(getContext().getResources().getString(ITEMS[i].a));
            item.g = (ITEMS[i].b);
            // Only seek-bar rows receive a maxRange entry, so i is 0 or 1 here.
            if (item.g == b.valueOf("SEEK_BAR_TYPE")) {
                item.c(maxRange[i]);
                item.c(false);
            }
            adapter.a(item);
        }
        adapter.a((c.d) this);
        contentList.setAdapter(adapter);
        // During a move, intercepting is switched off on contentList; any other action switches it
        // back on. Returning false leaves every event to the row views.
        contentList.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_MOVE) {
                    contentList.setInterceptTouchEvent(false);
                } else {
                    contentList.setInterceptTouchEvent(true);
                }
                return false;
            }

            @Override
            public void onTouchEvent(RecyclerView rv, MotionEvent e) {

            }

            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }
        });
        // Runs after the rows are added, because it reads rows INDEX_X and INDEX_Y back from the
        // adapter.
        updateDefaultValue();
    }

    /**
     * Keeps only the latest requested X offset. A value matching the last camera-reported offset
     * is dropped, and a send starts only when none is in flight.
     */
    private void pushNextXOffset(Integer value) {
        // Drops any value still waiting, so only the newest request survives. A value already
        // being sent is not affected, because updateXOffsetToCamera removes it from the list
        // before sending.
        if (!xValues.isEmpty()) {
            xValues.remove(0);
        }
        // value is an on-screen offset, so it is compared with the negated camera value. For
        // example, camera 5 is shown as -5, so pushing -5 queues nothing. The Integer is unboxed
        // for this comparison.
        if (value != -xOffsetValue) {
            xValues.add(value);
            if (!isSettingX) {
                updateXOffsetToCamera();
            }
        }
    }

    /**
     * Vertical counterpart of pushNextXOffset: drop the waiting value, skip a value equal to
     * -yOffsetValue, and start a send if none is in flight.
     */
    private void pushNextYOffset(Integer value) {
        if (!yValues.isEmpty()) {
            yValues.remove(0);
        }
        if (value != -yOffsetValue) {
            yValues.add(value);
            if (!isSettingY) {
                updateYOffsetToCamera();
            }
        }
    }

    /**
     * Positions both sliders from the stored offsets. Before any camera report both offsets are 0,
     * which gives 100 and 8, the middles of 0..200 and 0..16.
     */
    private void updateDefaultValue() {
        xOffsetItem = adapter.b(INDEX_X);
        yOffsetItem = adapter.b(INDEX_Y);

        xOffsetItem.d(xOffsetValue + 100);
        yOffsetItem.d(yOffsetValue + 8);
        adapter.notifyDataSetChanged();
    }

    /**
     * Undoes the shift to show the offset. For example, progress 130 on the X row reads 30, and
     * progress 3 on the Y row reads -5. Other rows are left unchanged.
     */
    private void updateSeekBarText(SeekBar seekBar, int progress, int index) {
        switch (index) {
            case INDEX_X:
                seekBar.setText(String.valueOf(progress - 100));
                break;
            case INDEX_Y:
                seekBar.setText(String.valueOf(progress - 8));
                break;
            default:
                return;
        }
    }

    /**
     * Takes an on-screen offset, stores it in the X row shifted by 100, and redraws only that row.
     */
    private void updateXOffset(int value) {
        adapter.b(INDEX_X).d(value + 100);
        adapter.notifyItemChanged(INDEX_X);
    }

    /**
     * Takes the oldest queued X value, negates it back into the camera's sign, and marks a send as
     * in flight. Both callbacks clear the flag and call this method again, so a value queued
     * during the send goes out next, and the chain ends when the queue is empty. If KeyManager is
     * unavailable, nothing is sent and the value stays queued.
     */
    private void updateXOffsetToCamera() {
        KeyManager keyManager = KeyManager.getInstance();
        if (keyManager == null) return;
        if (!xValues.isEmpty()) {
            Integer value = xValues.get(0);
            xValues.remove(0);
            isSettingX = true;
            keyManager.setValue(xOffsetKey, -value, new SetCallback() {
                @Override
                public void onSuccess() {
                    isSettingX = false;
                    updateXOffsetToCamera();
                }

                @Override
                public void onFailure(DJIError djiError) {
                    DJILog.e("OldFrameLayout", djiError.getDescription(), new Object[0]);
                    isSettingX = false;
                    updateXOffsetToCamera();
                }
            });
        }
    }


    /**
     * Same as updateXOffset but with the +8 shift; for example, an on-screen -3 becomes 5.
     */
    private void updateYOffset(int value) {
        adapter.b(INDEX_Y).d(value + 8);
        adapter.notifyItemChanged(INDEX_Y);
    }

    /**
     * Vertical counterpart of updateXOffsetToCamera: one setValue at a time, with the queue
     * drained from the callbacks.
     */
    private void updateYOffsetToCamera() {
        KeyManager keyManager = KeyManager.getInstance();
        if (keyManager == null) return;
        if (!yValues.isEmpty()) {
            Integer value = yValues.get(0);
            yValues.remove(0);
            isSettingY = true;
            keyManager.setValue(yOffsetKey, -value, new SetCallback() {
                @Override
                public void onSuccess() {
                    isSettingY = false;
                    updateYOffsetToCamera();
                }

                @Override
                public void onFailure(DJIError djiError) {
                    DJILog.e("OldFrameLayout", djiError.getDescription(), new Object[0]);
                    isSettingY = false;
                    updateYOffsetToCamera();
                }
            });
        }
    }

    //region Life-cycle
    @Override
    public void initKey() {
        // Both keys use keyIndex. They are registered with addDependentKey, and their reports are
        // handled in transformValue and updateWidget.
        xOffsetKey = CameraKey.create(CameraKey.DUAL_FEED_HORIZONTAL_ALIGNMENT_OFFSET, keyIndex);
        yOffsetKey = CameraKey.create(CameraKey.DUAL_FEED_VERTICAL_ALIGNMENT_OFFSET, keyIndex);

        addDependentKey(xOffsetKey);
        addDependentKey(yOffsetKey);
    }
    //endregion


    //region View
    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // The rows are built only after the base view setup has run.
        initAdapter();
    }
    //endregion

    //region Callback
    @Override
    public void transformValue(Object value, DJIKey djiKey) {
        // Only the stored camera offset changes here; the sliders are moved in updateWidget.
        if (value == null || djiKey == null)
            return;
        if (djiKey.equals(xOffsetKey)) {
            xOffsetValue = (int) value;
        } else if (djiKey.equals(yOffsetKey)) {
            yOffsetValue = (int) value;
        }
    }

    @Override
    public void updateTitle(TextView titleView) {
        super.updateTitle(titleView);
        if (titleView == null)
            return;
        titleView.setText(getResources().getString(R.string.thermal_camera_msx_offset));
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        super.updateWidget(djiKey);
        if (djiKey == null) return;
        if (djiKey.equals(xOffsetKey)) {
            // Only the first report for each axis moves the slider. Negation turns the camera
            // value into the on-screen offset.
            if (!isInitX) {
                isInitX = true;
                updateXOffset(-xOffsetValue);
            }
        } else if (djiKey.equals(yOffsetKey)) {
            if (!isInitY) {
                isInitY = true;
                updateYOffset(-yOffsetValue);
            }
        }
    }

    @Override
    public void updateSelectedItem(dji.ux.c.c item, View view) {
        int index = adapter.b(item);
        // A touch on a seek-bar row only refreshes its text here; sending happens in the progress
        // callbacks.
        if (view instanceof SeekBar) {
            SeekBar seekBar = (SeekBar) view;
            int currentValue;
            switch (index) {
                case INDEX_X:
                    // Same shift as in updateSeekBarText; for example, progress 150 shows 50.
                    currentValue = seekBar.getProgress() - 100;
                    seekBar.setText(String.valueOf(currentValue));
                    break;
                case INDEX_Y:
                    currentValue = seekBar.getProgress() - 8;
                    seekBar.setText(String.valueOf(currentValue));
                    break;
                default:
                    return;
            }
        } else if (view instanceof ImageView) {
            // The stored offset is only changed when the camera reports the new value
            switch (index) {
                case INDEX_X: {
                    // Minus lowers the on-screen offset by one by raising the camera value, which
                    // stays within -100..100. For example, camera 4 (shown as -4) pushes -5 and
                    // shows -5 at once. xOffsetValue itself changes only when the camera reports
                    // back, so repeated taps before that push the same value.
                    if (view.getId() == R.id.imageview_minus && xOffsetValue < 100) {
                        pushNextXOffset(0 - (xOffsetValue + 1));
                        updateXOffset(-(xOffsetValue + 1));
                    } else if (view.getId() == R.id.imageview_plus && xOffsetValue > -100) {
                        pushNextXOffset(0 - (xOffsetValue - 1));
                        updateXOffset(-(xOffsetValue - 1));
                    }
                    return;
                }
                case INDEX_Y: {
                    // Same stepping as the X row, kept within -8..8.
                    if (view.getId() == R.id.imageview_minus && yOffsetValue < 8) {
                        pushNextYOffset(0 - (yOffsetValue + 1));
                        updateYOffset(-(yOffsetValue + 1));
                    } else if (view.getId() == R.id.imageview_plus && yOffsetValue > -8) {
                        pushNextYOffset(0 - (yOffsetValue - 1));
                        updateYOffset(-(yOffsetValue - 1));
                    }
                    return;
                }
                default:
                    return;
            }
        } else if (index == INDEX_RESET) {
            pushNextXOffset(0);
            updateXOffset(0);
            pushNextYOffset(0);
            updateYOffset(0);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser, int index) {
        // Every progress change queues a value. pushNextXOffset replaces any unsent value, so a
        // fast drag sends only the newest value after each set completes.
        updateSeekBarText(seekBar, progress, index);
        if (index == INDEX_X) {
            pushNextXOffset(progress - 100);
        } else if (index == INDEX_Y) {
            pushNextYOffset(progress - 8);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar, int progress, int index) {
        // Start and stop also queue the current value; pushNext* skips it when it equals the
        // camera's value.
        updateSeekBarText(seekBar, progress, index);
        if (index == INDEX_X) {
            pushNextXOffset(progress - 100);
        } else if (index == INDEX_Y) {
            pushNextYOffset(progress - 8);
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar, int progress, int index) {
        updateSeekBarText(seekBar, progress, index);
        if (index == INDEX_X) {
            pushNextXOffset(progress - 100);
        } else if (index == INDEX_Y) {
            pushNextYOffset(progress - 8);
        }
    }
    //endregion
}
