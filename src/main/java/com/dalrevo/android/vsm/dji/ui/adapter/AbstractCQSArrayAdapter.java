/*
 * Renders each Integer item, a string resource id, as a row_cqs_content row with a label, either a
 * description icon or description text, and a trailing arrow. getView reuses rows through a
 * ViewHolder kept in the view tag, then asks per-item hooks how to style the row.
 * getDescriptionIconResId is required and decides icon versus text; getDescriptionTextResId and
 * getDescriptionText supply the text; shouldDisplayArrow and getArrowBgResId style the arrow;
 * isEnabled sets the row's opacity. By default the arrow is shown on arrow_right and the
 * description text is hidden.
 */
package com.dalrevo.android.vsm.dji.ui.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.res.ResourcesCompat;

import com.dalrevo.android.vsm.djishared.R;

public abstract class AbstractCQSArrayAdapter extends ArrayAdapter<Integer> {

    /**
     * Created once from the constructor's context and reused for every freshly inflated row.
     */
    private final LayoutInflater inflater;

    public AbstractCQSArrayAdapter(Context context, Integer[] values) {
        super(context, R.layout.row_cqs_content, values);
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when no recycled view is offered. Its child lookups are cached in
        // a ViewHolder stored as the tag, so recycled rows skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cqs_content, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.textView = (TextView) convertView.findViewById(R.id.label);
            viewHolder.imageView = (ImageView) convertView.findViewById(R.id.icon);
            viewHolder.descriptionTextView = (TextView) convertView.findViewById(R.id.description);
            viewHolder.arrow = (ImageView) convertView.findViewById(R.id.camera_newfn_first_item_arrow);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        Integer currentItem = getItem(position);
        // Each item is used as a string resource id for the label. A null item returns the row
        // without rebinding it.
        if (currentItem != null) {
            viewHolder.textView.setText(getContext().getString(currentItem));

            // An icon takes precedence over text. -1 means no icon, and the text hooks are then
            // consulted; any other value shows that drawable and hides the description. Every
            // branch sets visibility explicitly because a recycled row may still carry the
            // previous item's state.
            int descriptionImgId = getDescriptionIconResId(currentItem);
            if (descriptionImgId == -1) {
                viewHolder.imageView.setVisibility(View.INVISIBLE);
                // The text id has sentinel values: -1 hides the text, -2 uses the runtime string
                // from getDescriptionText, and anything else is treated as a string resource. For
                // example, -2 with getDescriptionText returning "4K" shows "4K".
                int descriptionTextId = getDescriptionTextResId(currentItem);
                if (descriptionTextId == -1) viewHolder.descriptionTextView.setVisibility(View.INVISIBLE);
                else if (descriptionTextId == -2) {
                    viewHolder.descriptionTextView.setText(getDescriptionText(currentItem));
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                }
                else {
                    viewHolder.descriptionTextView.setText(descriptionTextId);
                    viewHolder.descriptionTextView.setVisibility(View.VISIBLE);
                }
            } else {
                viewHolder.descriptionTextView.setVisibility(View.INVISIBLE);
                viewHolder.imageView.setImageResource(descriptionImgId);
                viewHolder.imageView.setVisibility(View.VISIBLE);
            }

            viewHolder.arrow.setVisibility(shouldDisplayArrow(currentItem) ? View.VISIBLE : View.INVISIBLE);

            // -1 means no arrow background. In that case the arrow is reset to transparent, so a
            // recycled row cannot keep the previous item's drawable. Other ids are resolved
            // against the context theme.
            int arrowBgRes = getArrowBgResId(currentItem);
            if (arrowBgRes != -1) {
                Drawable drawable = ResourcesCompat.getDrawable(getContext().getResources(), arrowBgRes, getContext().getTheme());
                viewHolder.arrow.setBackground(drawable);
            } else viewHolder.arrow.setBackgroundResource(R.color.transparent);
            // Rows for which isEnabled returns false are still drawn, but at 30% opacity.
            convertView.setAlpha(isEnabled(position) ? 1f : 0.3f);
        }
        return convertView;
    }

    protected boolean shouldDisplayArrow(Integer currentItem){
        return true;
    }

    protected int getDescriptionTextResId(Integer currentItem){
        return -1; // -1 hides the description text
    }

    /**
     * Consulted only when getDescriptionTextResId returns -2.
     */
    protected String getDescriptionText(Integer currentItem) {
        return "";
    }

    protected int getArrowBgResId(Integer currentItem) {
        return R.drawable.arrow_right;
    }

    @Override
    public boolean isEnabled(int position) {
        return super.isEnabled(position);
    }

    /**
     * Return -1 for no icon, or a drawable resource id to show in place of the description text.
     */
    protected abstract int getDescriptionIconResId(Integer currentItem);

    /**
     * Caches the child views of one inflated row and is stored as that row's tag.
     */
    static class ViewHolder {
        public ImageView imageView;
        public TextView textView;
        public TextView descriptionTextView;
        public ImageView arrow;
    }
}
