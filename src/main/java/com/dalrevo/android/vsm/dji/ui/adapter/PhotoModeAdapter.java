/*
 * Lists shoot-photo modes as rows and activates the row whose mode matches the stored
 * PhotoModeAndParams. BURST, AEB and INTERVAL rows show their current parameter as right-side
 * text. When such a row is active, it expands a sub-row holding an editor view. Row clicks (via
 * onItemClick) and editor changes are reported through PhotoModeAdapterListener without changing
 * the adapter's own state; the caller passes new values through setSelectedItem and refreshes the
 * list. getView and the editor callbacks read the stored params and the listener, so both setters
 * are needed before such rows are drawn or used.
 */
package com.dalrevo.android.vsm.dji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalrevo.android.domain.camera.settings.camera.PhotoAEBCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoBurstCount;
import com.dalrevo.android.domain.camera.settings.camera.PhotoTimeIntervalSettings;
import com.dalrevo.android.domain.camera.settings.camera.ShootPhotoMode;
import com.dalrevo.android.vsm.dji.drone.model.PhotoModeAndParams;
import com.dalrevo.android.vsm.dji.utils.DrawableUtils;
import com.dalrevo.android.vsm.dji.view.PhotoModeAebView;
import com.dalrevo.android.vsm.dji.view.PhotoModeBurstView;
import com.dalrevo.android.vsm.dji.view.PhotoModeIntervalView;
import com.dalrevo.android.vsm.djishared.R;

import java.util.List;
import java.util.Locale;
import java.util.Objects;

// photo row has submenu
public class PhotoModeAdapter extends ArrayAdapter<ShootPhotoMode> {

    /**
     * onChangePhotoMode is fired from onItemClick. The other three callbacks are fired by the
     * editor views inside expanded sub-rows.
     */
    public interface PhotoModeAdapterListener {

        void onChangePhotoMode(ShootPhotoMode photoMode);

        void onChangeAebParam(PhotoAEBCount aebCount);

        void onChangeBurstCount(PhotoBurstCount burstCount);

        void onChangeIntervalParam(PhotoTimeIntervalSettings intervalParam);
    }

    private static class ViewHolder {
        public RelativeLayout firstRow;
        public TextView textView;
        public ImageView leftImg;
        public TextView rightTxt;
        public RelativeLayout subRow0;
        /**
         * Records whether the view was inflated from the wide INTERVAL layout, so getView can tell
         * whether a recycled view fits the row.
         */
        public boolean wide;
    }

    /**
     * Holds the selected mode and its parameters. It is read on every getView and never modified
     * by this adapter.
     */
    private PhotoModeAndParams photoModeAndParamsInPrefs;
    private PhotoModeAdapterListener listener;


    /**
     * Used only for the sub-row editor views. Rows themselves are inflated through the context's
     * LAYOUT_INFLATER_SERVICE.
     */
    private LayoutInflater inflater;

