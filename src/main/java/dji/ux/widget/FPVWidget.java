/*
 * Plays a live aircraft video feed into this widget's surface texture through a DJICodecManager,
 * and labels and sizes the picture for the camera that supplies it. Once the surface is available
 * a codec manager is created for it, and registerLiveVideo attaches videoDataListener to the
 * chosen VideoFeed so each received buffer is passed to that codec. Product-model key updates
 * choose the feed from videoSource. updateCameraIndex then derives an internal camera index and
 * overlay text, and updateCameraKey registers per-camera keys for that index. Orientation, ratio,
 * mode, resolution and decoded-frame-size changes schedule notifyCalculator, and changeView, the
 * calculator's listener, resizes and scales the view. Event-bus subscriptions for peak focus and
 * overexposure exist only between attach and detach.
 */
package dji.ux.widget;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import dji.common.airlink.PhysicalSource;
import dji.common.bus.UXSDKEventBus;
import dji.common.camera.CameraPeakThreshold;
import dji.common.camera.CameraVideoStreamSource;
import dji.common.camera.SettingsDefinitions;
import dji.common.product.Model;
import dji.common.util.CommonCallbacks;
import dji.internal.logics.CommonUtil;
import dji.keysdk.AirLinkKey;
import dji.keysdk.CameraKey;
import dji.keysdk.DJIKey;
import dji.keysdk.KeyManager;
import dji.keysdk.ProductKey;
import dji.keysdk.RemoteControllerKey;
import dji.log.DJILog;
import dji.midware.usb.P3.UsbAccessoryService;
import dji.sdk.airlink.AirLink;
import dji.sdk.airlink.LightbridgeLink;
import dji.sdk.base.BaseProduct;
import dji.sdk.camera.VideoFeeder;
import dji.sdk.codec.DJICodecManager;
import dji.sdk.sdkmanager.DJISDKManager;
import dji.sdk.util.VideoSizeCalculatorUtil;
import dji.thirdparty.rx.android.schedulers.AndroidSchedulers;
import dji.thirdparty.rx.functions.Action1;
import dji.thirdparty.rx.subscriptions.CompositeSubscription;
import dji.ux.R;
import dji.ux.base.I;
import dji.ux.internal.Events;
import dji.ux.utils.CameraUtil;
import dji.ux.utils.VideoSourcesAssignManager;
import dji.ux.utils.ViewUtils;

/**
 * This widget is used to play back the video stream used on the aircraft. It works for both the
 * first and second video stream feeds. In addition, it has a layer over the video
 * to display the name and side of the camera currently providing the video stream.
 **/
public class FPVWidget extends I implements TextureView.SurfaceTextureListener {

    //region Constants
    private static final String TAG = "FpvWidget";

    /**
     * Milliseconds to wait before notifyCalculator runs; delayCalculator also passes this number
     * to hasMessages and removeMessages as a message code.
     */
    private static final int ADJUST_ASPECT_RATIO_DELAY = 300;
    /**
     * Rotation in degrees; any angle other than this landscape value makes notifyCalculator treat
     * the video as rotated.
     */
    private static final int LANDSCAPE_ROTATION_ANGLE = 0;
    private static final int PORTRAIT_ROTATION_ANGLE = 270;
    /**
     * Scale restored in changeView when the computed size does not exceed the recorded parent
     * size.
     */
    private static final float ORIGINAL_SCALE = 1.0f;
    /**
     * Fraction of the view size used to pad the camera-name label, e.g. a 1280 px wide view gives
     * 256 px of left and right padding.
     */
    private static final double CAMERA_NAME_HORIZONTAL_PADDING = 0.2;
    private static final double CAMERA_NAME_VERTICAL_PADDING = 0.2;

    /**
     * Internal camera positions set by updateCameraIndex; getCameraKeyIndex maps 0 to 0, 2 to 1, 4
     * to 4 and this -1 to -1, which makes updateCameraKey skip key registration.
     */
    private static final int CAMERA_INDEX_NONE = -1;
    private static final int CAMERA_INDEX_0 = 0;
    private static final int CAMERA_INDEX_2 = 2;
    private static final int CAMERA_INDEX_4 = 4;
    /**
     * Lens indices returned by getLensKeyIndex and getLensKeyIndexByDisPlayMode.
     */
    private static final int CAMERA_DISPLAY_INDEX_0 = 0;
    private static final int CAMERA_DISPLAY_INDEX_1 = 1;
    private static final int CAMERA_DISPLAY_INDEX_4 = 4;
    //endregion

    //region Fields
    protected DJICodecManager codecManager = null;
    /**
     * Receives video size, screen size and rotation in notifyCalculator; its listener, set in
     * initView, forwards results to changeView.
     */
    protected VideoSizeCalculatorUtil calculator;

