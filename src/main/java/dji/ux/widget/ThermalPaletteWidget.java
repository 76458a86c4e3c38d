/*
 * Lets the user pick the thermal camera's colour palette from a horizontal list that slides in and
 * out under a toggle button. The widget watches three keys: the palette, the palettes the camera
 * supports and the camera display mode. transformValue stores each value, and the display mode
 * alone decides whether the toggle button shows. The list is first built from resource arrays and
 * is rebuilt from the camera's range when a range update arrives; an empty range hides the widget.
 * Choosing an entry highlights it at once and sends it to the camera, restoring the previous
 * palette if the write is refused or fails.
 */
package dji.ux.widget;

import a.a.a.a.a.h;
import a.a.a.a.a.j;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.interpolator.view.animation.FastOutLinearInInterpolator;
import androidx.interpolator.view.animation.FastOutSlowInInterpolator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import dji.common.camera.SettingsDefinitions;
import dji.internal.logics.CommonUtil;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.ux.R;
import dji.ux.base.FrameLayoutWidget;
import dji.ux.c.a.ra;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.CameraUtil;

import java.util.ArrayList;
import java.util.List;

public class ThermalPaletteWidget extends FrameLayoutWidget {
    private int mKeyIndex = 2;
    /**
     * Starts as UNKNOWN. The adapter highlights the entry whose value equals this palette's value,
     * and mLastPalette holds the palette to restore when a write fails.
     */
    private SettingsDefinitions.ThermalPalette mThermalPalette = SettingsDefinitions.ThermalPalette.UNKNOWN;
    private SettingsDefinitions.ThermalPalette mLastPalette;
    private SettingsDefinitions.ThermalPalette[] mThermalPaletteRange;
    ra mThermalSettingAppearances;
    private PaletteAdapter mPaletteAdapter;
    private DJIKey mPaletteKey;
    private DJIKey mPaletteRangeKey;
    private DJIKey mCameraDisPlayModeKey;
    private RecyclerView mPalletListRecycler;
    private ImageButton mPalletBtn;
    private Animation mHideAnimation;
    private Animation mShowAnimation;
    /**
     * Filled by getPaletteModels and reused by updateAdapter, so getPaletteModels must have run in
     * initView before any range update arrives.
     */
    private TypedArray mPaletteResIdRange;
    private String[] mPaletteNameRange;

    public ThermalPaletteWidget(Context context) {
        this(context, null, 0);
    }

