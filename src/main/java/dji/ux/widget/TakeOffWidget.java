/*
 * Drives a single button that asks the flight controller to take off, land, confirm a landing or
 * cancel a landing. Six flight-controller keys are watched: transformValue copies each new value
 * into a field, and updateWidget uses those fields to enable the button, pick its icon and show or
 * hide the widget. A tap either cancels an auto-landing at once or opens a sliding dialog whose
 * right button or checkbox runs the chosen action through KeyManager. Each action's result goes to
 * an on...Result method, which shows an error dialog only when an error is present. The dialog is
 * created once and reused, and operateType records which operation it is currently asking about.
 */
package dji.ux.widget;

import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;

import dji.common.error.DJIError;
import dji.keysdk.DJIKey;
import dji.keysdk.FlightControllerKey;
import dji.keysdk.KeyManager;
import dji.keysdk.callback.ActionCallback;
import dji.ux.R;
import dji.ux.base.e;
import dji.ux.c.a.h;
import dji.ux.internal.SlidingDialog;
import dji.ux.model.base.BaseWidgetAppearances;
import dji.ux.utils.DJIProductUtil;
import dji.ux.utils.DJIUnitUtil;

/**
 * This class creates the TakeOff widget that handles take off, landing, and landing
 * confirmation action.
 */

public class TakeOffWidget extends e {
    private static final String TAG = "TakeOffWidget";

    /**
     * Codes for the operation the dialog is asking about. showTipDialog accepts TAKEOFF only on
     * the ground and LAND or CONFIRM_LAND only in flight, and NONE means no question is pending.
     */
    private static final int OPERATE_TYPE_NONE = 0;
    private static final int OPERATE_TYPE_TAKEOFF = 1;
    private static final int OPERATE_TYPE_LAND = 2;
    private static final int OPERATE_TYPE_CONFIRM_LAND = 3;
    /**
     * Take-off height in metres, used only for the dialog text: it is formatted with
     * R.string.metric or converted for R.string.imperial, and is never sent to the aircraft.
     */
    private static final float HEIGHT_TAKEOFF = 1.2f;

    private h widgetAppearances;

    /**
     * Created on the first showTipDialog call and reused after that, so its listeners are attached
     * only once.
     */
    private SlidingDialog slideDialog = null;

    /**
     * Reset to NONE when the dialog is dismissed or a request is rejected. The left-button handler
     * and updateTakeOffAlertDlg read it to choose what to do and what to say.
     */
    private int operateType = OPERATE_TYPE_NONE;

    private int takeoffResId, landingResId, cancelLandingResId;
    /**
     * Icon id last put on the foreground image. onClick compares it with the three ids above to
     * decide what a tap means, and while it is still 0 a tap is treated as take-off.
     */
    private int currentResId;

    private DJIKey areMotorsOnKey;
    private DJIKey isFlyingKey;
    private DJIKey isAutoLandingKey;
    private DJIKey isGoingHomeKey;
    private DJIKey flightModeStringKey;
    private DJIKey isLandingConfNeededKey;

    /**
     * Latest values of the watched keys, written by transformValue and read by updateWidget, the
     * dialog code and the take-off failure callback.
     */
    private boolean areMotorsOn;
    private boolean isFlying;
    private boolean isLanding;
    private boolean isGoingHome;
    private String flightModeString;
    private boolean isLandingConfirmationNeeded;

    //region Life-cycle
    public TakeOffWidget(Context context) {
        this(context, null, 0);
    }

    public TakeOffWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TakeOffWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
    //endregion

    //region private logic method
    private void hideSlideDialog() {
        // Does nothing when the dialog was never created or is already closed, so callers need no
        // checks of their own.
        if (slideDialog != null && slideDialog.isShowing()) {
            slideDialog.dismiss();
        }
    }

    /**
     * Matches the request against the current flight state. For example, with isFlying true a
     * TAKEOFF request returns false, and on the ground LAND and CONFIRM_LAND both return false, so
     * a request that no longer fits the state opens no dialog.
     */
    private boolean isValidOperateType(int operateType) {
        boolean isValid = false;
        if (isFlying) {
            if (operateType == OPERATE_TYPE_CONFIRM_LAND || operateType == OPERATE_TYPE_LAND) {
                isValid = true;
            }
        } else {
            if (operateType == OPERATE_TYPE_TAKEOFF) {
                isValid = true;
            }
        }
        return isValid;
    }

