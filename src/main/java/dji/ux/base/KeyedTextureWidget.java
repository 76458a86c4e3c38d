package dji.ux.base;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

import dji.keysdk.DJIKey;
import dji.thirdparty.rx.Observable;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.ux.utils.AnalyticsUtils;
import dji.ux.utils.DJISDKModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The class supports key based registration
 */
public abstract class KeyedTextureWidget extends TextureView implements Widget, Trackable, J {

    protected int keyIndex;
    protected int subKeyIndex;

    private List<DJIKey> dependentKeys;

    /**
     * Class constructor
     *
     * @param context
     *         The context to which the view is currently attached.
     */
    public KeyedTextureWidget(Context context) {
        this(context, null);
    }

    /**
     * Class constructor. This method is used to create a view programmatically
     *
     * @param context
     *         The context to which the view is currently attached.
     * @param attrs
     *         nullable attribute to the initialization of the view.
     */
    public KeyedTextureWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Class constructor. This method is used to create a view from xml.
     *
     * @param context
     *         The context to which the view is currently attached.
     * @param attrs
     *         nullable attribute to the initialization of the view.
     * @param defStyleAttr
     *         The default style to apply to this view. If 0, no style will be applied (beyond
     *         what is included in the theme). This may either be an attribute resource, whose value
     *         will be retrieved from the current theme, or an explicit style resource.
     */
    public KeyedTextureWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs, defStyleAttr);
        // Analytics are skipped in the layout editor, where no SDK runs.
        if (!isInEditMode()) {
            AnalyticsUtils.sendUsedEvent(this);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (isInEditMode()) {
            return;
        }
        // Keys are built before registering, since registration reads the list that initKey fills
        // through addDependentKey.
        initKey();
        registerDependentKeys();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Every detach unregisters all keys for this widget; a later attach builds and registers
        // them again.
        destroy();
    }

    @Override
    public boolean addDependentKey(DJIKey key) {
        // The list is created lazily, so getDependentKeys returns null until a key is added.
        if (null == dependentKeys) {
            dependentKeys = new ArrayList<>();
        }
        // Duplicate keys are refused and return false, so each key appears once.
        if (dependentKeys.contains(key)) {
            return false;
        } else {
            dependentKeys.add(key);
            return true;
        }
    }

    @Override
    public void addDependentKeyWithRegister(DJIKey key) {
        // Registers only this key with the model; it is not added to dependentKeys.
        List<DJIKey> keys = new ArrayList<>(Collections.singletonList(key));
        DJISDKModel.getInstance().registerDependentKeys(keys, this);
    }

    @Override
    public float aspectRatio() {
        // -1 means no aspect ratio is set.
        return -1;//not set
    }

    @Override
    public void destroy() {
        unRegisterDependentKeys();
    }

    @Override
    public List<DJIKey> getDependentKeys() {
        return dependentKeys;
    }

    public int getKeyIndex() {
        return keyIndex;
    }

    public int getSubKeyIndex() {
        return subKeyIndex;
    }

    @Override
    public void registerDependentKeys() {
        DJISDKModel.getInstance().registerDependentKeys(getDependentKeys(), this);
    }

    public void setKeyIndex(int keyIndex) {
        this.keyIndex = keyIndex;
    }

    @Override
    public Observable<Boolean> transformValueObservable(Object value, DJIKey key) {
        // The transform runs during flatMap on the subscribing thread; only the emitted result
        // moves to the main thread.
        return Observable.just(key)
                .flatMap(new WidgetTransformFunc(this, value, key))
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public void unRegisterDependentKey(DJIKey key) {
        DJISDKModel.getInstance().unregisterDependentKeyOnWidget(this, key);
    }

    @Override
    public void unRegisterDependentKeys() {
        DJISDKModel.getInstance().unregisterDependentKeysForWidget(this);
    }

    /**
     * Order matters: old keys are unregistered and the list cleared before initKey rebuilds it for
     * the new indexes, so registration never mixes old and new keys.
     */
    public void updateKeyOnIndex(int keyIndex, int subKeyIndex) {
        this.keyIndex = keyIndex;
        this.subKeyIndex = subKeyIndex;
        unRegisterDependentKeys();
        if (null != getDependentKeys()) {
            getDependentKeys().clear();
        }
        initKey();
        registerDependentKeys();
    }

    @Override
    public Observable<Boolean> updateWidgetObservable(DJIKey key) {
        return Observable.create(new WidgetUpdateOnSubscribe(this, key));
    }
}
