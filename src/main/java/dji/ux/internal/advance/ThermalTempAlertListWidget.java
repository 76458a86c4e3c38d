/*
 * Shows a three-row temperature alert panel with an on/off switch, an editable threshold and a
 * tips row, all kept in UXSDKSharedPreferences rather than read from a camera key. The threshold
 * is stored in Celsius: it is converted to the user's unit (tempUnit) for display and back to
 * Celsius when entered. tempUnit is read in initView and read again whenever a
 * TemperatureUnitChangedEvent arrives. Toggling the switch or confirming a threshold with the
 * keyboard's Done action saves the setting and posts a TempAlertEvent carrying the enabled flag
 * and the Celsius threshold. updateWidget rebuilds all three rows from the stored preferences, so
 * it is called after each change.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.keysdk.DJIKey;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.ux.R;
import dji.ux.base.BaseListWidget;
import dji.ux.model.ListItem;
import dji.ux.expandable.ExpandableListAdapter;
import dji.ux.internal.Events;
import dji.ux.internal.SwitchButton;
import dji.ux.utils.DJIUnitUtil;
import dji.ux.utils.UXSDKSharedPreferences;

/**
 * 热成像面板高温告警面板
 */
public class ThermalTempAlertListWidget extends BaseListWidget {
    //region Fields
    private static final String TAG = "ThermalTempAlertListWidget";
    /**
     * These row indexes must match the order of SETTING_ITEM_PROPERTY, since adapter rows are
     * added in that order.
     */
    private static final int INDEX_ENABLE = 0;
    private static final int INDEX_THRESHOLD = 1;
    private static final int INDEX_TIPS = 2;
    /**
     * Upper limit for an entered threshold in the displayed unit, applied before conversion to
     * Celsius.
     */
    private static final int MAX_TEMP = 1000;
    private static final ListItem.ItemProperty[] SETTING_ITEM_PROPERTY = {
            new ListItem.ItemProperty(R.string.thermal_camera_temp_alert, ListItem.ItemType.SWITCH_BUTTON_TYPE),
            new ListItem.ItemProperty(R.string.thermal_camera_temp_threshold, ListItem.ItemType.SINGLE_EDIT_TEXT_TYPE),
            new ListItem.ItemProperty(R.string.thermal_Camera_temp_alert_tips, ListItem.ItemType.TIPS_TYPE)
    };
    /**
     * Read from preferences; it selects the conversion in celsiusToOther and otherToCelsius and
     * the label from getUnitStr.
     */
    protected int tempUnit//当前温度单位
            ;
    private ListItem.ItemProperty[] propertyOfSettingItems;
    /**
     * Kept so onDetachedFromWindow can stop the unit-change listener.
     */
    private Subscription subscription;
    //endregion

    //region 生命周期相关方法
    public ThermalTempAlertListWidget(Context context) {
        this(context, null);
    }

