/*
 * Generic form of the sub-simple adapter: it binds items of any type T into the same row layout.
 * Each row gets a label from a string resource or fallback text, an icon shared by all rows, and
 * an activated state when the item equals the selected one. Subclasses supply getStringResId and
 * may override getString, getIconResId and areEquals. areEquals drives both the highlight and
 * getSelectedPosition, so the two stay consistent.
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

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public abstract class AbstractCQSSubSimpleTypeArrayAdapter<T> extends ArrayAdapter<T> {

    /**
     * For a non-null list, this is the same list object handed to ArrayAdapter, so
     * getSelectedPosition scans the items getView shows. A null list becomes empty.
     */
    private final List<T> values;
    private final LayoutInflater inflater;
    /**
     * When this is null, Objects.equals with any non-null item is false, so no row is activated.
     */
    private T selectedItem = null;

    public AbstractCQSSubSimpleTypeArrayAdapter(Context context, List<T> values) {
        super(context, R.layout.row_cqs_content_sub_simple, (values == null) ? new ArrayList<>() : values);
        this.values = (values == null) ? new ArrayList<>() : values;
        this.inflater = LayoutInflater.from(context);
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

        T currentItem = getItem(position);
        if(currentItem != null){

            // A resource id above 0 is used for the label. 0 or a negative id falls back to
            // getString, which defaults to an empty label. For example, a subclass can return 0
            // and have getString return "2.8".
            int strResId = getStringResId(currentItem);
            // getIconResId takes no item, so every row shows the same icon. A negative value hides
            // it with GONE.
            int iconResId = getIconResId();

            viewHolder.textView.setText(strResId > 0 ? getContext().getString(strResId) : getString(currentItem));

            if (iconResId < 0) viewHolder.selector.setVisibility(View.GONE);
            else {
                viewHolder.selector.setVisibility(View.VISIBLE);
                viewHolder.selector.setImageResource(iconResId);
            }

            convertView.setActivated(areEquals(currentItem, selectedItem));
        }

        return convertView;
    }
    public abstract int getStringResId(T value);

    protected String getString(T value){
        return "";
    }

    public int getIconResId(){
        return -1;
    }

    public boolean areEquals(T obj1, T obj2){
        return Objects.equals(obj1, obj2);
    }

    public void setSelectedItem(T selectedItem){
        this.selectedItem = selectedItem;
    }

    /**
     * Returns the first index where areEquals matches the selection. It returns -1 when nothing is
     * selected, the list is empty, or nothing matches. For example, values [A, B, C] with B
     * selected gives 1.
     */
    public int getSelectedPosition() {
        if (selectedItem == null || values.isEmpty()) return -1;
        for (int i = 0; i < values.size(); i++) {
            T item = values.get(i);
            if (areEquals(selectedItem, item)) {
                return i;
            }
        }
        return -1;
    }

    static class ViewHolder {
        public ImageView selector;
        public TextView textView;
    }
}
