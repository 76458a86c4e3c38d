/*
 * Offers the same percentage/Celsius isotherm unit list, but before switching to percentage it
 * makes sure the three isotherm values are strictly ordered and lie within 0..100. transformValue
 * caches the unit and the upper, middle and lower values from camera reports. If percentage is
 * chosen while the cached values break that rule, setSearchValues walks them toward 50/40/30 in
 * rounds 200 ms apart so new reports can refresh the cache. Once it finishes, the unit is set, and
 * 200 ms later resend sends the cached values again. setValueByKey wraps each set as an
 * Observable, and one Handler schedules both the rounds and the resend.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import dji.common.camera.SettingsDefinitions;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscriber;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.functions.Func1;
import dji.thirdparty.rx.schedulers.Schedulers;
import dji.ux.R;
import dji.ux.base.ListWidget;
import dji.ux.model.ListItem;

public class ThermalIsothermUnitsListWidgetForXT2 extends ListWidget {

    private static final String TAG = "ThermalIsothermUnitsListWidgetForXT2";

    protected DJIKey lowerKey;
    protected DJIKey unitKey;
    protected DJIKey middleKey;
    protected DJIKey upperKey;

    /**
     * Last values reported by the camera. They are read by the percentage guard, by the search
     * filter to decide what to send and when to stop, and by resend.
     */
    protected int lowerValue;
    protected int middleValue;
    protected int upperValue;

    private int[] unitRange;
    private SettingsDefinitions.ThermalIsothermUnit unitValue;

    /**
     * Created with the thread that builds the view, so retry rounds and the resend run on that
     * thread's looper.
     */
    private Handler mHandler = new Handler();

    public ThermalIsothermUnitsListWidgetForXT2(Context context) {
        this(context, null);
    }

    public ThermalIsothermUnitsListWidgetForXT2(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalIsothermUnitsListWidgetForXT2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Sends upper, middle and lower as three independent subscriptions; each result is only logged
     * and nothing waits for them.
     */
    private void resend() {
        this.setValueByKey(upperKey, upperValue).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                DJILog.e(TAG, "resend upper key " + success, new Object[0]);
            }
        });
        this.setValueByKey(middleKey, middleValue).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                DJILog.e(TAG, "resend middle key " + success, new Object[0]);
            }
        });
        this.setValueByKey(lowerKey, lowerValue).subscribe(new Action1<Boolean>() {
            @Override
            public void call(Boolean success) {
                DJILog.e(TAG, "resend lower key " + success, new Object[0]);
            }
        });
    }

    // Moves the isotherm values towards the targets step by step, only sending a value while it keeps
    // upper > middle > lower, and retries every 200 ms up to 10 times.
    private void setSearchValues(final int count, final int upper, final int middle, final int lower, final SetCallback setCallback) {

        // Cancels any pending round, and any pending resend, so only one search chain is active at
        // a time.
        mHandler.removeCallbacksAndMessages(null);

        // At most ten rounds (count 0 to 9) run. Reaching the limit reports success just like
        // reaching the targets, so the caller then sets the unit either way.
        if (count >= 10 || (upper == upperValue && middle == middleValue && lower == lowerValue)) {

            if (null != setCallback) {
                setCallback.onSuccess();
            }
            return;
        }

        // Checks each target against the cached values, not the other targets. For example, with
        // cached 20/10/5 and targets 50/40/30, round one sends only upper (50 > 10); middle fails
        // 40 < 20 and lower fails 30 < 10. After upper reports 50, middle is sent. After middle
        // reports 40, lower is sent, and the next round finds all three equal and finishes.
        Func1<DJIKey, Boolean> filter = new Func1<DJIKey, Boolean>() {
            @Override
            public Boolean call(DJIKey key) {
                boolean ret = false;
                int value = -1;
                if (key == upperKey) {
                    value = upper;
                    ret = value > middleValue && value != upperValue;
                } else if (key == middleKey) {
                    value = middle;
                    ret =  value > lowerValue && value < upperValue && value != middleValue;
                } else if (key == lowerKey){
                    value = lower;
                    ret = value < middleValue && value != lowerValue;
                }

                return ret;
            }
        };

        // Sends every key that passes the filter, on the io scheduler. If none passes, nothing is
        // emitted, no next round is posted and setCallback is not called.
        Observable.from(new DJIKey[] {upperKey, middleKey, lowerKey})
                .filter(filter)
                .subscribeOn(Schedulers.io())
                .flatMap(new Func1<DJIKey, Observable<?>>() {
                    @Override
                    public Observable<?> call(DJIKey key) {
                        int value;
                        if (key == upperKey) {
                            value = upper;
                        } else if (key == middleKey) {
                            value = middle;
                        } else {
                            value = lower;
                        }
                        return setValueByKey(key, value);
                    }
                }).subscribe(new Action1<Object>() {
                    @Override
                    public void call(Object result) {
                        // Each result posts a next round. When several keys were sent, the
                        // removeCallbacksAndMessages at the start of the first round to run
                        // cancels the others still pending. The delay gives camera reports time to
                        // update the cached values.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                setSearchValues(count + 1, upper, middle, lower, setCallback);
                            }
                        }, 200);
                    }
                });
    }

    @Override
    public void initKey() {
        DJILog.d(TAG, "xt2", new Object[0]);

        unitKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_UNIT, keyIndex);
        upperKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, keyIndex);
        middleKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_MIDDLE_VALUE, keyIndex);
        lowerKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, keyIndex);

        addDependentKey(unitKey);
        addDependentKey(upperKey);
        addDependentKey(middleKey);
        addDependentKey(lowerKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        itemNameArray = getResources().getStringArray(R.array.thermal_camera_isotherm_units_name_array);
        unitRange = getResources().getIntArray(R.array.thermal_camera_isotherm_units_value_array);

        initAdapter(unitRange);
    }

    /**
     * Emits true on success. onErrorReturn turns a set failure into false, so callers never see an
     * error. With no KeyManager, the result is a false item too, as for a failed set.
     */
    protected Observable<Boolean> setValueByKey(final DJIKey key, final Object value) {
        if (KeyManager.getInstance() == null) {
            DJILog.e(TAG, key.toString() + " KeyManager is null.", new Object[] {});
            return Observable.just(false);
        }

        // The Observable is cold: nothing is sent until it is subscribed, and it is subscribed on
        // the computation scheduler.
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                KeyManager.getInstance().setValue(key, value, new SetCallback() {
                    @Override
                    public void onSuccess() {
                        DJILog.e(TAG, key.toString() + " successed", new Object[0]);
                        subscriber.onStart();
                        subscriber.onNext(Boolean.TRUE);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        subscriber.onError(new Throwable(djiError.getDescription()));
                    }
                });
            }
        }).subscribeOn(Schedulers.computation()).onErrorReturn(new Func1<Throwable, Boolean>() {
                    @Override
                    public Boolean call(Throwable throwable) {
                        DJILog.e(TAG, key.toString() + " " + throwable.getMessage(), new Object[0]);
                        return Boolean.FALSE;
                    }
                });
    }

    @Override
    public void transformValue(Object obj, DJIKey key) {

        DJILog.e(TAG, "key " + key.toString() + " value " + obj, new Object[0]);

        // The three isotherm values arrive as Integer, while the unit arrives as its enum.
        if (null != obj) {

            if (key.equals(unitKey)) {
                unitValue = (SettingsDefinitions.ThermalIsothermUnit) obj;
                DJILog.d(TAG, "unit " + unitValue, new Object[0]);
            } else if (key.equals(upperKey)) {
                upperValue = (Integer) obj;
            } else if (key.equals(middleKey)) {
                middleValue = (Integer) obj;
            } else if (key.equals(lowerKey)) {
                lowerValue = (Integer) obj;
            }
        }
    }

    @Override
    public void updateSelectedItem(ListItem item, View view) {
        final KeyManager keyManager = KeyManager.getInstance();
        if (null == keyManager) {
            return;
        }

        int selected = adapter.getItemIndex(item);
        SettingsDefinitions.ThermalIsothermUnit unit;
        // Any position other than 0 is treated as Celsius.
        if (0 == selected) {
            unit = SettingsDefinitions.ThermalIsothermUnit.PERCENTAGE;
        } else {
            unit = SettingsDefinitions.ThermalIsothermUnit.CELSIUS;
        }

        final SettingsDefinitions.ThermalIsothermUnit unitToSet = unit;

        // Percentage needs ordered values within 0..100; otherwise reset them before switching the unit
        if (unit == SettingsDefinitions.ThermalIsothermUnit.CELSIUS || (upperValue > middleValue && middleValue > lowerValue && upperValue <= 100 && lowerValue >= 0)) {

            DJILog.d(TAG, "set value " + unit, new Object[0]);

            keyManager.setValue(unitKey, unit, new SetCallback() {
                @Override
                public void onSuccess() {
                    DJILog.d(TAG, "set unit successful", new Object[0]);
                }

                @Override
                public void onFailure(DJIError djiError) {
                    DJILog.e(TAG, "set unit failed " + djiError.getDescription(), new Object[0]);
                }
            });

            return;
        }

        // The targets 50/40/30 meet the percentage rule, and the unit is set only after the search
        // calls onSuccess.
        setSearchValues(0, 50, 40, 30, new SetCallback() {
            @Override
            public void onSuccess() {

                keyManager.setValue(unitKey, unitToSet, new SetCallback() {
                    @Override
                    public void onSuccess() {
                        DJILog.d(TAG, "set unit successful", new Object[0]);
                        // After the unit switch, the cached values are sent once more, 200 ms
                        // later.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                resend();
                            }
                        }, 200);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        DJILog.e(TAG, "set unit failed " + djiError.getDescription(), new Object[0]);
                    }
                });
            }

            @Override
            public void onFailure(DJIError djiError) {
            }
        });
    }

    @Override
    public void updateTitle(TextView textView) {

        super.updateTitle(textView);

        if (null != textView) {
            textView.setText(R.string.thermal_camera_isotherm_unit);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {

        super.updateWidget(key);

        if (key.equals(unitKey)) {
            // The unit's numeric value is used as the list position, so the array order must
            // follow those values.
            adapter.setSelectedPosition(unitValue.value());

        }
    }
}
