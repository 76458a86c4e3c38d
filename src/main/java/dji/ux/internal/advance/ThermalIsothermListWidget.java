/*
 * Drives the thermal camera's isotherm settings list: an enable switch, a unit row that opens a
 * child list, "people", "fire" and custom presets, and upper, middle and lower seek bars. Camera
 * values reach the widget through transformValue, which caches them, and updateWidget, which
 * redraws the rows from that cache. User actions in updateSelectedItem and the seek bar callbacks
 * write back through KeyManager. Seek bar progress is kept relative to the band below it, so each
 * band's range always depends on its neighbours. The displayed temperature unit comes from shared
 * preferences and is reloaded on an event bus notice. Presets are applied step by step, with
 * retries posted on a Handler.
 */
package dji.ux.internal.advance;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.common.camera.SettingsDefinitions.CameraType;
import dji.common.camera.SettingsDefinitions.ThermalGainMode;
import dji.common.camera.SettingsDefinitions.ThermalIsothermUnit;
import dji.common.error.DJIError;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.SetCallback;
import dji.log.DJILog;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.Subscriber;
import dji.thirdparty.rx.Subscription;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.functions.Func1;
import dji.thirdparty.rx.schedulers.Schedulers;
import dji.ux.R;
import dji.ux.model.ListItem;
import dji.ux.model.ListItem.ItemProperty;
import dji.ux.model.ListItem.ItemType;
import dji.ux.base.BaseListWidget;
import dji.ux.expandable.ExpandableAdapter;
import dji.ux.internal.Events;
import dji.ux.internal.SeekBar;
import dji.ux.internal.SwitchButton;
import dji.ux.utils.DJIUnitUtil;
import dji.ux.utils.UXSDKSharedPreferences;

/**
 * Rows are created once in initAdapter and addressed only by the INDEX_ constants below. Every
 * refresh mutates those ListItem objects and then notifies the adapter.
 */
public class ThermalIsothermListWidget extends BaseListWidget implements ExpandableAdapter.OnItemSelectedListener {

    private static final String TAG = ThermalIsothermListWidget.class.getSimpleName();

    /**
     * Each index must equal the row's position in SETTING_ITEM_PROPERTY, because initAdapter adds
     * rows in array order and adapter.getItem looks them up by these numbers.
     */
    private static final int INDEX_ENABLE_ISOTHERM = 0;
    private static final int INDEX_UNIT = 1;
    private static final int INDEX_SEARCH_PEOPLE = 2;
    private static final int INDEX_SEARCH_FIRE = 3;
    private static final int INDEX_SEARCH_CUSTOM = 4;

    private static final int INDEX_UPPER = 5;
    private static final int INDEX_MIDDLE = 6;
    private static final int INDEX_LOWER = 7;

    /**
     * The array order fixes the row order. Rows of the PARENT, TEXT and SWITCH_BUTTON types become
     * clickable, while the three SEEK_BAR rows react through the seek bar callbacks instead.
     */
    private static final ItemProperty[] SETTING_ITEM_PROPERTY = {
            new ItemProperty(R.string.thermal_camera_isotherm,
                    ItemType.SWITCH_BUTTON_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_unit,
                    ItemType.PARENT_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_search_people,
                    ItemType.TEXT_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_search_fire,
                    ItemType.TEXT_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_search_custom,
                    ItemType.TEXT_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_upper,
                    ItemType.SEEK_BAR_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_middle,
                    ItemType.SEEK_BAR_TYPE),
            new ItemProperty(R.string.thermal_camera_isotherm_lower,
                    ItemType.SEEK_BAR_TYPE)
    };

    /**
     * Preset thresholds are in Celsius. isSearchPeople and isSearchFire compare them with the
     * cached values only when the isotherm unit is CELSIUS.
     */
    private static final int SEARCH_PEOPLE_UP = 41;
    private static final int SEARCH_PEOPLE_MID = 32;
    private static final int SEARCH_PEOPLE_LOW = 27;

    private static final int SEARCH_FIRE_UP = 538;
    private static final int SEARCH_FIRE_MID = 149;
    private static final int SEARCH_FIRE_LOW = 66;

    /**
     * These are static and shared by every instance. initTempUnit rewrites them in the current
     * display unit, so the last widget to run it sets them for all.
     */
    private static int minTemp = -40;
    private static int maxTemp = 1000;

    private static final int MIN_PERCENT = 0;
    private static final int MAX_PERCENT = 100;