    private void showTipDialog(final int operateType) {
        if (slideDialog == null) {
            slideDialog = new SlidingDialog(getContext());
            // The left button closes the dialog and, if the pending question is a landing
            // confirmation, also asks the aircraft to cancel the landing. Ticking the checkbox
            // (shown in the take-off dialog) and pressing the right button (shown in the landing
            // dialogs) both run the confirmed action.
            slideDialog.setOnEventListener(new SlidingDialog.OnEventListener() {
                @Override
                public void onLeftBtnClick(DialogInterface dialog, int type) {
                    hideSlideDialog();
                    if (TakeOffWidget.this.operateType == OPERATE_TYPE_CONFIRM_LAND) {
                        performCancelLandingAction();
                    }
                }

                @Override
                public void onCbChecked(DialogInterface dialog, boolean isChecked, int type) {
                    if (isChecked) {
                        handleTipDlgRightBtnClick();
                    }
                }

                @Override
                public void onRightBtnClick(DialogInterface dialog, int type) {
                    handleTipDlgRightBtnClick();
                }
            });

            // Every dismissal, whichever way it happens, clears the pending operation.
            slideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    TakeOffWidget.this.operateType = OPERATE_TYPE_NONE;
                }
            });
        }

        // A request that does not fit the flight state opens nothing and clears operateType, even
        // while a dialog is already open.
        if (!isValidOperateType(operateType)) {
            TakeOffWidget.this.operateType = OPERATE_TYPE_NONE;
            return;
        }

        // While a dialog is showing, a new valid request is ignored and operateType keeps its
        // earlier value.
        if (slideDialog != null && !slideDialog.isShowing()) {
            TakeOffWidget.this.operateType = operateType;
            updateTakeOffAlertDlg();
        }
    }

    private void updateTakeOffAlertDlg() {
        String title;
        String message;
        Context context = getContext();

        // In flight the dialog asks about landing, with a right button and no checkbox. On the
        // ground it asks about take-off, with a checkbox and no right button, so the user confirms
        // take-off by ticking the box.
        if (isFlying) {
            if (operateType == OPERATE_TYPE_LAND) {
                title = context.getString(R.string.left_menu_land);
                message = context.getString(R.string.left_menu_land_desc);
            } else {
                title = context.getString(R.string.confirm_land_title);
                message = context.getString(R.string.confirm_land_desc);
            }
            slideDialog.setTopIcon(R.drawable.leftmenu_dlg_landing);
            slideDialog.setCbVisibility(View.GONE);
            slideDialog.setRightBtnVisibility(View.VISIBLE);
        } else {
            slideDialog.setTopIcon(R.drawable.leftmenu_dlg_takeoff);
            String takeOffHeight;
            // The height text follows the shared unit setting. For imperial units, 1.2 goes
            // through metricToImperialByLength first; otherwise it is formatted as is with
            // R.string.metric.
            if (e.value_Unit_Type == DJIUnitUtil.UnitType.IMPERIAL) {
                float imperialHeight = DJIUnitUtil.metricToImperialByLength(HEIGHT_TAKEOFF);
                takeOffHeight = context.getString(R.string.imperial, imperialHeight);
            } else {
                takeOffHeight = context.getString(R.string.metric, HEIGHT_TAKEOFF);
            }
            // A flight mode string containing atti in any letter case selects the alternative
            // take-off message. A null string gets the normal one.
            if (flightModeString != null && flightModeString.toLowerCase().contains("atti")) {
                message = context.getString(R.string.takeoff_inatti, takeOffHeight);
            } else {
                message = context.getString(R.string.left_menu_takeoff_desc, takeOffHeight);
            }
            title = context.getString(R.string.left_menu_takeoff);
            slideDialog.setCbVisibility(View.VISIBLE);
            slideDialog.setCbTxt(context.getString(R.string.left_menu_takeoff_switch));
            slideDialog.setRightBtnVisibility(View.GONE);
        }

        slideDialog.setEtVisibility(View.GONE, InputType.TYPE_NULL);
        slideDialog.setType(1);

        slideDialog.setTitleStr(title);
        slideDialog.setDesc(message);

        slideDialog.show();
    }

    /**
     * Picks the action from the current flight state, not from operateType. In flight it confirms
     * the landing when the aircraft says confirmation is needed and otherwise starts a landing; on
     * the ground it takes off.
     */
    private void handleTipDlgRightBtnClick() {
        hideSlideDialog();
        if (isFlying) {
            if (isLandingConfirmationNeeded) {
                performLandingConfirmationAction();
            } else {
                performLandingAction();
            }
        } else {
            performTakeOffAction();
        }
    }

    private void updateWidgetVisibility() {
        // Hidden while returning home unless an auto-landing is in progress. For example,
        // isGoingHome true with isLanding false gives GONE, and both true gives VISIBLE.
        setVisibility(isGoingHome && !isLanding ? View.GONE : View.VISIBLE);
    }
    //endregion

    @Override
    protected BaseWidgetAppearances getWidgetAppearances() {
        if (widgetAppearances == null) {
            widgetAppearances = new h();
        }
        return widgetAppearances;
    }

    @Override
    public void initKey() {
        // Each key is created before it is registered. transformValue and updateWidget identify
        // incoming updates by comparing them with these fields using equals.
        areMotorsOnKey = FlightControllerKey.create(FlightControllerKey.ARE_MOTOR_ON);
        isFlyingKey = FlightControllerKey.create(FlightControllerKey.IS_FLYING);
        isAutoLandingKey = FlightControllerKey.create(FlightControllerKey.IS_LANDING);
        flightModeStringKey = FlightControllerKey.create(FlightControllerKey.FLIGHT_MODE_STRING);
        isLandingConfNeededKey = FlightControllerKey.create(FlightControllerKey.IS_LANDING_CONFIRMATION_NEEDED);
        isGoingHomeKey = FlightControllerKey.create(FlightControllerKey.IS_GOING_HOME);

        addDependentKey(isGoingHomeKey);
        addDependentKey(areMotorsOnKey);
        addDependentKey(isFlyingKey);
        addDependentKey(isAutoLandingKey);
        addDependentKey(flightModeStringKey);
        addDependentKey(isLandingConfNeededKey);
    }

    @Override
    public void initView(Context context, AttributeSet attrs, int defStyle) {
        super.initView(context, attrs, defStyle);

        // The three icon ids double as state markers: onClick reads currentResId to tell take-off,
        // landing and cancel-landing apart.
        takeoffResId = R.drawable.leftmenu_dlg_takeoff;
        landingResId = R.drawable.leftmenu_dlg_landing;
        cancelLandingResId = R.drawable.leftmenu_dlg_cancel;
        defaultResId = takeoffResId;

        imageForeground = (ImageView) findViewById(R.id.image_button_foreground);
        imageBackground = (ImageButton) findViewById(R.id.image_button_background);
        // Taps on the background button reach onClick below.
        imageBackground.setOnClickListener(this);
    }

    /**
     * Passing false also closes any open dialog, so a landing question does not stay up once the
     * take-off icon returns.
     */
    public void onTakeOffStatusChange(boolean isFlying) {
        if (isFlying) {
            currentResId = landingResId;
        } else {
            currentResId = takeoffResId;
            hideSlideDialog();
        }
        imageForeground.setImageResource(currentResId);
    }
    /**
     * Disabling also fades the icon to half opacity; enabling restores full opacity.
     */
    public void onTakeOffEnable(boolean isEnabled) {
        setEnabled(isEnabled);
        imageBackground.setEnabled(isEnabled);
        imageForeground.setAlpha(isEnabled ? 1.0f : 0.5f);
    }
    /**
     * Success and failure share this path: a null error does nothing, and a non-null one shows its
     * description in an error dialog. The other result methods below work the same way.
     */
    public void onTakeOffActionResult(DJIError error) {
        if (error != null) {
            showErrorDlg(error.getDescription());
        }
    }

    public void onCancelLandingActionResult(DJIError error) {
        if (error != null) {
            showErrorDlg(error.getDescription());
        }
    }

    /**
     * Shows the cancel icon during an auto-landing, so the next tap cancels the landing instead of
     * opening a dialog.
     */
    public void onLandingStatusChange(boolean isAutoLanding) {
        currentResId = isAutoLanding ? cancelLandingResId : landingResId ;
        imageForeground.setImageResource(currentResId);
    }

    public void onLandingActionResult(DJIError error) {
        if (error != null) {
            showErrorDlg(error.getDescription());
        }
    }

    public void onLandingConfirmedResult(DJIError error) {
        if (error != null) {
            showErrorDlg(error.getDescription());
        }
    }

    //region Callback
    @Override
    public void onClick(View view) {

        // Cancel-landing runs at once without a dialog. Any other icon opens the dialog: the
        // landing icon asks as LAND, and everything else, including the initial state, asks as
        // TAKEOFF.
        if (currentResId == cancelLandingResId) {
            hideSlideDialog();
            performCancelLandingAction();
        } else {
            int type = (currentResId == landingResId ? OPERATE_TYPE_LAND : OPERATE_TYPE_TAKEOFF);
            showTipDialog(type);
        }
    }
    //endregion

    //region customized view methods
    @Override
    public void destroy() {
        hideSlideDialog();
        super.destroy();
    }

    @Override
    public void transformValue(Object value, DJIKey key) {
        // Each value is cast to the type its key delivers, and a key not listed here is ignored.
        if (key.equals(isFlyingKey)) {
            isFlying = (boolean) value;
        } else if (key.equals(areMotorsOnKey)) {
            areMotorsOn = (boolean) value;
        } else if (key.equals(isAutoLandingKey)) {
            isLanding = (boolean) value;
        } else if (key.equals(flightModeStringKey)) {
            flightModeString = (String) value;
        } else if (key.equals(isLandingConfNeededKey)) {
            isLandingConfirmationNeeded = (boolean) value;
        } else if (key.equals(isGoingHomeKey)) {
            isGoingHome = (boolean) value;
        }
    }

    @Override
    public void updateWidget(DJIKey key) {

        // Go-home and auto-landing updates change visibility and then fall through to the button
        // logic below. A landing-confirmation update only opens the confirm dialog and returns; it
        // skips the dialog when the product check on the next lines returns true.
        if (key.equals(isGoingHomeKey)
                || key.equals(isAutoLandingKey)) {
            updateWidgetVisibility();
        } else if (key.equals(isLandingConfNeededKey)) {
            if (isLandingConfirmationNeeded
                    && !DJIProductUtil.isMatrice100()) {
                showTipDialog(OPERATE_TYPE_CONFIRM_LAND);
            }
            return;
        }

        // With motors on but not flying, the button is disabled. Otherwise the icon follows the
        // state: motors off gives take-off, an auto-landing gives cancel-landing, and flying
        // without one gives landing. For example, areMotorsOn, isFlying and isLanding all true
        // enables the button with the cancel icon.
        if (areMotorsOn && !isFlying) {
            onTakeOffEnable(false);
        } else {
            onTakeOffEnable(true);
            if (!areMotorsOn) {
                onTakeOffStatusChange(false);
            } else if (isLanding) {
                onLandingStatusChange(true);
            } else {
                onTakeOffStatusChange(true);
            }
        }
    }
    //endregion

    //region Actions
    public void performTakeOffAction() {
        // Without a KeyManager instance nothing is sent and no result method is called; the same
        // holds for the three actions below.
        FlightControllerKey Key =
                FlightControllerKey.create(FlightControllerKey.TAKE_OFF);
        if (KeyManager.getInstance() != null) {
            KeyManager.getInstance().performAction(Key, new ActionCallback() {
                @Override
                public void onSuccess() {
                    onTakeOffActionResult(null);
                }

                @Override
                public void onFailure(DJIError error) {
                    // Motors already running: the error is not reported
                    if (areMotorsOn) {
                        onTakeOffActionResult(null);
                    } else {
                        onTakeOffActionResult(error);
                    }
                }
            }, new Object[0]);
        }
    }

    /**
     * Starts an automatic landing. It is reached from the dialog's right button when no landing
     * confirmation is needed.
     */
    public void performLandingAction() {
        FlightControllerKey Key =
                FlightControllerKey.create(FlightControllerKey.START_LANDING);
        if (KeyManager.getInstance() != null) {
            KeyManager.getInstance().performAction(Key, new ActionCallback() {
                @Override
                public void onSuccess() {
                    onLandingActionResult(null);
                }

                @Override
                public void onFailure(DJIError error) {
                    onLandingActionResult(error);
                }
            }, new Object[0]);
        }
    }

    /**
     * Asks the aircraft to stop an automatic landing. It is reached from a tap on the cancel icon
     * or from the left button of the confirm-landing dialog.
     */
    public void performCancelLandingAction() {
        FlightControllerKey Key =
                FlightControllerKey.create(FlightControllerKey.CANCEL_LANDING);
        if (KeyManager.getInstance() != null) {
            KeyManager.getInstance().performAction(Key, new ActionCallback() {
                @Override
                public void onSuccess() {
                    onCancelLandingActionResult(null);
                }

                @Override
                public void onFailure(DJIError error) {
                    onCancelLandingActionResult(error);
                }
            }, new Object[0]);
        }
    }

    /**
     * Confirms a landing the aircraft is waiting on. It is reached from the dialog's right button
     * while isLandingConfirmationNeeded is true.
     */
    public void performLandingConfirmationAction() {
        if (KeyManager.getInstance() != null) {
            FlightControllerKey Key =
                    FlightControllerKey.create(FlightControllerKey.CONFIRM_LANDING);
            KeyManager.getInstance().performAction(Key, new ActionCallback() {
                @Override
                public void onSuccess() {
                    onLandingConfirmedResult(null);
                }

                @Override
                public void onFailure(DJIError error) {
                    onLandingConfirmedResult(error);
                }
            }, new Object[0]);
        }
    }
    //endregion
}