    /**
     * Internal index (0, 2, 4 or -1), not a key index; overexposure events are matched against
     * this value.
     */
    private int currentCameraIndex = CAMERA_INDEX_0;
    private String cameraIndexDisplayName;
    /**
     * The feed videoDataListener is currently attached to; registerLiveVideo replaces it and
     * onDetachedFromWindow detaches the listener from it.
     */
    private VideoFeeder.VideoFeed currentVideoFeed;
    /**
     * Parent size recorded on the first layout after attach; it is the baseline for the scale
     * factors in changeView.
     */
    private int viewHeight;
    private int viewWidth;
    /**
     * Surface size until a codec exists, then the decoded frame size tracked in
     * onSurfaceTextureUpdated; zero means unknown and skips the video-type step.
     */
    private int videoHeight;
    private int videoWidth;
    /**
     * Set from the orientation key; read when the delayed calculation runs and when the surface
     * size changes.
     */
    private int rotationAngle = LANDSCAPE_ROTATION_ANGLE;
    private VideoSource videoSource;
    private LinearLayout textOverlay;
    private TextView textViewCameraName;
    private TextView textViewCameraSide;
    private Model modelName;
    private boolean isSourceCameraNameVisible;
    private boolean isSourceCameraSideVisible;
    /**
     * Held only when KeyManager was unavailable at surface creation, so updateWidget can retry
     * codec creation when the model name arrives.
     */
    private SurfaceTexture videoSurface;
    /**
     * Chooses the Camera or Fpv stream source, both for the decoder input index and for
     * codecManager.switchSource.
     */
    private boolean isPrimaryVideoFeed;
    private VideoFeeder.VideoDataListener videoDataListener;
    private CompositeSubscription subscriptions;
    /**
     * Threshold values from the camera key; setPeakThreshold ignores events until this has
     * arrived.
     */
    private CameraPeakThreshold cameraPeakThreshold;
    private CameraVideoStreamSource currentCameraVideoStreamSource = null;
    private SettingsDefinitions.DisplayMode cameraDisplayMode; //主相机显示模式
    /**
     * 相机索引监听器
     */
    public interface CameraIndexListener {

        /**
         * Receives getCameraKeyIndex and getLensKeyIndex, so the display index is -1 while the FPV
         * camera feeds the view.
         */
        void onChanged(int cameraDisplayIndex, int cameraLensKeyIndex);
    }

    /**
     * Optional; onCameraChanged does nothing while it is null.
     */
    private CameraIndexListener cameraIndexListener;

    //region Keys
    private ProductKey modelNameKey;
    /**
     * Camera keys are rebuilt by updateCameraKey for the current camera, so updateWidget and
     * transformValue compare against whichever instances were created last.
     */
    private DJIKey cameraIndexDisplayNameKey;
    private DJIKey orientationKey;
    private DJIKey photoRatioKey;
    private DJIKey cameraModeKey;
    private DJIKey videoSizeKey;
    private DJIKey rcModeKey;
    private DJIKey cameraPeakThresholdKey;
    private DJIKey cameraVideoStreamSourceKey;
    private DJIKey cameraDisPlayModeKey;
    //endregion

    /**
     * The video source which is played back this widget.
     */
    public enum VideoSource {
        /**
         * Video source will be chosen from the product model.
         */
        AUTO(0),

        /**
         * Primary video feed
         */
        PRIMARY(1),

        /**
         * Secondary video feed
         */
        SECONDARY(2);

        /**
         * Numeric code matched by find and read from the XML attribute.
         */
        private int value;
        /**
         * Lazily filled cache of values(), so repeated find calls reuse one array instead of
         * getting a fresh copy each time.
         */
        private static VideoSource[] values;

        VideoSource(int value) {
            this.value = value;
        }

        private boolean _equals(int value) {
            return this.value == value;
        }

        /**
         * Retrieves the `enum` constant with the specified value.
         */
        public static FPVWidget.VideoSource find(int value) {
            // Any unmatched code falls back to AUTO, e.g. find(7) returns AUTO.
            FPVWidget.VideoSource result = FPVWidget.VideoSource.AUTO;
            for (int i = 0; i < FPVWidget.VideoSource.getValues().length; ++i) {
                if (FPVWidget.VideoSource.getValues()[i]._equals(value)) {
                    result = getValues()[i];
                    break;
                }
            }

            return result;
        }

        /**
         * Get the list of values.
         */
        public static FPVWidget.VideoSource[] getValues() {
            // Not synchronized; concurrent first calls may each store their own equal array.
            if (values == null) {
                values = values();
            }
            return values;
        }

        /**
         * Get the value of the enum constant.
         */
        public int value() {
            return value;
        }
    }

    /**
     * The threshold used for the peak focus.
     */
    public enum PeakFocusThreshold {
        /**
         * Peak focus off
         */
        CLOSE(0),

        /**
         * Low peak focus
         */
        LOW(1),

        /**
         * Standard peak focus
         */
        STANDARD(2),

        /**
         * High peak focus
         */
        HIGH(3),

        /**
         * Unknown peak focus
         */
        UNKNOWN(4);

        private int value;
        private static PeakFocusThreshold[] values;

        PeakFocusThreshold(int value) {
            this.value = value;
        }

        private boolean _equals(int value) {
            return this.value == value;
        }

        /**
         * Retrieves the `enum` constant with the specified value.
         */
        public static FPVWidget.PeakFocusThreshold find(int value) {
            // Unmatched codes fall back to CLOSE, e.g. find(9) returns CLOSE; UNKNOWN comes back
            // only for 4.
            FPVWidget.PeakFocusThreshold result = FPVWidget.PeakFocusThreshold.CLOSE;
            for (int i = 0; i < FPVWidget.PeakFocusThreshold.getValues().length; ++i) {
                if (FPVWidget.PeakFocusThreshold.getValues()[i]._equals(value)) {
                    result = getValues()[i];
                    break;
                }
            }

            return result;
        }