    /**
     * Bounds of the isotherm values in Celsius mode. updateRange uses them as minValue and
     * maxValue, and the lower bar's progress is measured from MIN_CELSIUS.
     */
    private static final int MIN_CELSIUS = -40;
    private static final int MAX_CELSIUS = 1000;

    protected DJIKey enableKey;
    protected DJIKey unitKey;
    protected DJIKey upperKey;
    protected DJIKey middleKey;
    protected DJIKey lowerKey;
    protected DJIKey cameraKey;
    protected DJIKey gainModeKey;

    /**
     * Display unit read from shared preferences: 0 is Fahrenheit, 1 is Celsius and 2 is Kelvin.
     * getUnitStr and celsiusToOther treat any other value as Celsius.
     */
    protected int tempUnit;

    /**
     * Cached camera values set in transformValue. upper, middle and lower are in Celsius or in
     * percent, as unitValue says, and they are never converted to the display unit.
     */
    protected Boolean enableValue = false;
    protected ThermalIsothermUnit unitValue;
    protected int upperValue;
    protected int middleValue;
    protected int lowerValue;
    protected ThermalGainMode gainMode;

    private ItemProperty[] propertyOfSettingItems;
    /**
     * After initTempUnit these hold the display-unit bounds. updateRange then overwrites them with
     * 0..100 or -40..1000, and those are the bases the lower bar and the write-back code rely on.
     */
    private int minValue = minTemp;
    private int maxValue = maxTemp;
    /**
     * Created in initView on the thread that builds the view. Retries posted from the Rx callback
     * threads therefore run there too. It is cleared on detach and when the custom preset is
     * chosen.
     */
    private Handler mHandler;

    private Subscription subscription;

    public ThermalIsothermListWidget(final Context context) {
        this(context, null);
    }

    private enum SearchType {CUSTOM, PEOPLE, FIRE}

    /**
     * Remembers the preset the user picked, so updateWidget keeps that row selected while
     * setSearchValues is still converging and the cached values do not yet match the preset
     * exactly.
     */
    private SearchType searchType = SearchType.CUSTOM;