    public PhotoModeAdapter(Context context,
                            LayoutInflater inflater,
                            List<ShootPhotoMode> photoModes) {
        super(context, R.layout.row_cqs_photo_mode, photoModes);
        this.inflater = inflater;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShootPhotoMode currentItem = getItem(position);
        // An id of 0 means no string, and the label is then left blank.
        int stringId = 0;
        if (currentItem != null) {
            stringId = DrawableUtils.getPhotoModeStringId(currentItem);
        }
        ViewHolder viewHolder;
        if (convertView == null
                || ((ViewHolder) convertView.getTag()).wide != (currentItem == ShootPhotoMode.INTERVAL)) {
            LayoutInflater li = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // The layout is chosen only on fresh inflation. A recycled view is reused only when its
            // layout matches the row's mode.
            if (currentItem == ShootPhotoMode.INTERVAL) {
                convertView = Objects.requireNonNull(li).inflate(R.layout.row_cqs_photo_mode_wide, parent, false);
            } else {
                convertView = Objects.requireNonNull(li).inflate(R.layout.row_cqs_photo_mode, parent, false);
            }
            viewHolder = new ViewHolder();
            viewHolder.wide = currentItem == ShootPhotoMode.INTERVAL;
            viewHolder.firstRow = (RelativeLayout) convertView.findViewById(R.id.cqs_photo_mode_first_row);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.cqs_photo_mode_label);
            viewHolder.leftImg = convertView.findViewById(R.id.cqs_photo_mode_left_img);
            viewHolder.rightTxt = convertView.findViewById(R.id.cqs_photo_mode_right_txt);
            viewHolder.subRow0 = (RelativeLayout) convertView.findViewById(R.id.cqs_photo_mode_sub_row_0);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        if (currentItem != null) {
            viewHolder.textView.setText(stringId > 0 ? getContext().getString(stringId) : "");
            // -1 means the mode has no icon. INVISIBLE keeps the image's space in the layout.
            int iconId = DrawableUtils.getPhotoModeIcon(currentItem);

            if (iconId == -1) {
                viewHolder.leftImg.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.leftImg.setImageResource(iconId);
                viewHolder.leftImg.setVisibility(View.VISIBLE);
            }

            // A row is active only when a stored selection exists and its mode is this row's enum
            // constant.
            boolean isActiveRow = isRowSelected(photoModeAndParamsInPrefs, currentItem);
            viewHolder.firstRow.setActivated(isActiveRow);

            // Each parameterized mode sets its right-side text and expands or collapses its
            // sub-row. The default branch hides the text and collapses the sub-row, so modes
            // without parameters never expand. Every branch sets visibility because rows are
            // recycled.
            switch (currentItem) {
                case BURST: {
                    viewHolder.rightTxt.setVisibility(View.VISIBLE);
                    setBurstText(viewHolder.rightTxt, photoModeAndParamsInPrefs.burstCount);
                    // Only the active row expands, and its editor is rebuilt on every bind.
                    if (isActiveRow){
                        viewHolder.subRow0.setVisibility(View.VISIBLE);
                        // add views to subRow0
                        processBurstSubRow(viewHolder.subRow0, photoModeAndParamsInPrefs.burstCount, parent);
                    } else {
                        viewHolder.subRow0.setVisibility(View.GONE);
                    }
                }
                break;
                case AEB: {
                    viewHolder.rightTxt.setVisibility(View.VISIBLE);
                    setAebText(viewHolder.rightTxt, photoModeAndParamsInPrefs.aebParam);
                    if (isActiveRow){
                        viewHolder.subRow0.setVisibility(View.VISIBLE);
                        // add views to subRow0
                        processAebSubRow(viewHolder.subRow0, photoModeAndParamsInPrefs.aebParam, parent);
                    } else {
                        viewHolder.subRow0.setVisibility(View.GONE);
                    }
                }
                break;
                case INTERVAL: {
                    viewHolder.rightTxt.setVisibility(View.VISIBLE);
                    setIntervalText(viewHolder.rightTxt, photoModeAndParamsInPrefs.intervalParam);
                    if (isActiveRow){
                        viewHolder.subRow0.setVisibility(View.VISIBLE);
                        // add views to subRow0
                        processIntervalSubRow(viewHolder.subRow0, photoModeAndParamsInPrefs.intervalParam, parent);
                    } else {
                        viewHolder.subRow0.setVisibility(View.GONE);
                    }
                }
                break;
                default: {
                    viewHolder.rightTxt.setVisibility(View.INVISIBLE);
                    viewHolder.subRow0.setVisibility(View.GONE);
                }
            }
        }
        return convertView;
    }


    private void processBurstSubRow(RelativeLayout subRow,
                                    PhotoBurstCount burstCount,
                                    ViewGroup parent) {
        // A fresh editor is inflated on each bind. The sub-row is cleared before it is added, so
        // the sub-row holds one child. The lambda reads the listener field when it fires, so a
        // listener set after binding still receives the change.
        PhotoModeBurstView view = (PhotoModeBurstView) inflater.inflate(R.layout.view_cqs_photo_mode_burst, parent, false);
        view.setListener(bc -> listener.onChangeBurstCount(bc));
        view.setSelectedValue(burstCount);

        subRow.removeAllViews();
        subRow.addView(view);
    }


