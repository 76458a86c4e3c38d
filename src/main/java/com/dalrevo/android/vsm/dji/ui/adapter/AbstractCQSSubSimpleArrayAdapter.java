/*
 * Binds Integer string-resource items into row_cqs_content_sub_simple rows, each with a label, an
 * optional icon, and an activated state for one selected position. Icons come from an optional
 * array that parallels the values and is indexed by row position. setSelectedItem only stores the
 * index and does not notify the list, so the caller refreshes the list for a new highlight to
 * show.
 */
package com.dalrevo.android.vsm.dji.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalrevo.android.vsm.djishared.R;

public class AbstractCQSSubSimpleArrayAdapter extends ArrayAdapter<Integer> {

    private final LayoutInflater inflater;
    /**
     * This stays null when the two-argument constructor is used, and then no row shows an icon.
     * When set, it must hold an entry for every position, with -1 meaning no icon.
     */
    private Integer[] icons = null;
    /**
     * -1 matches no position, so no row is activated until setSelectedItem is called.
     */
    private int selectedItem = -1;

    /**
     *
     * {@code icons[i] = -1 if item i has no icon}
     */
    public AbstractCQSSubSimpleArrayAdapter(Context context, Integer[] values, Integer[] icons) {
        super(context, R.layout.row_cqs_content_sub_simple, values);
        this.icons = icons;
        this.inflater = LayoutInflater.from(context);
    }

    public AbstractCQSSubSimpleArrayAdapter(Context context, Integer[] values) {
        super(context, R.layout.row_cqs_content_sub_simple, values);
        this.inflater = LayoutInflater.from(context);
    }

    public void setSelectedItem(int selectedItem){
        this.selectedItem = selectedItem;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.row_cqs_content_sub_simple, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.selector = (ImageView) convertView.findViewById(R.id.cqs_sub_simple_icon);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.cqs_sub_simple_label);
            convertView.setTag(viewHolder);
        } else
            viewHolder = (ViewHolder) convertView.getTag();

        Integer currentItem = getItem(position);
        if(currentItem != null){

            viewHolder.textView.setText(getContext().getString(currentItem));

            // For example, with icons {R.drawable.a, -1}, row 0 shows the icon. Row 1 hides its
            // icon with GONE, which frees the icon's space.
            if (icons != null && icons[position] != -1) {
                viewHolder.selector.setVisibility(View.VISIBLE);
                viewHolder.selector.setImageResource(icons[position]);
            } else {
                viewHolder.selector.setVisibility(View.GONE);
            }

            // Activation is set on every bind, so a recycled view does not keep another row's
            // highlight.
            convertView.setActivated(position == selectedItem);
        }
        return convertView;
    }

    static class ViewHolder {
        public ImageView selector;
        public TextView textView;
    }
}
