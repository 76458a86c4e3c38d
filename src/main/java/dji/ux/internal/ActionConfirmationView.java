/*
 * Asks the user to confirm deleting one saved simulator preset, shown as a page inside a
 * multi-page dialog. The preset key arrives through onPageLoaded and is formatted into the
 * on-screen message. The positive button calls SimulatorPresetUtils.deletePreset with that key and
 * then posts a page-change event on UXSDKEventBus asking for the previous page with the flag true.
 * The negative button posts the same event with false and deletes nothing.
 */
package dji.ux.internal;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.common.bus.UXSDKEventBus;
import dji.ux.R;
import dji.ux.utils.SimulatorPresetUtils;

/**
 * Confirm perform the delete operation
 */
public class ActionConfirmationView extends MultiplePageDialogPageView implements View.OnClickListener{

    /**
     * Holds the key from the last non-null onPageLoaded call; it stays null until such a call
     * arrives.
     */
    private String key;

    private TextView confirmationMessageTextView;
    private TextView positiveButtonTextView;
    private TextView negativeButtonTextView;

    private SimulatorPresetUtils simulatorPresetUtils;

    //region Constructor
    public ActionConfirmationView(Context context) {
        super(context);
        // The layout must be inflated before init runs, because init looks up the child views by
        // id.
        LinearLayout.inflate(context, R.layout.action_confirmation_view, this);
        init();
    }
    //endregion

    //region Initialization
    private void init() {
        simulatorPresetUtils = SimulatorPresetUtils.getInstance();

        confirmationMessageTextView = (TextView) findViewById(R.id.confirmation_message);
        positiveButtonTextView = (TextView) findViewById(R.id.textview_button_positive);
        negativeButtonTextView = (TextView) findViewById(R.id.textview_button_negative);
        positiveButtonTextView.setOnClickListener(this);
        negativeButtonTextView.setOnClickListener(this);
    }
    //endregion

    //region Action confirmation logic
    private void updateConfirmationMessage () {
        // The key is passed as a format argument to the string resource, so the message names the
        // preset being deleted.
        String message = getResources().getString(R.string.simulator_save_preset_delete, key);
        confirmationMessageTextView.setText(message);
    }

    private void loadPreviousPage (boolean performAction) {
        // The boolean tells whoever handles the event whether the confirmed action was carried out
        // before going back.
        UXSDKEventBus.getInstance().post(new Events.MultiPageDialogPageChangeEvent
                        (performAction, Events.MultiPageDialogPageChangeEvent.Page.PREVIOUS));
    }
    //endregion

    //region Callbacks
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.textview_button_positive) {
            // The preset is deleted before the page change is posted, so the previous page is
            // shown after the deletion call has returned.
            simulatorPresetUtils.deletePreset(key);
            loadPreviousPage (true);
        } else if (id == R.id.textview_button_negative) {
            loadPreviousPage(false);
        }
    }
    //endregion

    //region System events
    @Override
    public void onPageLoaded(Object object) {
        super.onPageLoaded(object);
        // A null object leaves the earlier key and message in place; a non-null object is cast to
        // String, so any other type throws ClassCastException.
        if(object != null) {
            key = (String) object;
            updateConfirmationMessage();
        }
    }
    //endregion
}