        /**
         * Get the list of values.
         */
        public static FPVWidget.PeakFocusThreshold[] getValues() {
            if (values == null) {
                values = values();
            }
            return values;
        }

        /**
         * Get the value of the enum constant.
         */
        public int value() {
            return value;
        }

    }
    //endregion

    //region Lifecycle
    public FPVWidget(Context context) {
        this(context, null, 0);
    }

    public FPVWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FPVWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor nothing below runs, so the overlay views, calculator and listener
        // stay null; onAttachedToWindow checks edit mode for the same reason.
        if (isInEditMode()) {
            return;
        }

        calculator = new VideoSizeCalculatorUtil();
        // Each size result from the calculator is applied to this view by changeView.
        calculator.setListener((newWidth, newHeight, fpvExtendX, fpvExtendY) -> changeView(newWidth, newHeight, fpvExtendX, fpvExtendY));
        // Reads the videoSource XML attribute with AUTO as default; an unknown integer also ends
        // up as AUTO through find.
        videoSource = VideoSource.find(ViewUtils.parseIntAttribute(context, attrs, R.styleable.FPVWidget, R.styleable.FPVWidget_videoSource, VideoSource.AUTO.value()));

        textOverlay = new LinearLayout(context);
        textViewCameraName = new TextView(context);
        textViewCameraSide = new TextView(context);
        isSourceCameraNameVisible = ViewUtils.parseBooleanAttribute(context, attrs, R.styleable.FPVWidget, R.styleable.FPVWidget_sourceCameraNameVisibility, true);
        isSourceCameraSideVisible = ViewUtils.parseBooleanAttribute(context, attrs, R.styleable.FPVWidget, R.styleable.FPVWidget_sourceCameraSideVisibility, true);
        // AUTO and PRIMARY both start on the primary stream; registerLiveVideo can change this
        // once a feed is chosen.
        isPrimaryVideoFeed = videoSource != VideoSource.SECONDARY;

        // Each buffer is tagged with the Camera or Fpv stream index chosen by isPrimaryVideoFeed;
        // buffers that arrive while no codec exists are dropped.
        videoDataListener = new VideoFeeder.VideoDataListener() {

            @Override
            public void onReceive(final byte[] videoBuffer, final int size) {
                if (codecManager != null) {
                    codecManager.sendDataToDecoder(videoBuffer, size, isPrimaryVideoFeed ? UsbAccessoryService.VideoStreamSource.Camera.getIndex()
                            : UsbAccessoryService.VideoStreamSource.Fpv.getIndex());
                }
            }
        };