    public ThermalIsothermListWidget(final Context context, final AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalIsothermListWidget(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Builds one key per isotherm setting for the thermal camera index. Only the enable, unit,
     * three value and gain mode keys are registered as dependents. The camera type is read on
     * demand in updateSelectedItem.
     */
    @Override
    public void initKey() {
        useThermalKeyIndex();
        enableKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_ENABLED, keyIndex);
        unitKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_UNIT, keyIndex);
        upperKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_UPPER_VALUE, keyIndex);
        middleKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_MIDDLE_VALUE, keyIndex);
        lowerKey = CameraKey.create(CameraKey.THERMAL_ISOTHERM_LOWER_VALUE, keyIndex);
        cameraKey = CameraKey.create(CameraKey.CAMERA_TYPE, keyIndex);
        gainModeKey = CameraKey.create(CameraKey.THERMAL_GAIN_MODE, keyIndex);
        addDependentKey(enableKey);
        addDependentKey(unitKey);
        addDependentKey(upperKey);
        addDependentKey(middleKey);
        addDependentKey(lowerKey);
        addDependentKey(gainModeKey);
    }

    @Override
    public void initView(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super.initView(context, attrs, defStyleAttr);
        mHandler = new Handler();
        propertyOfSettingItems = SETTING_ITEM_PROPERTY;
        initTempUnit();
        initAdapter();
        // On a temperature unit change, the bounds are reloaded, then the bars and titles are
        // recomputed, then the preset titles are rebuilt. After that the whole list is refreshed,
        // because all three bar rows and both preset rows change.
        subscription = UXSDKEventBus.getInstance()
                .register(Events.TemperatureUnitChangedEvent.class)
                .subscribeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<Events.TemperatureUnitChangedEvent>() {
                    @Override
                    public void call(Events.TemperatureUnitChangedEvent temperatureUnitChangedEvent) {
                        initTempUnit();
                        updateRange();
                        onTempUnitChanged();
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Drops the event bus subscription and any pending preset retry, so no posted setSearchValues
     * call runs after the view is gone.
     */
    @Override
    protected void onDetachedFromWindow() {
        if (subscription != null && !subscription.isUnsubscribed()) {
            subscription.unsubscribe();
        }
        mHandler.removeCallbacksAndMessages(null);
        super.onDetachedFromWindow();
    }

    /**
     * For Kelvin, the int cast truncates the converted bound, so -40 °C, which is 233.15 K, is
     * stored as 233. A tempUnit outside 0..2 leaves the previous static bounds in place.
     */
    private void initTempUnit() {
        tempUnit = UXSDKSharedPreferences.getTemperatureUnit(context);
        if (tempUnit == 1) {
            minTemp = MIN_CELSIUS;
            maxTemp = MAX_CELSIUS;
        } else if (tempUnit == 0) {
            minTemp = (int) DJIUnitUtil.celsiusToFahrenheit(MIN_CELSIUS);
            maxTemp = (int) DJIUnitUtil.celsiusToFahrenheit(MAX_CELSIUS);
        } else if (tempUnit == 2) {
            minTemp = (int) DJIUnitUtil.celsiusToKelvin(MIN_CELSIUS);
            maxTemp = (int) DJIUnitUtil.celsiusToKelvin(MAX_CELSIUS);
        }
        minValue = minTemp;
        maxValue = maxTemp;
    }

    /**
     * Only the enable, unit and three value keys lead to updateRange. The gain mode key and any
     * other key return early, after the base update. A null key does nothing here.
     */
    @Override
    public void updateWidget(DJIKey djiKey) {
        super.updateWidget(djiKey);
        if (djiKey != null) {
            if (djiKey.equals(enableKey)) {
                updateItemEnable();
            } else if (djiKey.equals(unitKey)) {
                ListItem item = adapter.getItem(INDEX_UNIT);
                if (unitValue == ThermalIsothermUnit.CELSIUS) {
                    item.setValueText(getResources().getString(R.string.thermal_camera_isotherm_unit_temperature));
                } else if (unitValue == ThermalIsothermUnit.PERCENTAGE) {
                    item.setValueText(getResources().getString(R.string.thermal_camera_isotherm_unit_percentage));
                }
                adapter.notifyItemChanged(INDEX_UNIT);
            } else if (djiKey.equals(upperKey) || djiKey.equals(middleKey) || djiKey.equals(lowerKey)) {
                // A preset row is selected when the values match it exactly or when the user chose
                // it, unless the custom row is already selected. Otherwise, in CUSTOM mode, the
                // custom row is selected and the bars are shown.
                if ((isSearchPeople() || searchType == SearchType.PEOPLE)
                        && !adapter.getItem(INDEX_SEARCH_CUSTOM).isSelected()) {
                    setCustomRangeVisible(false);
                    adapter.selectItem(INDEX_SEARCH_PEOPLE);
                } else if ((isSearchFire() || searchType == SearchType.FIRE)
                        && !adapter.getItem(INDEX_SEARCH_CUSTOM).isSelected()) {
                    setCustomRangeVisible(false);
                    adapter.selectItem(INDEX_SEARCH_FIRE);
                } else if (searchType == SearchType.CUSTOM) {
                    adapter.selectItem(INDEX_SEARCH_CUSTOM);
                    setCustomRangeVisible(true);
                }
            } else {
                return;
            }
            updateRange();
        }
    }

    /**
     * Each preset title gets its three Celsius thresholds in the display unit, for example
     * "(41/32/27℃)" in Celsius. The unit suffix follows getUnitStr, so it reads "%" when the
     * isotherm unit is PERCENTAGE.
     */
    protected void onTempUnitChanged() {
        String bracket = "(" + celsiusToOther(SEARCH_PEOPLE_UP) + "/" + celsiusToOther(SEARCH_PEOPLE_MID) + "/"
                + celsiusToOther(SEARCH_PEOPLE_LOW) + getUnitStr() + ")";
        ListItem item = adapter.getItem(INDEX_SEARCH_PEOPLE);
        item.setTitle(getTitle(INDEX_SEARCH_PEOPLE) + " " + bracket);
        adapter.notifyItemChanged(INDEX_SEARCH_PEOPLE);

        bracket = "(" + celsiusToOther(SEARCH_FIRE_UP) + "/" + celsiusToOther(SEARCH_FIRE_MID) + "/"
                + celsiusToOther(SEARCH_FIRE_LOW) + getUnitStr() + ")";
        item = adapter.getItem(INDEX_SEARCH_FIRE);
        item.setTitle(getTitle(INDEX_SEARCH_FIRE) + " " + bracket);
        adapter.notifyItemChanged(INDEX_SEARCH_FIRE);
    }

    protected String getTitle(int index) {
        return getResources().getString(propertyOfSettingItems[index].titleRes);
    }

    /**
     * Percentage mode always returns "%". Otherwise the suffix follows tempUnit, and any value
     * other than 0 or 2 gives the Celsius sign.
     */
    protected String getUnitStr() {
        String unit;
        if (unitValue == ThermalIsothermUnit.PERCENTAGE) {
            unit = "%";
        } else {
            if (tempUnit == 0) {
                unit = "°F";
            } else if (tempUnit == 2) {
                unit = "K";
            } else {
                unit = "\u2103";
            }
        }
        return unit;
    }


    /**
     * Runs once from initAdapter, before the list is attached. It labels all three bars with the
     * same display-unit range taken from initTempUnit, then adds the preset titles.
     */
    protected void onUpdateDefaultSetting() {
        String bracket;

        bracket = "(" + minValue + "~" + maxValue + getUnitStr() + ")";
        ListItem item = adapter.getItem(INDEX_UPPER);
        item.setTitle(getTitle(INDEX_UPPER) + " " + bracket);
        adapter.notifyItemChanged(INDEX_UPPER);

        item = adapter.getItem(INDEX_MIDDLE);
        item.setTitle(getTitle(INDEX_MIDDLE) + " " + bracket);
        adapter.notifyItemChanged(INDEX_MIDDLE);

        item = adapter.getItem(INDEX_LOWER);
        item.setTitle(getTitle(INDEX_LOWER) + " " + bracket);
        adapter.notifyItemChanged(INDEX_LOWER);

        onTempUnitChanged();
    }

    /**
     * Every row except the enable switch is shown or hidden with the enable flag. The switch gets
     * state 1 or 0 so that it mirrors the camera.
     */
    protected void updateItemEnable() {
        ListItem item = adapter.getItem(INDEX_UNIT);
        item.setVisible(enableValue);
        item = adapter.getItem(INDEX_UPPER);
        item.setVisible(enableValue);
        item = adapter.getItem(INDEX_MIDDLE);
        item.setVisible(enableValue);
        item = adapter.getItem(INDEX_LOWER);
        item.setVisible(enableValue);

        item = adapter.getItem(INDEX_ENABLE_ISOTHERM);
        item.switchState = enableValue ? 1 : 0;

        item = adapter.getItem(INDEX_SEARCH_PEOPLE);
        item.setVisible(enableValue);

        item = adapter.getItem(INDEX_SEARCH_FIRE);
        item.setVisible(enableValue);

        item = adapter.getItem(INDEX_SEARCH_CUSTOM);
        item.setVisible(enableValue);

        adapter.notifyDataSetChanged();
    }

    /**
     * Progress is stored as an offset from the band below. In Celsius with upper 41, middle 32 and
     * lower 27: the upper bar has max 1000-32=968 and progress 9, the middle bar has max 41-27=14
     * and progress 5, and the lower bar has max 32-(-40)=72 and progress 67.
     */
    protected void updateRange() {
        int seekBarMax = MAX_PERCENT;
        int seekBarMid = upperValue;
        int seekBarMin = middleValue;
        int seekBarLower = lowerValue;
        int seekBarLowest = MIN_PERCENT;
        minValue = MIN_PERCENT;
        maxValue = MAX_PERCENT;

        // Titles show the range in the user's temperature unit; progress stays in Celsius
        if (unitValue == ThermalIsothermUnit.CELSIUS) {
            minValue = MIN_CELSIUS;
            maxValue = MAX_CELSIUS;
            seekBarLowest = celsiusToOther(MIN_CELSIUS);
            seekBarMax = celsiusToOther(maxValue);
            seekBarMid = celsiusToOther(upperValue);
            seekBarMin = celsiusToOther(middleValue);
            seekBarLower = celsiusToOther(lowerValue);
        }

        ListItem item = adapter.getItem(INDEX_UPPER);
        String title = getTitle(INDEX_UPPER);
        item.setTitle(title + " (" + seekBarMin + "~" + seekBarMax + getUnitStr() + ")");
        // The upper bar can only go from the current middle value up to maxValue, so dragging it
        // can never set upper below middle.
        item.setMax(maxValue - middleValue);
        item.setProgress(upperValue - middleValue);
        adapter.notifyItemChanged(INDEX_UPPER);

        item = adapter.getItem(INDEX_MIDDLE);
        item.setTitle(getTitle(INDEX_MIDDLE) + " (" + seekBarLower + "~" + seekBarMid + getUnitStr() + ")");
        item.setMax(upperValue - lowerValue);
        item.setProgress(middleValue - lowerValue);
        adapter.notifyItemChanged(INDEX_MIDDLE);

        item = adapter.getItem(INDEX_LOWER);
        item.setTitle(getTitle(INDEX_LOWER) + " (" + seekBarLowest + "~" + seekBarMin + getUnitStr() + ")");
        // The lower bar is measured from minValue, which is 0 in percent mode and -40 in Celsius
        // mode. This base must match the one used when progress is turned back into a value on
        // write.
        item.setMax(middleValue - minValue);
        DJILog.d("max " + (middleValue - minValue), new Object[]{});
        item.setProgress(lowerValue - minValue);
        adapter.notifyItemChanged(INDEX_LOWER);
    }

    /**
     * Only caches values here; rows are redrawn later in updateWidget. Null values and null keys
     * are ignored. The int casts expect the value keys to deliver boxed integers.
     */
    @Override
    public void transformValue(Object valueOf, DJIKey key) {
        if (valueOf != null && key != null) {
            if (key.equals(enableKey)) {
                enableValue = (Boolean) valueOf;
            } else if (key.equals(unitKey)) {
                unitValue = (ThermalIsothermUnit) valueOf;
                // Presets exist only in Celsius, so switching the camera to percentage returns the
                // choice to custom.
                if (unitValue == ThermalIsothermUnit.PERCENTAGE) {
                    searchType = SearchType.CUSTOM;
                }
            } else if (key.equals(upperKey)) {
                upperValue = (int) valueOf;
            } else if (key.equals(middleKey)) {
                middleValue = (int) valueOf;
            } else if (key.equals(lowerKey)) {
                lowerValue = (int) valueOf;
            } else if (key.equals(gainModeKey)) {
                gainMode = (ThermalGainMode) valueOf;
            }
        }
    }


    /**
     * Dispatches by row index. The unit row opens a child list, the bar rows react to the seek bar
     * or the plus and minus buttons, the switch writes the enable flag, and the three preset rows
     * apply or release a preset.
     */
    @Override
    public void updateSelectedItem(ListItem item, View view) {
        int index = adapter.indexOf(item);
        if (index == INDEX_UNIT) {
            // Nothing opens unless KeyManager exists and the camera type is cached. An FC1705
            // camera gets the XT2 unit list, and every other type gets the generic one.
            if (KeyManager.getInstance() != null && KeyManager.getInstance().getValue(cameraKey) != null) {
                if ((CameraType) KeyManager.getInstance().getValue(cameraKey) == CameraType.DJICameraTypeFC1705) {
                    pushChild(new ThermalIsothermUnitsListWidgetForXT2(getContext()));
                } else {
                    pushChild(new ThermalIsothermUnitsListWidget(getContext()));
                }
            }
        } else if (index == INDEX_UPPER || index == INDEX_MIDDLE || index == INDEX_LOWER) {
            if (view instanceof SeekBar) {
                SeekBar bar = (SeekBar) view;
                updateSeekBarText(bar, bar.getProgress(), index);
            } else if (view instanceof ImageView) {
                ListItem child = adapter.getItem(index);
                if (view.getId() == R.id.imageview_plus) {
                    // Plus and minus step the progress by 1 but keep it within 0..max. The new
                    // absolute value is then the progress plus its base. For example, upper
                    // progress 9 with middle 32 becomes 10 and writes 42.
                    if (child.getProgress() + 1 <= child.getMax()) {
                        child.setProgress(child.getProgress() + 1);
                    }
                } else if (view.getId() == R.id.imageview_minus) {
                    if (child.getProgress() - 1 >= 0) {
                        child.setProgress(child.getProgress() - 1);
                    }
                }
                DJIKey key;
                int value;
                if (index == INDEX_UPPER) {
                    key = upperKey;
                    value = child.getProgress() + middleValue;
                } else if (index == INDEX_MIDDLE) {
                    key = middleKey;
                    value = child.getProgress() + lowerValue;
                } else {
                    key = lowerKey;
                    value = child.getProgress() + minValue;
                }
                setIsothermValueToCamera(key, value);
                adapter.notifyItemChanged(index);
            }
        } else if (index == INDEX_ENABLE_ISOTHERM) {
            if (view instanceof SwitchButton) {
                setIsothermEnableToCamera(((SwitchButton) view).isChecked());
            }
        } else if (index == INDEX_SEARCH_PEOPLE) {
            setSearchValues(0, SEARCH_PEOPLE_UP, SEARCH_PEOPLE_MID, SEARCH_PEOPLE_LOW);
            searchType = SearchType.PEOPLE;
            // Applying a preset starts setSearchValues at attempt 0. updateWidget(upperKey) then
            // marks the row now, using searchType even before the camera confirms any value. The
            // range bars are hidden while a preset is active.
            updateWidget(upperKey);
            adapter.selectItem(index);
            setCustomRangeVisible(false);
        } else if (index == INDEX_SEARCH_FIRE) {
            setSearchValues(0, SEARCH_FIRE_UP, SEARCH_FIRE_MID, SEARCH_FIRE_LOW);
            searchType = SearchType.FIRE;
            updateWidget(upperKey);
            adapter.selectItem(index);
            setCustomRangeVisible(false);
        } else if (index == INDEX_SEARCH_CUSTOM) {
            // Choosing custom cancels any pending preset retry, so a half-applied preset stops
            // where it is and the bars are shown for manual editing.
            mHandler.removeCallbacksAndMessages(null);
            adapter.selectItem(index);
            setCustomRangeVisible(true);
            searchType = SearchType.CUSTOM;
        }
    }

    private boolean isCustom() {
        return !isSearchFire() && !isSearchPeople();
    }

    /**
     * True only when the camera is in Celsius with AUTO gain and all three values equal the fire
     * thresholds. isSearchPeople applies the same test to the people thresholds.
     */
    private boolean isSearchFire() {
        return unitValue == ThermalIsothermUnit.CELSIUS &&
                gainMode == ThermalGainMode.AUTO &&
                lowerValue == SEARCH_FIRE_LOW &&
                middleValue == SEARCH_FIRE_MID &&
                upperValue == SEARCH_FIRE_UP;
    }

    private boolean isSearchPeople() {
        return unitValue == ThermalIsothermUnit.CELSIUS &&
                gainMode == ThermalGainMode.AUTO &&
                lowerValue == SEARCH_PEOPLE_LOW &&
                middleValue == SEARCH_PEOPLE_MID &&
                upperValue == SEARCH_PEOPLE_UP;
    }

    /**
     * Has no effect while the isotherm is disabled, so the bars stay hidden and updateItemEnable
     * alone controls them.
     */
    private void setCustomRangeVisible(boolean visible) {
        if (enableValue) {
            adapter.getItem(INDEX_LOWER).setVisible(visible);
            adapter.getItem(INDEX_MIDDLE).setVisible(visible);
            adapter.getItem(INDEX_UPPER).setVisible(visible);
            adapter.notifyDataSetChanged();
        }
    }

    // Applies one step per call (gain mode, then unit, then the three values) and
    // retries after a short delay until the camera matches or ten attempts are used up.
    private void setSearchValues(final int count, final int upper, final int middle, final int lower) {
        // Each call first drops pending retries, so only one chain of attempts is active. The
        // chain stops after 10 attempts, or once the cached values match the target with AUTO
        // gain, and it then refreshes the row selection.
        mHandler.removeCallbacksAndMessages(null);
        if (count >= 10 || (upper == upperValue && middle == middleValue
                && lower == lowerValue && gainMode == ThermalGainMode.AUTO)) {
            updateWidget(upperKey);
            return;
        }
        // A value is only written if it keeps the order with the cached neighbours. Going from
        // 41/32/27 to fire 538/149/66, the first pass writes only upper 538. Once that is cached,
        // middle 149 passes. Lower 66 passes only after middle exceeds it.
        Func1<DJIKey, Boolean> keyFilter = new Func1<DJIKey, Boolean>() {
            @Override
            public Boolean call(DJIKey key) {
                if (key == upperKey) {
                    return upper > middleValue && upper != upperValue;
                } else if (key == middleKey) {
                    return middle > lowerValue && middle < upperValue && middle != middleValue;
                } else if (key == lowerKey) {
                    return lower < middleValue && lower != lowerValue;
                } else {
                    return false;
                }
            }
        };
        Observable<?> setObservable = null;
        Action1 setAction = null;
        // Gain mode is fixed first, then the unit, then the values. Each attempt makes only one of
        // these changes, and the next attempt checks the cached state again.
        if (gainMode != ThermalGainMode.AUTO) {
            DJILog.e(TAG, "set gain mode to auto", new Object[]{});
            setObservable = setValueByKey(gainModeKey, ThermalGainMode.AUTO);
            setAction = new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    // Retries are posted on mHandler, so they run on the handler's thread whatever
                    // thread the set result arrives on. The 200 ms delay leaves time for camera
                    // updates to refresh the cached values.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSearchValues(count + 1, upper, middle, lower);
                        }
                    }, 200);
                }
            };
        } else if (unitValue != ThermalIsothermUnit.CELSIUS) {
            setObservable = setValueByKey(unitKey, ThermalIsothermUnit.CELSIUS).observeOn(AndroidSchedulers.mainThread());
            setAction = new Action1<Boolean>() {
                @Override
                public void call(Boolean aBoolean) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSearchValues(count + 1, upper, middle, lower);
                        }
                    }, 200);
                }
            };
        } else {
            // The three value writes run on the io scheduler, and each write that passes the
            // filter emits one result, each of which posts a retry. If no key passes the filter,
            // nothing is emitted and no retry is scheduled.
            setObservable = Observable.from(new DJIKey[] { upperKey, middleKey, lowerKey }).filter(keyFilter)
                    .subscribeOn(Schedulers.io()).flatMap(new Func1<DJIKey, Observable<?>>() {
                        @Override
                        public Observable<?> call(DJIKey djiKey) {
                            Object value;
                            value = djiKey == upperKey ? upper : djiKey == middleKey ? middle : lower;
                            return setValueByKey(djiKey, value);
                        }
                    });
            setAction = new Action1<Object>() {
                @Override
                public void call(Object object) {
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setSearchValues(count + 1, upper, middle, lower);
                        }
                    }, 200);
                }
            };
        }
        // The action runs on success and on failure alike, because setValueByKey turns errors into
        // false. A failed step is therefore retried until the attempt limit.
        setObservable.subscribe(setAction);
    }

    /**
     * Wraps a KeyManager write in an Observable that emits true on success. On failure, onError is
     * replaced by a single false through onErrorReturn, so subscribers never see an error.
     */
    protected Observable<Boolean> setValueByKey(final DJIKey key, final Object value) {
        // Without a KeyManager the result is a false item, as for a failed set.
        if (KeyManager.getInstance() == null) {
            DJILog.e(TAG, key.toString() + " KeyManager is null.", new Object[] {});
            return Observable.just(false);
        }
        return Observable.create(new Observable.OnSubscribe<Boolean>() {
            @Override
            public void call(final Subscriber<? super Boolean> subscriber) {
                KeyManager.getInstance().setValue(key, value, new SetCallback() {
                    @Override
                    public void onSuccess() {
                        DJILog.e(TAG, key.toString() + " successed", new Object[] {});
                        subscriber.onStart();
                        subscriber.onNext(true);
                        subscriber.onCompleted();
                    }

                    @Override
                    public void onFailure(final DJIError error) {
                        subscriber.onError(new Throwable(error.getDescription()));
                    }
                });
            }
        }).subscribeOn(Schedulers.computation()).onErrorReturn(new Func1<Throwable, Boolean>() {
            @Override
            public Boolean call(Throwable throwable) {
                DJILog.e(TAG, key.toString() + " " + throwable.getMessage(), new Object[] {});
                return false;
            }
        });
    }

    /**
     * Shows the absolute value of the dragged bar in the display unit: the progress plus the value
     * of the band below, then converted. For example, middle progress 5 with lower 27 gives 32 °C,
     * shown as 89 in Fahrenheit after truncation.
     */
    private void updateSeekBarText(SeekBar seekBar, int i, int index) {
        int minValue = 0;
        switch (index) {
            case INDEX_UPPER:
                minValue = middleValue;
                break;
            case INDEX_MIDDLE:
                minValue = lowerValue;
                break;
            case INDEX_LOWER:
                minValue = this.minValue;
                break;
            default:
                return;
        }
        int value = celsiusToOther(i + minValue);
        seekBar.setText(String.valueOf(value));
    }

    // tempUnit: 0 = Fahrenheit, 2 = Kelvin, anything else = Celsius
    private int celsiusToOther(int temp) {
        float other;
        if (tempUnit == 0) {
            other = DJIUnitUtil.celsiusToFahrenheit(temp);
        } else if (tempUnit == 2) {
            other = DJIUnitUtil.celsiusToKelvin(temp);
        } else {
            return temp;
        }
        // The int cast truncates the converted float toward zero.
        return (int) other;
    }

    private boolean isValueValid(EditText edit, int index) {
        if (edit.getText().toString().isEmpty()) {
            return false;
        }
        int value;
        try {
            value = Integer.valueOf(edit.getText().toString());
        } catch (Exception e) {
            return false;
        }
        switch (index) {
            case INDEX_UPPER:
                return value >= middleValue && value <= maxValue;
            case INDEX_MIDDLE:
                return value >= lowerValue && value <= upperValue;
            case INDEX_LOWER:
                return value >= minValue && value <= middleValue;
            default:
                return false;
        }
    }

    /**
     * Creates one ListItem per property in array order, fills the default titles, and only then
     * attaches the adapter, so the first draw already has the range labels.
     */
    protected void initAdapter() {
        adapter = new ExpandableAdapter(this);
        adapter.setOnItemClickListener((ExpandableAdapter.OnItemClickListener) this);
        adapter.setOnItemSelectedListener((ExpandableAdapter.OnItemSelectedListener) this);
        if (propertyOfSettingItems != null && propertyOfSettingItems.length > 0) {
            for (int i = 0; i < propertyOfSettingItems.length; i++) {
                ListItem child = new ListItem();
                child.setTitle(getResources().getString(propertyOfSettingItems[i].titleRes));
                child.itemType = propertyOfSettingItems[i].type;
                child.setClickable(false);
                if (child.itemType == ItemType.PARENT_TYPE || child.itemType == ItemType.TEXT_TYPE
                        || child.itemType == ItemType.SWITCH_BUTTON_TYPE) {
                    child.setClickable(true);
                }
                adapter.addItem(child);
            }
            onUpdateDefaultSetting();
            contentList.setAdapter(adapter);
        }
    }

    /**
     * Nothing happens without a KeyManager. On failure, updateWidget(key) redraws that key's rows
     * from the cached values, which puts the bar back where the camera last reported it.
     */
    protected void setIsothermValueToCamera(final DJIKey key, int value) {
        KeyManager keyManager = KeyManager.getInstance();
        if (keyManager == null) {
            return;
        }
        keyManager.setValue(key, value, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "setIsothermValueToCamera successful", new Object[]{});
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.e(TAG, "setIsothermValueToCamera failed " + djiError.getDescription(), new Object[]{});
                updateWidget(key);
            }
        });
    }


    /**
     * On failure this only logs; the switch row keeps the user's position until the next camera
     * update.
     */
    protected void setIsothermEnableToCamera(boolean enable) {
        KeyManager keyManager = KeyManager.getInstance();
        if (keyManager == null) {
            return;
        }
        keyManager.setValue(enableKey, enable, new SetCallback() {
            @Override
            public void onSuccess() {
                DJILog.d(TAG, "setIsothermEnableToCamera successful", new Object[]{});
            }

            @Override
            public void onFailure(DJIError djiError) {
                DJILog.e(TAG, "setIsothermEnableToCamera failed " + djiError.getDescription(), new Object[]{});
            }
        });
    }

    @Override
    public void updateTitle(TextView titleTv) {
        super.updateTitle(titleTv);
        if (titleTv != null) {
            titleTv.setText(R.string.thermal_camera_isotherm);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean b, int index) {
        updateSeekBarText(seekBar, i, index);
    }

    /**
     * While a bar is dragged, the list stops intercepting touches so the gesture stays with the
     * bar. onStopTrackingTouch turns interception back on.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar, int i, int index) {
        updateSeekBarText(seekBar, i, index);
        contentList.setInterceptTouchEvent(false);
    }

    /**
     * Only the final position is written to the camera; progress changes during the drag just
     * update the label. Any index other than upper or middle is treated as the lower bar, with
     * minValue as its base.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar, int i, int index) {
        updateSeekBarText(seekBar, i, index);
        contentList.setInterceptTouchEvent(true);
        DJIKey key;
        int value;
        if (index == INDEX_UPPER) {
            key = upperKey;
            value = middleValue + i;
        } else if (index == INDEX_MIDDLE) {
            key = middleKey;
            value = lowerValue + i;
        } else {
            key = lowerKey;
            value = minValue + i;
        }
        setIsothermValueToCamera(key, value);
    }
}