    private void processAebSubRow(RelativeLayout subRow,
                                  PhotoAEBCount aebCount,
                                  ViewGroup parent) {
        PhotoModeAebView view = (PhotoModeAebView) inflater.inflate(R.layout.view_cqs_photo_mode_aeb, parent, false);

        view.setListener(aeb -> listener.onChangeAebParam(aeb));
        view.setSelectedValue(aebCount);

        subRow.removeAllViews();
        subRow.addView(view);
    }

    private void processIntervalSubRow(RelativeLayout subRow,
                                       PhotoTimeIntervalSettings intervalParam,
                                       ViewGroup parent) {
        PhotoModeIntervalView view = (PhotoModeIntervalView) inflater.inflate(R.layout.view_cqs_photo_mode_interval, parent, false);

        view.setListener(val -> listener.onChangeIntervalParam(val));
        view.setSelectedIntervalParam(intervalParam);

        subRow.removeAllViews();
        subRow.addView(view);
    }

    /**
     * Maps the enum to its shot count; for example, BURST_COUNT_5 shows "5". A null count clears
     * the text.
     */
    private static void setBurstText(TextView rightTxt, PhotoBurstCount burstCount) {

        if (burstCount != null){
            switch (burstCount) {
                case BURST_COUNT_3:
                    rightTxt.setText("3");
                    break;
                case BURST_COUNT_5:
                    rightTxt.setText("5");
                    break;
                case BURST_COUNT_7:
                    rightTxt.setText("7");
                    break;
            }
        }
        else rightTxt.setText("");
    }

    /**
     * Same mapping as burst, except that a count outside 3, 5 and 7 also clears the text.
     */
    private void setAebText(TextView aebTxt, PhotoAEBCount aebCount) {
        if (aebCount != null){
            switch (aebCount) {
                case AEB_COUNT_3:
                    aebTxt.setText("3");
                    break;
                case AEB_COUNT_5:
                    aebTxt.setText("5");
                    break;
                case AEB_COUNT_7:
                    aebTxt.setText("7");
                    break;
                default:
                    aebTxt.setText("");
                    break;
            }
        }
        else aebTxt.setText("");
    }

    /**
     * For example, a 5-second interval with 10 captures shows "shoot every 5s, 10 shots".
     * Locale.US keeps ASCII digits whatever the device locale.
     */
    private static void setIntervalText(TextView intTxt, PhotoTimeIntervalSettings interval) {
        int count = interval.getCaptureCount();
        int secs = interval.getTimeIntervalInSeconds();
        intTxt.setText(String.format(Locale.US, "shoot every %1ds, %1d shots", secs, count));
    }

    /**
     * Replaces the stored selection without notifying the list. The caller must refresh the list
     * for rows to re-highlight or expand.
     */
    public void setSelectedItem(PhotoModeAndParams photoModeAndParamsInPrefs) {
        this.photoModeAndParamsInPrefs = photoModeAndParamsInPrefs;
    }

    public void setListener(PhotoModeAdapterListener listener) {
        this.listener = listener;
    }

    /**
     * Forwards the tapped mode only. The highlight moves once the caller supplies new state
     * through setSelectedItem.
     */
    public void onItemClick(int position) {
        ShootPhotoMode photoMode = getItem(position);
        listener.onChangePhotoMode(photoMode);
    }


    /**
     * Enum constants are singletons, so == compares modes exactly. A null selection matches no
     * row.
     */
    private boolean isRowSelected(PhotoModeAndParams pmap,
                                  ShootPhotoMode curPhotoMode) {
        boolean res = (pmap != null) && (pmap.mode == curPhotoMode);
        return res;
    }

}