        // Surface lifecycle callbacks below create, resize and destroy the codec.
        setSurfaceTextureListener(this);
    }
    //endregion

    //region Private Methods
    private void initTextOverlay() {
        // Padding comes from the current size, e.g. a 1280 x 720 view gives 256 px horizontal and
        // 144 px vertical spacing.
        double horizontalSpacing = getWidth() * CAMERA_NAME_HORIZONTAL_PADDING;
        double verticalSpacing = getHeight() * CAMERA_NAME_VERTICAL_PADDING;

        textOverlay.setClickable(false);
        textOverlay.setFocusable(false);
        textOverlay.setOrientation(LinearLayout.VERTICAL);
        // Places the overlay over this view's bounds.
        textOverlay.setX(getX());
        textOverlay.setY(getY());
        textOverlay.setTop(getTop());
        textOverlay.setBottom(getBottom());

        // The overlay is added to this view's parent as a sibling; with no parent the overlay is
        // configured but not attached.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            if (parent instanceof ConstraintLayout) {
                ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(getWidth(), getHeight());
                textOverlay.setLayoutParams(layoutParams);

                // A view with a parent cannot be added again, so the overlay leaves its old parent
                // before each rebuild.
                if (textOverlay.getParent() != null) {
                    ((ConstraintLayout) textOverlay.getParent()).removeView(textOverlay);
                }
            } else {
                ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(getWidth(), getHeight());
                textOverlay.setLayoutParams(layoutParams);

                if (textOverlay.getParent() != null) {
                    ((ViewGroup) textOverlay.getParent()).removeView(textOverlay);
                }
            }
            // Inserting right after this view puts the overlay above the video in drawing order.
            parent.addView(textOverlay, parent.indexOfChild(this) + 1);
        }

        textViewCameraName.setPadding((int) horizontalSpacing, (int) verticalSpacing, (int) horizontalSpacing, 0);
        textViewCameraName.setGravity(Gravity.CENTER_HORIZONTAL);

        // The label is detached first because initTextOverlay runs after every size change.
        if (textViewCameraName.getParent() != null) {
            ((ViewGroup) textViewCameraName.getParent()).removeView(textViewCameraName);
        }

        textOverlay.addView(textViewCameraName);
        // Reapplies the stored visibility, so a call made before the overlay existed still takes
        // effect.
        setSourceCameraNameVisibility(isSourceCameraNameVisible);

        textViewCameraSide.setGravity(Gravity.CENTER_HORIZONTAL);
        if (textViewCameraSide.getParent() != null) {
            ((ViewGroup) textViewCameraSide.getParent()).removeView(textViewCameraSide);
        }

        textOverlay.addView(textViewCameraSide);
        setSourceCameraSideVisibility(isSourceCameraSideVisible);
    }

    /**
     * With no handler, e.g. while detached, nothing is scheduled.
     */
    private void delayCalculator() {
        Handler handler = getHandler();
        if (handler != null) {
            if (handler.hasMessages(ADJUST_ASPECT_RATIO_DELAY)) {
                handler.removeMessages(ADJUST_ASPECT_RATIO_DELAY);
            }
            // The lambda reads rotationAngle when it runs, so an orientation change during the
            // delay is still used.
            handler.postDelayed(() -> notifyCalculator(rotationAngle), ADJUST_ASPECT_RATIO_DELAY);
        }
    }

    private void notifyCalculator(int rotationAngle) {
        try {
            // Until a frame size is known (either side 0) the calculator keeps its previous video
            // type.
            if (videoWidth != 0 && videoHeight != 0) {
                calculator.setVideoTypeBySize(videoWidth, videoHeight, currentCameraIndex);
            }
            calculator.setVideoIsRotated(rotationAngle != LANDSCAPE_ROTATION_ANGLE);

            // Landscape uses the parent size recorded on layout, rotated video uses this view's size.
            int newWidth;
            int newHeight;
            if (rotationAngle == LANDSCAPE_ROTATION_ANGLE) {
                newWidth = viewWidth;
                newHeight = viewHeight;
            } else {
                // Rotated video is sized against this view's current size instead of the recorded
                // parent size.
                newWidth = getWidth();
                newHeight = getHeight();
            }

            calculator.setScreenTypeBySize(newWidth, newHeight);
            // Results reach changeView through the listener registered in initView.
            calculator.calculateVideoSize();

        } catch (Exception e) {
            // Failures are only logged, so the view keeps its previous size.
            DJILog.d(TAG, "Exception in notifyCalculator" + e.getMessage());
        }
    }

    /**
     * Sets the layout size, then scales each axis by how far the new size exceeds the recorded
     * parent size. E.g. viewWidth 1000 and newWidth 1200 give scaleX 1.2, while newWidth 900 gives
     * 1.0. Finally posts the extend values with this widget's videoSource on the event bus.
     */
    private void changeView(int newWidth, int newHeight, int fpvExtendX, int fpvExtendY) {
        ViewGroup.LayoutParams params = this.getLayoutParams();
        params.width = newWidth;
        params.height = newHeight;
        this.setLayoutParams(params);

        if (newWidth > viewWidth) {
            setScaleX((float) newWidth / viewWidth);
        } else {
            setScaleX(ORIGINAL_SCALE);
        }

        if (newHeight > viewHeight) {
            setScaleY((float) newHeight / viewHeight);
        } else {
            setScaleY(ORIGINAL_SCALE);
        }

        UXSDKEventBus.getInstance().post(new Events.FPVDimensionsEvent(fpvExtendX, fpvExtendY, videoSource));
    }

    private void updateSources() {
        // Used instead of updateVideoFeed for MATRICE_300_RTK; feed updates then come through
        // videoSourceListener.onSourceChanged.
        VideoSourcesAssignManager.getInstance().updateSources();
    }

    private void updateVideoFeed() {
        // Without a VideoFeeder no feed is changed and the index, keys and size are not refreshed.
        if (VideoFeeder.getInstance() == null) {
            return;
        }

        // In AUTO mode with modelName still null no feed is registered, but the steps after this
        // chain still run.
        if (videoSource == VideoSource.AUTO && modelName != null) {
            // In AUTO mode, products with an EXT port use the secondary video feed and switch the
            // Lightbridge input to the DJI camera; all other products use the primary video feed.
            if (isExtPortSupportedProduct(modelName)) {
                registerLiveVideo(VideoFeeder.getInstance().getSecondaryVideoFeed(), false);
                autoSwitchToDJICameraChannel();
            } else {
                registerLiveVideo(VideoFeeder.getInstance().getPrimaryVideoFeed(), true);
            }
        }
        else if (videoSource == VideoSource.PRIMARY) {
            registerLiveVideo(VideoFeeder.getInstance().getPrimaryVideoFeed(), true);
        }
        else if (videoSource == VideoSource.SECONDARY) {
            registerLiveVideo(VideoFeeder.getInstance().getSecondaryVideoFeed(), false);
        }

        // Order matters: the feed is registered first so updateCameraIndex reads its physical
        // source, and keys are built from the index it just set.
        updateCameraIndex();
        updateCameraKey();
        delayCalculator();
    }

    /**
     * Any missing link from product to Lightbridge link ends the switch silently. The bandwidth
     * step runs only after the EXT input port is enabled without error.
     */
    private void autoSwitchToDJICameraChannel() {
       BaseProduct baseProduct = DJISDKManager.getInstance().getProduct();
        if (baseProduct == null){
            return;
        }
        AirLink airLink = baseProduct.getAirLink();
        if (airLink == null){
            return;
        }
        LightbridgeLink lightbridgeLink = airLink.getLightbridgeLink();
        if (lightbridgeLink == null){
            return;
        }
        enableEXTVideoInputPort(lightbridgeLink, true, djiError -> {
            if (djiError == null){
                setDJICameraChannel(lightbridgeLink);
            }
        });
    }

    private void enableEXTVideoInputPort(LightbridgeLink lightbridgeLink, boolean enable, CommonCallbacks.CompletionCallback callback){
        // When the key's cached value already equals the wanted state, the callback is invoked
        // directly with null instead of calling the setter. E.g. cached true and enable true lead
        // straight to setDJICameraChannel.
        Boolean isEnableValue = (Boolean) KeyManager.getInstance().getValue(AirLinkKey.createLightbridgeLinkKey(AirLinkKey.IS_EXT_VIDEO_INPUT_PORT_ENABLED));
        if (isEnableValue != null && isEnableValue == enable){
            callback.onResult(null);
        }else{
            lightbridgeLink.setEXTVideoInputPortEnabled(enable, callback);
        }
    }

    private void setDJICameraChannel(LightbridgeLink lightbridgeLink){
        // Allocates zero bandwidth to the LB video input port; the completion result is not
        // examined.
        float bandWidthAllocated = 0;
        lightbridgeLink.setBandwidthAllocationForLBVideoInputPort(bandWidthAllocated, djiError -> {

        });
    }

    /**
     * A null model takes the updateVideoFeed path.
     */
    private void updateVideoFeedOnAircraft(Model model) {
        if (model == Model.MATRICE_300_RTK) {
            updateSources();
        }
        else {
            updateVideoFeed();
        }
    }

    private void setRotationAngle(SettingsDefinitions.Orientation orientation) {
        // Only PORTRAIT rotates; any other value, including null, gives landscape.
        if (orientation == SettingsDefinitions.Orientation.PORTRAIT) {
            rotationAngle = PORTRAIT_ROTATION_ANGLE;
        } else {
            rotationAngle = LANDSCAPE_ROTATION_ANGLE;
        }
    }

    /**
     * Starts from the current index, so a source that no branch matches keeps the previous camera.
     * With no model or feed, both labels are cleared and the index stays. A null or UNKNOWN source
     * shows the UNKNOWN constant's string. On EXT-port products, EXT, HDMI and AV map to index 2
     * with their name shown.
     */
    private void updateCameraIndex() {
        int newCameraIndex = currentCameraIndex;
        String newCameraName = "";
        String newCameraSide = "";

        if (modelName != null && currentVideoFeed != null) {
            if (currentVideoFeed.getVideoSource() != null &&
                    currentVideoFeed.getVideoSource() != PhysicalSource.UNKNOWN) {
                if (isExtPortSupportedProduct(modelName)) {
                    if (currentVideoFeed.getVideoSource() == PhysicalSource.MAIN_CAM) {
                        newCameraIndex = CAMERA_INDEX_0;
                    }
                    else if (currentVideoFeed.getVideoSource() == PhysicalSource.EXT
                            || currentVideoFeed.getVideoSource() == PhysicalSource.HDMI
                            || currentVideoFeed.getVideoSource() == PhysicalSource.AV) {
                        newCameraName = currentVideoFeed.getVideoSource().toString();
                        newCameraIndex = CAMERA_INDEX_2;
                    }
                } else if (modelName == Model.MATRICE_210_RTK
                        || modelName == Model.MATRICE_210
                        || modelName == Model.MATRICE_210_V2
                        || modelName == Model.MATRICE_210_RTK_V2
                        || modelName == Model.MATRICE_300_RTK) {
                    // LEFT_CAM and RIGHT_CAM map to indices 0 and 2 with a side label; FPV_CAM
                    // gives -1 and TOP_CAM gives 4.
                    if (currentVideoFeed.getVideoSource() == PhysicalSource.LEFT_CAM) {
                        newCameraSide = getResources().getString(R.string.port_side);
                        newCameraIndex = CAMERA_INDEX_0;
                    } else if (currentVideoFeed.getVideoSource() == PhysicalSource.RIGHT_CAM) {
                        newCameraSide = getResources().getString(R.string.starboard_side);
                        newCameraIndex = CAMERA_INDEX_2;
                    } else if (currentVideoFeed.getVideoSource() == PhysicalSource.FPV_CAM) {
                        newCameraName = currentVideoFeed.getVideoSource().toString();
                        newCameraIndex = CAMERA_INDEX_NONE;
                    } else if (currentVideoFeed.getVideoSource() == PhysicalSource.MAIN_CAM) {
                        newCameraIndex = CAMERA_INDEX_0;
                    }else if (currentVideoFeed.getVideoSource() == PhysicalSource.TOP_CAM){
                        newCameraIndex = CAMERA_INDEX_4;
                    }
                } else if (modelName == Model.INSPIRE_2) {
                    if (currentVideoFeed.getVideoSource() == PhysicalSource.MAIN_CAM) {
                        newCameraIndex = CAMERA_INDEX_0;
                    } else if (currentVideoFeed.getVideoSource() == PhysicalSource.FPV_CAM) {
                        newCameraName = currentVideoFeed.getVideoSource().toString();
                        newCameraIndex = CAMERA_INDEX_NONE;
                    }
                } else {
                    // Products not listed above always use index 0, whatever physical source is
                    // reported.
                    newCameraIndex = CAMERA_INDEX_0;
                }

                if (newCameraName != null) {
                    // Removes the "-Visual" part from the source name before display.
                    newCameraName = newCameraName.replace("-Visual", "");
                }
            } else {
                newCameraName = PhysicalSource.UNKNOWN.toString();
            }
        }

        currentCameraIndex = newCameraIndex;
        // This text can be replaced later by updateCameraName when the camera's display name key
        // reports.
        textViewCameraName.setText(newCameraName);
        textViewCameraSide.setText(newCameraSide);
        onCameraChanged();
    }

    /**
     * True only for MATRICE_600, MATRICE_600_PRO, A3 and N3; these use the secondary feed in AUTO
     * mode.
     */
    private boolean isExtPortSupportedProduct(Model model) {
        return model == Model.MATRICE_600
                || model == Model.MATRICE_600_PRO
                || model == Model.A3
                || model == Model.N3;
    }

    private void updateCameraKey() {
        // Index -1 (FPV camera) returns early, leaving the keys of the previous camera in place.
        int cameraKeyIndex = getCameraKeyIndex();
        if (cameraKeyIndex < 0){
            return;
        }

        cameraIndexDisplayNameKey = CameraKey.create(CameraKey.DISPLAY_NAME, cameraKeyIndex);
        // Each key is unregistered before it is registered again, because this runs on every feed
        // update.
        unRegisterDependentKey(cameraIndexDisplayNameKey);
        addDependentKeyWithRegister(cameraIndexDisplayNameKey);

        orientationKey = CameraKey.create(CameraKey.ORIENTATION, cameraKeyIndex);
        unRegisterDependentKey(orientationKey);
        addDependentKeyWithRegister(orientationKey);

        // The photo ratio key also depends on the lens index, so it is built from the current
        // stream source.
        photoRatioKey = CameraUtil.createCameraKeys(CameraKey.PHOTO_ASPECT_RATIO, cameraKeyIndex, getLensKeyIndex());
        unRegisterDependentKey(photoRatioKey);
        addDependentKeyWithRegister(photoRatioKey);

        cameraModeKey = CameraKey.create(CameraKey.MODE, cameraKeyIndex);
        unRegisterDependentKey(cameraModeKey);
        addDependentKeyWithRegister(cameraModeKey);

        videoSizeKey = CameraKey.create(CameraKey.RESOLUTION_FRAME_RATE, cameraKeyIndex);
        unRegisterDependentKey(videoSizeKey);
        addDependentKeyWithRegister(videoSizeKey);

        cameraPeakThresholdKey = CameraKey.create(CameraKey.CAMERA_PEAK_THRESHOLD, cameraKeyIndex);
        unRegisterDependentKey(cameraPeakThresholdKey);
        addDependentKeyWithRegister(cameraPeakThresholdKey);

        cameraVideoStreamSourceKey = CameraKey.create(CameraKey.CAMERA_VIDEO_STREAM_SOURCE, cameraKeyIndex);
        unRegisterDependentKey(cameraVideoStreamSourceKey);
        addDependentKeyWithRegister(cameraVideoStreamSourceKey);

        int irLensIndex = CommonUtil.getIrLensIndex(keyIndex);
        // The display mode key is built from keyIndex and its IR lens index.
        cameraDisPlayModeKey = CameraUtil.createCameraKeys(CameraKey.DISPLAY_MODE, keyIndex, irLensIndex);
        addDependentKeyWithRegister(cameraDisPlayModeKey);
    }

    /**
     * An FPV_CAM source shows "FPV". Otherwise the label is the camera display name (empty if null
     * or empty), followed by an underscore and the stream source's string when one is known. With
     * no display name the label begins with the underscore.
     */
    private void updateCameraName() {
        String displayName;

        if (currentVideoFeed != null && currentVideoFeed.getVideoSource() == PhysicalSource.FPV_CAM) {
            displayName = "FPV";
        } else {
            displayName = TextUtils.isEmpty(cameraIndexDisplayName) ? "" : cameraIndexDisplayName;
            if(currentCameraVideoStreamSource != null){
                displayName = displayName + "_" + currentCameraVideoStreamSource;
            }
        }
        textViewCameraName.setText(displayName);
    }

    private int getLensKeyIndexByDisPlayMode() {
        // Null or any mode except THERMAL_ONLY gives lens 0.
        if (cameraDisplayMode == null){
            return CAMERA_DISPLAY_INDEX_0;
        }
        switch (cameraDisplayMode) {
            case THERMAL_ONLY:
                return CAMERA_DISPLAY_INDEX_1;
            default:
                return CAMERA_DISPLAY_INDEX_0;
        }
    }

    /**
     * Maps the current video stream source to a lens index: zoom → 0, infrared thermal → 2,
     * default → by display mode, others → 1.
     *
     * @return 相机镜头Index
     */
    public int getLensKeyIndex() {
        // Null gives lens 0. DEFAULT follows the display mode, so THERMAL_ONLY yields 1.
        if (currentCameraVideoStreamSource == null){
            return CAMERA_DISPLAY_INDEX_0;
        }
        switch (currentCameraVideoStreamSource){
            case ZOOM:
                return CAMERA_DISPLAY_INDEX_0;
            case INFRARED_THERMAL:
                // Computes 2 for infrared thermal.
                return CAMERA_DISPLAY_INDEX_1 + 1;
            case DEFAULT:
                return getLensKeyIndexByDisPlayMode();
            default:
                return CAMERA_DISPLAY_INDEX_1;
        }
    }

    private void onCameraChanged() {
        if (cameraIndexListener != null) {
            // Reports key indices, e.g. internal index 2 is reported as display index 1.
            cameraIndexListener.onChanged(getCameraKeyIndex(), getLensKeyIndex());
        }
    }

    private void setPeakThreshold(PeakFocusThreshold threshold) {
        // Events arriving before threshold values or a codec exist are ignored.
        if (cameraPeakThreshold == null || codecManager == null) {
            return;
        }

        float thresholdFactor = 0.0f;
        boolean isEnabled = true;

        switch (threshold) {
            case LOW:
                thresholdFactor = cameraPeakThreshold.getLowCameraPeakThreshold();
                break;

            case STANDARD:
                thresholdFactor = cameraPeakThreshold.getNormalCameraPeakThreshold();
                break;

            case HIGH:
                thresholdFactor = cameraPeakThreshold.getHighCameraPeakThreshold();
                break;

            // CLOSE and UNKNOWN disable peak focus, and the threshold factor stays 0.
            default:
                isEnabled = false;
                break;
        }

        codecManager.setPeakFocusThresholdEnabled(isEnabled);
        codecManager.setPeakFocusThreshold(thresholdFactor);
    }

    private void addSubscriptions() {
        // Drops any previous subscription set so a repeated attach does not deliver each event
        // twice.
        if (subscriptions != null && !subscriptions.isUnsubscribed()) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }

        subscriptions = new CompositeSubscription();
        subscriptions.add(UXSDKEventBus.getInstance().register(FPVWidget.PeakFocusThreshold.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<FPVWidget.PeakFocusThreshold>() {
                    @Override
                    public void call(FPVWidget.PeakFocusThreshold peakFocusThreshold) {
                        setPeakThreshold(peakFocusThreshold);
                    }
                }));
        subscriptions.add(UXSDKEventBus.getInstance().register(Events.OverexposureWarningStatus.class)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Action1<Events.OverexposureWarningStatus>() {
                    @Override
                    public void call(Events.OverexposureWarningStatus data) {
                        // Compared with the internal index, e.g. an event with index 2 applies
                        // while the right camera (key index 1) is shown.
                        if (data.getIndex() == currentCameraIndex && codecManager != null) {
                            codecManager.setOverexposureWarningEnabled(data.isEnabled());
                        }
                    }
                }));
    }

    private void setViewDimensions() {
        // Records the parent size only once per attach, because onAttachedToWindow resets
        // viewHeight to 0.
        if (viewHeight == 0) {
            View view = (View) getParent();
            viewWidth = view.getWidth();
            viewHeight = view.getHeight();
        }
    }
    //endregion

    //region Overrides
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if (isInEditMode()) {
            return;
        }

        addSubscriptions();
        // Clearing the dimensions makes the next layout record the parent size again.
        viewHeight = 0;
        viewWidth = 0;
        VideoSourcesAssignManager.getInstance().addListener(videoSourceListener);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The codec is not released here; that happens in onSurfaceTextureDestroyed.
        if (currentVideoFeed != null) {
            if (currentVideoFeed.getListeners().contains(videoDataListener)) {
                currentVideoFeed.removeVideoDataListener(videoDataListener);
            }
        }

        if (subscriptions != null) {
            subscriptions.unsubscribe();
            subscriptions = null;
        }
        VideoSourcesAssignManager.getInstance().removeListener(videoSourceListener);
        super.onDetachedFromWindow();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        setViewDimensions();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Posted so the overlay is rebuilt from the new size and position after the current size
        // change.
        post(()->initTextOverlay());
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        // The codec is created only once per surface. Without a KeyManager the surface and its
        // size are stored, and updateWidget retries when the model name arrives.
        if (codecManager == null) {
            // null.xxx 空指针异常 防护处理
            if (KeyManager.getInstance() == null) {
                videoSurface = surface;
                videoWidth = width;
                videoHeight = height;
                return;
            }
            codecManager = new DJICodecManager(getContext(), surface, width, height, isPrimaryVideoFeed ?
                    UsbAccessoryService.VideoStreamSource.Camera : UsbAccessoryService.VideoStreamSource.Fpv);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
        if (codecManager != null) {
            // Passes the current rotation so the codec can match the new surface size.
            codecManager.onSurfaceSizeChanged(width, height, rotationAngle);
        }
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (codecManager != null) {
            codecManager.cleanSurface();
            codecManager.destroyCodec();
            codecManager = null;
        }
        // Returning false tells TextureView not to release the SurfaceTexture itself.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
        // Detect video width and height change and call notifyCalculator
        if (codecManager == null) return;

        // Runs on each frame, but only a change in decoded size schedules a new calculation, e.g.
        // switching from 1280 x 720 to 1920 x 1080.
        if (videoHeight != codecManager.getVideoHeight() ||
                videoWidth != codecManager.getVideoWidth()) {
            videoWidth = codecManager.getVideoWidth();
            videoHeight = codecManager.getVideoHeight();
            delayCalculator();
        }
    }

    //endregion

    //region DJIKeys
    @Override
    public void initKey() {
        // Only product-level keys are added here; camera keys follow later from updateCameraKey.
        modelNameKey = ProductKey.create(ProductKey.MODEL_NAME);
        addDependentKey(modelNameKey);
        rcModeKey = RemoteControllerKey.create(RemoteControllerKey.MODE);
        addDependentKey(rcModeKey);

    }

    @Override
    public boolean shouldTrack() {
        return true;
    }

    @Override
    public void updateWidget(DJIKey key) {
        // Reacts to fields stored by transformValue for the same key, so it relies on that value
        // having arrived first.
        if (key.equals(modelNameKey)) {
            // Retries a codec creation that was deferred because KeyManager was missing.
            if (codecManager == null && videoSurface != null) {
                onSurfaceTextureAvailable(videoSurface, videoWidth, videoHeight);
            }

            updateVideoFeedOnAircraft(modelName);
        } else if (key.equals(cameraIndexDisplayNameKey)) {
            updateCameraName();
        } else if (key.equals(orientationKey)
                || key.equals(photoRatioKey)
                || key.equals(cameraModeKey)
                || key.equals(videoSizeKey)) {
            delayCalculator();
        } else if (key.equals(cameraVideoStreamSourceKey)){
            updateCameraName();
            onCameraChanged();
            delayCalculator();
        } else if (key.equals(cameraDisPlayModeKey)){
            // A display mode change can change the lens index from getLensKeyIndexByDisPlayMode.
            onCameraChanged();
        }
    }

    @Override
    public void transformValue(Object newValue, DJIKey changedKey) {
        if (changedKey.equals(modelNameKey)) {
            // Casts assume each key delivers the listed type; other keys are ignored.
            modelName = (Model) newValue;
        } else if (changedKey.equals(cameraIndexDisplayNameKey)) {
            cameraIndexDisplayName = (String) newValue;
        } else if (changedKey.equals(orientationKey)) {
            setRotationAngle((SettingsDefinitions.Orientation) newValue);
        } else if (changedKey.equals(cameraPeakThresholdKey)) {
            cameraPeakThreshold = (CameraPeakThreshold) newValue;
        } else if (changedKey.equals(cameraVideoStreamSourceKey)){
            currentCameraVideoStreamSource = (CameraVideoStreamSource) newValue;
        } else if (changedKey.equals(cameraDisPlayModeKey)){
            cameraDisplayMode = (SettingsDefinitions.DisplayMode) newValue;
        }
    }
    //endregion

    //region Listeners
    private VideoSourcesAssignManager.VideoSourceListener videoSourceListener = new VideoSourcesAssignManager.VideoSourceListener() {
        @Override
        public void onSourceChanged() {
            // Source reassignments re-register the feed and refresh index, keys and size.
            updateVideoFeed();
        }
    };
    //endregion

    //region Utils
    public void registerLiveVideo(VideoFeeder.VideoFeed videoFeed, boolean isPrimaryVideoFeed) {
        // The flag is set even when videoFeed is null, and the codec is still switched to match
        // it.
        this.isPrimaryVideoFeed = isPrimaryVideoFeed;

        if (videoFeed != null && videoDataListener != null) {
            // Detaches from the old feed first so one listener never feeds the decoder from two
            // feeds.
            if (currentVideoFeed != null) {
                if (currentVideoFeed.getListeners().contains(videoDataListener)) {
                    currentVideoFeed.removeVideoDataListener(videoDataListener);
                }
            }

            currentVideoFeed = videoFeed;
            currentVideoFeed.addVideoDataListener(videoDataListener);
        }

        // With no codec yet, the new flag takes effect when onSurfaceTextureAvailable creates one.
        if (codecManager != null) {
            codecManager.switchSource(this.isPrimaryVideoFeed ? UsbAccessoryService.VideoStreamSource.Camera :
                    UsbAccessoryService.VideoStreamSource.Fpv);
        }
    }
    //endregion

    //region Customization
    /**
     * Get the current camera index.
     *
     * @return Current camera index
     */
    public int getCameraKeyIndex() {
        int cameraKeyIndex;

        // Any other internal index, including -1, maps to -1.
        switch (currentCameraIndex) {
            case CAMERA_INDEX_0:
                cameraKeyIndex = 0;
                break;

            case CAMERA_INDEX_2:
                cameraKeyIndex = 1;
                break;

            case CAMERA_INDEX_4:
                cameraKeyIndex = 4;
                break;

            default:
                cameraKeyIndex = -1;
                break;
        }

        return cameraKeyIndex;
    }

    /**
     * Get the current video source.
     *
     * @return Video source used in this widget
     */
    public VideoSource getVideoSource() {
        return this.videoSource;
    }

    /**
     * Set the visibility of the camera name displayed in the overlay.
     *
     * @param isVisible Visibility
     */
    public void setSourceCameraNameVisibility(boolean isVisible) {
        isSourceCameraNameVisible = isVisible;
        // GONE removes the label from the overlay's vertical layout, so the side label moves up.
        textViewCameraName.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Set the visibility of the side of the camera displayed in the overlay.
     *
     * @param isVisible Visibility
     */
    public void setSourceCameraSideVisibility(boolean isVisible) {
        isSourceCameraSideVisible = isVisible;
        textViewCameraSide.setVisibility(isVisible ? VISIBLE : GONE);
    }

    /**
     * Set the video source used in this widget.
     */
    public void setVideoSource(VideoSource videoSource) {
        // Applies immediately; with AUTO and no known model the feed is left unchanged.
        this.videoSource = videoSource;
        updateVideoFeedOnAircraft(modelName);
    }

    /**
     * 设置相机索引监听器
     */
    public void setCameraIndexListener(CameraIndexListener listener) {
        // Passing null stops notifications.
        this.cameraIndexListener = listener;
    }
    //endregion
}
