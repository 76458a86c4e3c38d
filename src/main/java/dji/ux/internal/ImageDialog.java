/*
 * Builds a dialog from the widget_image_dlg layout with an optional top icon, a description, an
 * optional image with a second text below it, and up to two buttons. The constructor loads the
 * layout and looks up every view, so the chainable setters work right after construction, before
 * the dialog is shown. onCreate then sizes the window from a width dimension. Buttons stay hidden
 * until a text setter shows them. A click goes to the listener set for that button or, if none is
 * set, dismisses the dialog.
 */
package dji.ux.internal;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import dji.ux.R;
import dji.ux.base.a;

public class ImageDialog extends a implements View.OnClickListener {
    private ImageView buttonDivider;
    private LinearLayout buttonLayout;
    private TextView buttonLeft;
    private TextView buttonRight;
    private ImageView contentDivider;
    private ImageView descImage;
    private TextView descView;
    private TextView descViewBelowImage;

    private DialogInterface.OnClickListener leftClickListener;
    private DialogInterface.OnClickListener rightClickListener;
    private ImageView titleIcon;
    private TextView titleView;
    private int widthId;

    public ImageDialog(Context context) {
        super(context);
        this.widthId = R.dimen.image_dialog_width;
        init();
    }

    public ImageDialog enableRightBtn(boolean flag) {
        this.buttonRight.setEnabled(flag);
        return this;
    }

    public ImageDialog hideBottomIcon() {
        this.descImage.setVisibility(View.GONE);
        return this;
    }

    /**
     * Hides the whole button row; a later text setter makes the row and that button visible again.
     */
    public ImageDialog hideBtnLy() {
        this.buttonLayout.setVisibility(View.GONE);
        this.buttonLeft.setVisibility(View.GONE);
        this.buttonRight.setVisibility(View.GONE);
        this.buttonDivider.setVisibility(View.GONE);
        return this;
    }

    public ImageDialog hideLeftBtn() {
        this.buttonLeft.setVisibility(View.GONE);
        // The divider is hidden along with the left button, leaving the right button alone in the
        // row.
        this.buttonDivider.setVisibility(View.GONE);
        return this;
    }

    public void init() {
        // Feature 1 is Window.FEATURE_NO_TITLE, and it must be requested before setContentView, so
        // the layout's own title view is the only title shown.
        requestWindowFeature(1);
        setContentView(R.layout.widget_image_dlg);
        this.titleIcon = (ImageView) findViewById(R.id.imageview_dlg_title_icon);
        this.titleView = (TextView) findViewById(R.id.imageview_dlg_title);
        this.descView = (TextView) findViewById(R.id.imageview_dlg_desc);
        this.descImage = (ImageView) findViewById(R.id.imageview_dlg_img);
        this.descViewBelowImage = (TextView) findViewById(R.id.desc_below_image);
        this.contentDivider = (ImageView) findViewById(R.id.imageview_dlg_divider_img);
        this.buttonLayout = (LinearLayout) findViewById(R.id.imageview_dlg_btn_ly);
        this.buttonLeft = (TextView) findViewById(R.id.imageview_button_left);
        this.buttonRight = (TextView) findViewById(R.id.imageview_button_right);
        this.buttonDivider = (ImageView) findViewById(R.id.imageview_divider);
        // The button row and both dividers start hidden; setLeftBtnText and setRightBtnText reveal
        // them.
        this.buttonLayout.setVisibility(View.GONE);
        this.buttonDivider.setVisibility(View.GONE);
        this.contentDivider.setVisibility(View.GONE);
        this.buttonLeft.setOnClickListener(this);
        this.buttonRight.setOnClickListener(this);
        // Resource id 0 hides the icon until a real drawable is set.
        setTopIconResource(0);
    }

    public void onClick(View view) {
        int id = view.getId();
        // A set listener takes over the click; otherwise the dialog just closes
        if (R.id.imageview_button_left == id) {
            if (this.leftClickListener != null) {
                // The listener receives 0 for the left button and 1 for the right, and the dialog
                // stays open unless the listener dismisses it.
                this.leftClickListener.onClick(this, 0);
                return;
            }
        } else if (R.id.imageview_button_right == id) {
            if (this.rightClickListener != null) {
                this.rightClickListener.onClick(this, 1);
                return;
            }
        } else {
            // Clicks from any other view leave the dialog open.
            return;
        }
        dismiss();
    }

    protected void onCreate(Bundle savedInstanceState) {
        // The width comes from the widthId dimension, truncated to a whole pixel count.
        adjustAttrs((int) getContext().getResources().getDimension(this.widthId), -2, 0, 17, false, false);
    }

    public ImageDialog setBottomIconResource(int resId) {
        this.descImage.setImageResource(resId);
        this.descImage.setVisibility(View.VISIBLE);
        return this;
    }

    public ImageDialog setDescStr(String text) {
        this.descView.setText(text);
        return this;
    }

    public ImageDialog setDescStrBelowImage(String text) {
        this.descViewBelowImage.setText(text);
        return this;
    }

    public ImageDialog setLeftBtnClickListenr(DialogInterface.OnClickListener listener) {
        this.leftClickListener = listener;
        return this;
    }

    public ImageDialog setLeftBtnText(int resId) {
        // Resolves the string resource and delegates, so both overloads reveal the row the same
        // way.
        return setLeftBtnText(getContext().getString(resId));
    }

    public ImageDialog setLeftBtnText(String text) {
        this.buttonLayout.setVisibility(View.VISIBLE);
        // The left setter hides the divider between the buttons while the right setter shows it,
        // so when both buttons are used, call setLeftBtnText before setRightBtnText or the divider
        // disappears.
        this.buttonDivider.setVisibility(View.GONE);
        this.contentDivider.setVisibility(View.VISIBLE);
        this.buttonLeft.setVisibility(View.VISIBLE);
        this.buttonLeft.setText(text);
        return this;
    }

    public ImageDialog setRightBtnClickListener(DialogInterface.OnClickListener listener) {
        this.rightClickListener = listener;
        return this;
    }

    public ImageDialog setRightBtnText(int resId) {
        return setRightBtnText(getContext().getString(resId));
    }

    public ImageDialog setRightBtnText(String text) {
        this.buttonLayout.setVisibility(View.VISIBLE);
        this.buttonDivider.setVisibility(View.VISIBLE);
        this.contentDivider.setVisibility(View.VISIBLE);
        this.buttonRight.setVisibility(View.VISIBLE);
        this.buttonRight.setText(text);
        return this;
    }

    public ImageDialog setTitleStr(String text) {
        this.titleView.setText(text);
        return this;
    }

    public ImageDialog setTopIconResource(int resId) {
        this.titleIcon.setBackgroundResource(resId);
        // Zero hides the icon; any other id shows it with that drawable as its background.
        this.titleIcon.setVisibility(resId == 0 ? View.GONE : View.VISIBLE);
        return this;
    }

    /**
     * Takes a View visibility constant such as View.GONE.
     */
    public ImageDialog visibleDescTxt(int visibility) {
        this.descView.setVisibility(visibility);
        return this;
    }

    public ImageDialog visibleDescTxtBelowImage(int visibility) {
        this.descViewBelowImage.setVisibility(visibility);
        return this;
    }
}