    public ThermalPaletteWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ThermalPaletteWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initKey() {
        mPaletteKey = CameraKey.createLensKey(CameraKey.THERMAL_PALETTE, keyIndex, subKeyIndex);
        mPaletteRangeKey = CameraKey.createLensKey(CameraKey.THERMAL_PALETTE_RANGE, keyIndex, subKeyIndex);
        mCameraDisPlayModeKey = CameraUtil.createCameraKeys(CameraKey.DISPLAY_MODE, keyIndex, subKeyIndex);

        addDependentKey(mPaletteKey);
        addDependentKey(mPaletteRangeKey);
        addDependentKey(mCameraDisPlayModeKey);

        // When the IR lens index for this camera differs from subKeyIndex, the widget hides itself
        // while keeping its keys registered. The change is posted so it runs on the UI thread
        // after the current call.
        if (CommonUtil.getIrLensIndex(keyIndex) != subKeyIndex) {
            post(() -> setVisibility(View.GONE));
        }
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        super.initView(context, attrs, defStyle);
        mPalletListRecycler = findViewById(R.id.paletteContainer);
        mPalletBtn = findViewById(R.id.paletteBtn);
        // The toggle first stops any running animation, then hides the list if it is visible and
        // shows it otherwise.
        mPalletBtn.setOnClickListener(view -> {
            mPalletListRecycler.clearAnimation();
            if (mPalletListRecycler.getVisibility() == View.VISIBLE) {
                hide();
            } else {
                show();
            }
        });
        mPaletteAdapter = new PaletteAdapter(R.layout.thermal_palette_item);
        mPaletteAdapter.setNewData(getPaletteModels());
        mPaletteAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The tapped entry is highlighted before the camera answers. The write is not retried,
            // and a false result or an error puts mLastPalette back and redraws the list.
            mLastPalette = mThermalPalette;
            SettingsDefinitions.ThermalPalette palette = SettingsDefinitions.ThermalPalette.find(((PaletteModel) mPaletteAdapter.getData().get(position)).value);
            mThermalPalette = palette;
            mPaletteAdapter.notifyDataSetChanged();
            setValueByKey(mPaletteKey, palette).retry(0).subscribe(aBoolean -> {
                if (!aBoolean) {
                    mThermalPalette = mLastPalette;
                    mPaletteAdapter.notifyDataSetChanged();
                }
            }, throwable -> {
                mThermalPalette = mLastPalette;
                mPaletteAdapter.notifyDataSetChanged();
            });
        });
        mPalletListRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        mPaletteAdapter.bindToRecyclerView(mPalletListRecycler);
        mPaletteAdapter.notifyDataSetChanged();
        loadAnimation();
    }

    private List<PaletteModel> getPaletteModels() {
        // The value, image and name arrays are read as parallel arrays by index, so the image and
        // name arrays need at least as many entries as the value array. An image entry that is not
        // a resource gives id 0.
        int[] paletteValueRange = getResources().getIntArray(R.array.thermal_camera_palette_value_array);
        mPaletteResIdRange = getResources().obtainTypedArray(R.array.thermal_camera_palette_img_array);
        mPaletteNameRange = getResources().getStringArray(R.array.thermal_camera_palette_name_array);
        List<PaletteModel> paletteModels = new ArrayList<>();
        for (int i = 0; i < paletteValueRange.length; i++) {
            PaletteModel model = new PaletteModel(mPaletteNameRange[i], mPaletteResIdRange.getResourceId(i, 0), paletteValueRange[i]);
            paletteModels.add(model);
        }
        return paletteModels;
    }

    @Override
    public void updateWidget(DJIKey djiKey) {
        // A range update shows the widget and rebuilds the list when the camera reports at least
        // one palette, and hides the widget when the range is empty. A palette update only redraws
        // the list to move the highlight, and display-mode updates need nothing here.
        if (!djiKey.equals(mPaletteKey) && djiKey.equals(mPaletteRangeKey)) {
            if (mThermalPaletteRange.length > 0) {
                setVisibility(View.VISIBLE);
                updateAdapter();
            } else {
                setVisibility(View.GONE);
            }
        } else if (djiKey.equals(mPaletteKey)) {
            mPaletteAdapter.notifyDataSetChanged();
        }
    }

    private void updateAdapter() {
        List<PaletteModel> paletteModels = new ArrayList<>();
        int[] paletteValueRange = getResources().getIntArray(R.array.thermal_camera_palette_value_array);
        for (int i = 0; i < mThermalPaletteRange.length; i++) {
            // Values come from the camera's range; names and icons are matched from the resource
            // arrays by value. A value missing there uses its enum name and no icon.
            int value = mThermalPaletteRange[i].value();
            int index = -1;
            // Linear search. For example, if the camera reports value 5 and the value array holds
            // 5 at position 2, the name and icon come from position 2 of the other two arrays.
            for (int k = 0; k < paletteValueRange.length; k++) {
                if (paletteValueRange[k] == value) {
                    index = k;
                    break;
                }
            }
            String name = index >= 0 ? mPaletteNameRange[index] : mThermalPaletteRange[i].name();
            int imageRes = index >= 0 ? mPaletteResIdRange.getResourceId(index, 0) : 0;
            PaletteModel model = new PaletteModel(name, imageRes, value);
            paletteModels.add(model);
        }
        mPaletteAdapter.setNewData(paletteModels);
        mPaletteAdapter.notifyDataSetChanged();
    }

    @Override
    public void transformValue(Object obj, DJIKey djiKey) {
        if (djiKey.equals(mPaletteKey)) {
            mThermalPalette = (SettingsDefinitions.ThermalPalette) obj;
        } else if (djiKey.equals(mPaletteRangeKey)) {
            mThermalPaletteRange = (SettingsDefinitions.ThermalPalette[]) obj;
        } else if (djiKey.equals(mCameraDisPlayModeKey)) {
            SettingsDefinitions.DisplayMode mode = (SettingsDefinitions.DisplayMode) obj;
            // Only the PIP and THERMAL_ONLY display modes show the palette button; any other mode,
            // including null, hides it. The change is posted to the UI thread.
            post(mode == SettingsDefinitions.DisplayMode.PIP || mode == SettingsDefinitions.DisplayMode.THERMAL_ONLY ?
                    () -> mPalletBtn.setVisibility(View.VISIBLE) :
                    () -> mPalletBtn.setVisibility(View.GONE));
        }
    }

    /**
     * Marks the button selected, starts the slide-in and makes the list visible in the same call.
     */
    public void show() {
        mPalletBtn.setSelected(true);
        mPalletListRecycler.startAnimation(mShowAnimation);
        mPalletListRecycler.setVisibility(View.VISIBLE);
    }

    /**
     * Only starts the slide-out. The list becomes GONE when the hide animation ends, so until then
     * the toggle still sees it as visible.
     */
    public void hide() {
        mPalletBtn.setSelected(false);
        mPalletListRecycler.startAnimation(mHideAnimation);
    }

    private void loadAnimation() {
        mHideAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_out);
        mHideAnimation.setInterpolator(new FastOutLinearInInterpolator());
        // The widget is made non-clickable as soon as the hide animation starts.
        mHideAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                setClickable(false);
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mPalletListRecycler.setVisibility( GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        mShowAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.slide_bottom_in);
        mShowAnimation.setInterpolator(new FastOutSlowInInterpolator());
    }

    class PaletteAdapter extends h<PaletteModel, j> {
        public PaletteAdapter(int layoutResId) {
            super(layoutResId);
        }

        @Override
        protected void convert(j helper, PaletteModel item) {
            ImageButton imageButton = (ImageButton) helper.a(R.id.paletteIv);
            TextView textView = (TextView) helper.a(R.id.paletteTv);
            // An entry is selected when its value equals the current palette's value. The icon and
            // the label both get the selected state, so they highlight together.
            imageButton.setSelected(item.value == mThermalPalette.value());
            textView.setSelected(item.value == mThermalPalette.value());
            imageButton.setImageResource(item.imageRes);
            textView.setText(item.name);
            helper.a(new int[]{R.id.paletteIv});
        }
    }

    /**
     * One list entry: a display name, an image resource id (0 when there is none), and the
     * camera's palette value used to find and compare palettes.
     */
    class PaletteModel {
        public String name;
        public int imageRes;
        public int value;

        public PaletteModel(String name, int imageRes, int value) {
            this.name = name;
            this.imageRes = imageRes;
            this.value = value;
        }
    }

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (mThermalSettingAppearances == null) {
            mThermalSettingAppearances = new ra();
        }
        return mThermalSettingAppearances;
    }
}