    public ThermalTempAlertListWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalTempAlertListWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        // 监听器在initView()中使用
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        // On a unit change the unit is read again and all rows are redrawn, so the threshold is
        // shown in the new unit.
        subscription = UXSDKEventBus.getInstance().register(Events.TemperatureUnitChangedEvent.class).subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Events.TemperatureUnitChangedEvent>() {
            @Override
            public void call(Events.TemperatureUnitChangedEvent temperatureUnitChangedEvent) {
                tempUnit = UXSDKSharedPreferences.getTemperatureUnit(getContext());
                //更新UI
                updateWidget(null);
            }
        });
        tempUnit = UXSDKSharedPreferences.getTemperatureUnit(context);
        // This must be set before initAdapter, which builds one row per entry of this array.
        propertyOfSettingItems = SETTING_ITEM_PROPERTY;
        initAdapter();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unsubscribes only if a subscription exists and is still active, before the base class
        // detaches.
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        super.onDetachedFromWindow();
    }
    //endregion

    //region 内部方法
    @Override
    public void transformValue(Object val, DJIKey key) {
        // 无相机Key
    }

    // 温度单位：0 为华氏度，2 为开尔文，其余为摄氏度
    private int celsiusToOther(float celsius) {
        // The int cast drops any fraction, so a stored 36.6 shows as 36 when tempUnit selects
        // Celsius.
        if (tempUnit == 0) {
            return (int) DJIUnitUtil.celsiusToFahrenheit(celsius);
        } else if (tempUnit == 2) {
            return (int) DJIUnitUtil.celsiusToKelvin(celsius);
        }
        return (int) celsius;
    }

    private float otherToCelsius(int other) {
        if (tempUnit == 0) {
            return DJIUnitUtil.fahrenheitToCelsius(other);
        } else if (tempUnit == 2) {
            return DJIUnitUtil.kelvinToCelsius(other);
        }
        return other;
    }

    @Override
    public void updateSelectedItem(ListItem listItem, View view) {
        // Positions follow the INDEX_ constants because the rows were added in
        // SETTING_ITEM_PROPERTY order.
        final int position = adapter.getPosition(listItem);
        if (position == INDEX_ENABLE) {
            //开关
            if (view instanceof SwitchButton) {
                //更新设置状态
                UXSDKSharedPreferences.enableTempAlert(getContext(), ((SwitchButton) view).isChecked());
                //发通知
                Events.TempAlertEvent event = new Events.TempAlertEvent(UXSDKSharedPreferences.isOpenTempAlert(getContext()), UXSDKSharedPreferences.getTempAlertThreshold(getContext()));
                UXSDKEventBus.getInstance().post(event);
                // Redraws so the threshold and tips rows are shown or hidden to match the new
                // switch state.
                updateWidget(null);
            }
        } else if (position == INDEX_THRESHOLD) {
            //更新设置项字体颜色
            if (view instanceof EditText) {
                ((EditText) view).setTextColor(Color.WHITE);
            }
        }
    }

    protected void initAdapter() {
        adapter = new ExpandableListAdapter(this);
        adapter.setListener(this);
        if (propertyOfSettingItems != null && propertyOfSettingItems.length > 0) {
            for (int i = 0; i < propertyOfSettingItems.length; i++) {
                ListItem listItem = new ListItem();
                listItem.setTitle(getResources().getString(propertyOfSettingItems[i].titleId));
                listItem.type = propertyOfSettingItems[i].type;
                // Rows of any type other than parent or switch are marked disabled; here that
                // means the threshold and tips rows.
                if (listItem.type != ListItem.ItemType.PARENT_TYPE && listItem.type != ListItem.ItemType.SWITCH_BUTTON_TYPE) {
                    listItem.setEnabled(false);
                }
                adapter.addItem(listItem);
            }
            contentList.setAdapter(adapter);
            adapter.notifyDataSetChanged();
            //更新UI
            post(new Runnable() {
                @Override
                public void run() {
                    onUpdateDefaultSetting();
                }
            });
        }
    }

    protected void onUpdateDefaultSetting() {
        //设置温度单位
        ListItem listItem = adapter.getItem(INDEX_THRESHOLD);
        // The threshold row shows its unit label next to the value.
        listItem.setUnit(getUnitStr());

        //设置输入类型
        listItem.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);

        //更新内容
        updateWidget(null);
    }

    protected String getUnitStr() {
        if (tempUnit == 0) {
            return "°F";
        } else if (tempUnit == 2) {
            return "K";
        } else {
            return "℃";
        }
    }

    /**
     * 处理键盘Enter事件
     *
     * @param v        被点击的View
     * @param position 被点击的位置
     * @param actionId 动作ID
     * @param event    键盘事件
     */
    @Override
    public boolean handleKeyboardAction(View v, int position, int actionId, KeyEvent event) {
        // Only the Done action on an EditText is handled; anything else returns false so other
        // handlers can act on it.
        if (v instanceof EditText) {
            EditText editText = (EditText) v;
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                int value;
                try {
                    // Text that isn't a number, such as an empty field, falls into the catch and
                    // becomes MAX_TEMP. A decimal such as "25.5" is truncated toward zero.
                    value = (int) Float.parseFloat(editText.getText().toString());

                    // Only the upper bound is checked, so negative values pass through. For
                    // example, 1500 typed in Kelvin resets the field to 1000 and stores
                    // otherToCelsius(1000).
                    if (value > MAX_TEMP) {
                        //大于最大值，直接取最大值
                        editText.setText(String.valueOf(MAX_TEMP));
                        value = MAX_TEMP;
                    }
                } catch (Exception e) {
                    //异常时，直接赋值最大值
                    editText.setText(String.valueOf(MAX_TEMP));
                    value = MAX_TEMP;
                }

                //更新设置状态
                float celsiusValue = otherToCelsius(value);
                UXSDKSharedPreferences.setTempAlertThreshold(getContext(), celsiusValue);
                //发通知
                Events.TempAlertEvent e = new Events.TempAlertEvent(UXSDKSharedPreferences.isOpenTempAlert(getContext()), celsiusValue);
                UXSDKEventBus.getInstance().post(e);

                //收起键盘
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                // Hides the soft keyboard once the value has been saved.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                // Returning true marks the Done action as consumed.
                return true;
            }
        }
        return false;
    }

    @Override
    public void updateTitle(TextView titleTv) {
        super.updateTitle(titleTv);

        if (titleTv != null) {
            titleTv.setText(R.string.thermal_camera_temp_alert);
        }
    }

    @Override
    public void updateWidget(DJIKey key) {
        super.updateWidget(key);

        // The rows are fetched by their fixed positions, so this needs the three rows that
        // initAdapter adds.
        ListItem switchItem = adapter.getItem(INDEX_ENABLE);
        ListItem thresholdItem = adapter.getItem(INDEX_THRESHOLD);
        ListItem tipsItem = adapter.getItem(INDEX_TIPS);

        //设置开关状态
        if (UXSDKSharedPreferences.isOpenTempAlert(getContext())) {
            switchItem.state = 1;
            thresholdItem.setContentVisible(true);
            tipsItem.setContentVisible(true);
        } else {
            switchItem.state = 0;
            thresholdItem.setContentVisible(false);
            tipsItem.setContentVisible(false);
        }
        //设置告警阀值
        thresholdItem.setContent(String.valueOf(celsiusToOther(UXSDKSharedPreferences.getTempAlertThreshold(getContext()))));
        thresholdItem.setUnit(getUnitStr());

        // Needed because the rows are changed in place and the list must redraw to show the new
        // state, content and unit.
        adapter.notifyDataSetChanged();
    }
    //endregion
}
