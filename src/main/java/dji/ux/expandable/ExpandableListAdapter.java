/*
 * Builds the rows of an expandable list from a list of ExpandableGroup objects. Each group gets
 * one header row. Its child rows depend on the group's childType: 1 text, 2 seek bar, 3 image, 4
 * button. Text, image and button children are packed three to a row, while each seek bar child
 * gets its own row. Each row type keeps a view holder in its view's tag, so a recycled view is
 * rebound rather than rebuilt. Cell clicks go to a caller-supplied listener. Seek bar events go to
 * an ExpandableSeekBarListener, which decodes the row's child id and reports value changes through
 * ValueChangeCallback.
 */
package dji.ux.expandable;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import dji.ux.R;
import dji.ux.internal.SeekBar;
import dji.ux.internal.SwitchButton;
import dji.ux.itemview.ButtonChildItemView;
import dji.ux.itemview.GroupItemView;
import dji.ux.itemview.ImageChildItemView;
import dji.ux.itemview.SeekBarChildItemView;
import dji.ux.itemview.TextChildItemView;
import dji.ux.model.ExpandableChild;
import dji.ux.model.ExpandableGroup;
import dji.ux.utils.ViewUtils;

import java.util.List;

public class ExpandableListAdapter extends BaseExpandableListAdapter {

    /**
     * Backing data, replaced as a whole by setGroups; null means the list shows no groups and no
     * children.
     */
    private List<ExpandableGroup> groups = null;
    /**
     * The group currently marked selected, kept so its flag can be cleared when another group is
     * chosen.
     */
    private ExpandableGroup selectedGroup;
    /**
     * Set true and false by ExpandableSeekBarListener at the start and stop of a drag; while true,
     * progress changes also rewrite the seek bar label.
     */
    boolean tracking;

    private View.OnClickListener clickListener = null;
    /**
     * Receives seek bar value events from ExpandableSeekBarListener, which calls it without a null
     * check, so it must be set before any seek bar child is touched.
     */
    ValueChangeCallback callback = null;
    private SeekBar.OnSeekBarChangeListener seekBarListener = null;

    /**
     * Matched by index: valueIds[i] and tagIds[i] are the value cell and tag cell of the i-th slot
     * in a text row.
     */
    private static final int[] valueIds = {R.id.child_value1, R.id.child_value2, R.id.child_value3};
    private static final int[] tagIds = {R.id.child_tag1, R.id.child_tag2, R.id.child_tag3};
    /**
     * Number of children per packed row; getChildrenCount uses it for the text, image and button
     * types alike.
     */
    private static final int valueCount = valueIds.length;

    private static final int[] imageIds = {R.id.child_image1, R.id.child_image2, R.id.child_image3};
    private static final int imageCount = imageIds.length;

    private static final int[] buttonIds = {R.id.child_button1, R.id.child_button2, R.id.child_button3};
    private static final int buttonCount = buttonIds.length;

    public ExpandableListAdapter(Context context) {
        // The listener keeps this adapter so it can look groups up again from the positions
        // encoded in child ids.
        seekBarListener = new ExpandableSeekBarListener(this);
    }

    public void setClickListener(View.OnClickListener listener) {
        clickListener = listener;
    }

    public void setCallback(ValueChangeCallback callback) {
        this.callback = callback;
    }

    /**
     * Ignores null and the group already selected. Otherwise it clears the old group's flag, sets
     * the new one and redraws, so through this method only one group carries the flag at a time.
     */
    public void setSelectedGroup(ExpandableGroup group) {
        if (group != null && group != this.selectedGroup) {
            if (this.selectedGroup != null) {
                this.selectedGroup.setSelected(false);
            }

            group.setSelected(true);
            this.selectedGroup = group;
            notifyDataSetChanged();
        }
    }

    public void setGroups(List<ExpandableGroup> list) {
        groups = list;
        notifyDataSetChanged();
    }

    /**
     * Sets the enabled state, not the selected state, of every group, then redraws even when no
     * list is set.
     */
    public void setAllSelected(boolean value) {
        if (groups != null) {
            for (ExpandableGroup group : groups) {
                group.setEnabled(value);
            }
        }

        notifyDataSetChanged();
    }

    public List<ExpandableGroup> getGroups() {
        return groups;
    }

    /**
     * Linear search that returns the first group whose id matches, or null when none does or no
     * list is set.
     */
    public ExpandableGroup findGroupById(int groupId) {
        if (groups != null) {
            for (ExpandableGroup group : groups) {
                if (group.id == groupId) {
                    return group;
                }
            }
        }

        return null;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Always null; child rows read their data directly from the group's children list instead.
        return null;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Encodes both positions; the seek bar listener decodes them with / and % 1000.
        return groupPosition * 1000 + childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        // getGroup returns null for an out-of-range position, and then the convertView passed in
        // is returned untouched; the same happens for a childType outside 1 to 4.
        Object groupObj = getGroup(groupPosition);
        if (groupObj instanceof ExpandableGroup) {
            ExpandableGroup groupInfo = (ExpandableGroup) groupObj;

            // For the packed types 1, 3 and 4, childPosition is a row index and not a child index;
            // for type 2 it indexes children directly.
            switch (groupInfo.childType) {
                case 1:

                    TextChildHolder textHolder;
                    // A recycled view is reused only if its tag holds the holder for this row
                    // type, since a view built for another child type has different cells.
                    if (convertView == null || !(convertView.getTag() instanceof TextChildHolder)) {
                        textHolder = new TextChildHolder();
                        TextChildItemView itemTextChildView = new TextChildItemView(parent.getContext());
                        convertView = itemTextChildView;

                        textHolder.layout = convertView.findViewById(R.id.expandable_child_layout);
                        for (int i = 0; i < valueCount; i++) {
                            textHolder.valueViews[i] = convertView.findViewById(ExpandableListAdapter.valueIds[i]);
                            textHolder.tagViews[i] = convertView.findViewById(ExpandableListAdapter.tagIds[i]);
                            // bind tags each value cell with its ExpandableChild, so the shared
                            // click listener can tell which child was tapped.
                            textHolder.valueViews[i].setOnClickListener(clickListener);
                        }

                        convertView.setTag(textHolder);
                    } else {
                        textHolder = (TextChildHolder) convertView.getTag();
                    }

                    textHolder.bind(groupInfo, childPosition);
                    break;
                case 2:

                    // Read before the holder branch because a newly built seek bar takes its
                    // initial max from this child.
                    ExpandableChild child = groupInfo.children.get(childPosition);
                    SeekBarChildHolder seekbarHolder;

                    if (convertView != null && convertView.getTag() instanceof SeekBarChildHolder) {
                        seekbarHolder = (SeekBarChildHolder) convertView.getTag();
                    } else {
                        seekbarHolder = new SeekBarChildHolder();
                        SeekBarChildItemView itemSeekBarChild = new SeekBarChildItemView(parent.getContext());
                        convertView = itemSeekBarChild;

                        seekbarHolder.seekBar = convertView.findViewById(R.id.expandable_child_sb);
                        convertView.setTag(seekbarHolder);

                        // One shared listener serves every seek bar row; it finds the row through
                        // the holder that bind stores in the seek bar's tag.
                        seekbarHolder.seekBar.setOnSeekBarChangeListener(seekBarListener);
                        seekbarHolder.seekBar.setMinusVisibility(true);
                        seekbarHolder.seekBar.setPlusVisibility(true);
                        seekbarHolder.seekBar.setMinValueVisibility(false);
                        seekbarHolder.seekBar.setMaxValueVisibility(false);
                        seekbarHolder.seekBar.setMax(child.maxValue);
                        seekbarHolder.seekBar.setBaselineVisibility(false);
                        seekbarHolder.seekBar.enable(true);
                    }

                    // Runs for new and recycled views alike and stores the encoded child id, so
                    // the listener can find this child again later.
                    seekbarHolder.bind(groupInfo, groupPosition, childPosition);
                    break;
                case 3:

                    ImageChildHolder imageHolder;
                    if (convertView == null || !(convertView.getTag() instanceof ImageChildHolder)) {
                        imageHolder = new ImageChildHolder();
                        ImageChildItemView imageChild = new ImageChildItemView(parent.getContext());
                        convertView = imageChild;

                        imageHolder.layout = convertView.findViewById(R.id.expandable_child_image_layout);
                        for (int i = 0; i < imageCount; i++) {
                            imageHolder.images[i] = (ImageView) convertView.findViewById(ExpandableListAdapter.imageIds[i]);
                            imageHolder.images[i].setOnClickListener(clickListener);
                        }

                        convertView.setTag(imageHolder);
                    } else {
                        imageHolder = (ImageChildHolder) convertView.getTag();
                    }

                    imageHolder.bind(groupInfo, childPosition);
                    break;
                case 4:

                    ButtonChildHolder buttonHolder;
                    if (convertView == null || !(convertView.getTag() instanceof ButtonChildHolder)) {
                        buttonHolder = new ButtonChildHolder();
                        ButtonChildItemView buttonChild = new ButtonChildItemView(parent.getContext());
                        convertView = buttonChild;

                        buttonHolder.layout = convertView.findViewById(R.id.expandable_child_button_layout);
                        for (int i = 0; i < buttonCount; i++) {
                            buttonHolder.buttons[i] = (TextView) convertView.findViewById(ExpandableListAdapter.buttonIds[i]);
                            buttonHolder.buttons[i].setOnClickListener(clickListener);
                        }

                        convertView.setTag(buttonHolder);
                    } else {
                        buttonHolder = (ButtonChildHolder) convertView.getTag();
                    }

                    buttonHolder.bind(groupInfo, childPosition);
                    break;
            }
        }

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // A missing list or an out-of-range position yields zero rows.
        if (groups != null && !groups.isEmpty() && groupPosition >= 0 && groupPosition < groups.size()) {
            ExpandableGroup group = groups.get(groupPosition);
            int count = group.children.size();
            if (count != 0) {
                switch (group.childType) {
                    case 1:
                    case 3:
                    case 4:
                        // Ceiling division by three: 7 children give (7 - 1) / 3 + 1 = 3 rows, 3
                        // give 1 and 4 give 2. The count != 0 guard keeps an empty group at zero
                        // rows instead of one.
                        count = count - 1;
                        count = count / ExpandableListAdapter.valueCount + 1;
                        break;
                    // Seek bar children take one row each, so the row count is the list size
                    // itself.
                    case 2:
                        break;
                }
            }
            return count;
        }

        return 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (groups != null && !groups.isEmpty() && groupPosition >= 0 && groupPosition < groups.size()) {
            return groups.get(groupPosition);
        }
        return null;
    }

    @Override
    public int getGroupCount() {
        return groups != null ? groups.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are plain positions and hasStableIds reports false, so ids are not kept across
        // data changes.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        Object groupObj = getGroup(groupPosition);
        if (groupObj instanceof ExpandableGroup) {

            GroupHolder holder;
            // Only one header layout is built, so any view with a tag is reused, and that tag is
            // cast to GroupHolder.
            if (convertView == null || convertView.getTag() == null) {
                holder = new GroupHolder();
                GroupItemView groupView = new GroupItemView(parent.getContext());
                convertView = groupView;

                holder.layout = convertView.findViewById(R.id.expendable_group_layout);
                holder.icon = convertView.findViewById(R.id.expandable_group_icon);
                holder.nameText = convertView.findViewById(R.id.expandable_group_name);
                holder.valueText = convertView.findViewById(R.id.expandable_group_value);
                holder.valueBg = convertView.findViewById(R.id.expandable_group_value_bg);
                holder.switchButton = convertView.findViewById(R.id.expandable_group_switch_button);
                // The switch only shows state; bind also makes it unclickable.
                holder.switchButton.setEnabled(false);

                // The switch-style layout is chosen only when the view is first built.
                if (((ExpandableGroup) groupObj).style == 2) {
                    groupView.setSwitchTypeItem(true);
                }
                convertView.setTag(holder);
            } else {
                holder = (GroupHolder) convertView.getTag();
            }

            holder.bind((ExpandableGroup) groupObj);
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    private final static class GroupHolder {
        public View layout = null;
        public ImageView icon = null;
        public TextView nameText = null;
        public TextView valueText = null;
        public View valueBg = null;
        public SwitchButton switchButton = null;

        /**
         * Style 1 shows a header with a value and an icon, and style 2 shows a switch header; any
         * other style sets only the name.
         */
        public void bind(ExpandableGroup groupInfo) {
            nameText.setText(groupInfo.name);
            nameText.setEnabled(groupInfo.isEnabled());

            switch (groupInfo.style) {
                case 1:
                    layout.setSelected(groupInfo.isSelected());
                    switchButton.setVisibility(View.GONE);

                    // The group's current value appears beside its name only when the group is
                    // selected, has a non-empty value and holds text children.
                    if (groupInfo.isSelected() && groupInfo.value != null && !groupInfo.value.isEmpty()
                            && groupInfo.childType == 1) {
                        valueText.setVisibility(View.VISIBLE);
                        valueBg.setVisibility(View.VISIBLE);
                        valueBg.setEnabled(groupInfo.isEnabled());
                    } else {
                        valueText.setVisibility(View.INVISIBLE);
                        valueBg.setVisibility(View.GONE);
                    }

                    // An icon resource id of 0 means the group has no icon.
                    if (groupInfo.iconResId == 0) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(groupInfo.iconResId);
                        ViewUtils.tintImage(icon, R.color.camera_settings_text_color);
                        icon.setEnabled(groupInfo.isEnabled());
                    }

                    valueText.setText(groupInfo.value);
                    valueText.setEnabled(groupInfo.isEnabled());
                    break;
                case 2:
                    switchButton.setVisibility(View.VISIBLE);
                    switchButton.setChecked(groupInfo.isChecked());
                    switchButton.setClickable(false);
                    icon.setVisibility(View.GONE);
                    valueText.setVisibility(View.GONE);
                    valueBg.setVisibility(View.GONE);
                    break;
            }
        }
    }

    private final static class TextChildHolder {

        public View layout = null;
        public final TextView[] valueViews = new TextView[valueCount];
        public final TextView[] tagViews = new TextView[valueCount];

        /**
         * index is the row number, and the row covers children index*3 to index*3+2. For example,
         * row 2 of 7 children starts at child 6 and fills only the first slot.
         */
        public void bind(ExpandableGroup groupInfo, int index) {
            int start = index * valueCount;
            final List<ExpandableChild> children = groupInfo.children;
            for (int i = 0; i < valueCount; i++) {
                // All slots are hidden first so a recycled row does not keep cells from the
                // children it showed before; INVISIBLE keeps the three-slot spacing.
                valueViews[i].setVisibility(View.INVISIBLE);
                tagViews[i].setVisibility(View.INVISIBLE);
            }

            for (int i = 0; (i + start) < children.size() && i < valueCount; i++) {
                ExpandableChild child = children.get(start + i);
                valueViews[i].setTag(child);

                valueViews[i].setVisibility(View.VISIBLE);
                valueViews[i].setSelected(child.selected);
                valueViews[i].setEnabled(groupInfo.isEnabled());

                valueViews[i].setText(child.name);
                // The tag cell stays hidden when the child has no sub text.
                if (!TextUtils.isEmpty(child.subText)) {
                    tagViews[i].setSelected(child.selected);
                    tagViews[i].setEnabled(groupInfo.isEnabled());
                    tagViews[i].setVisibility(View.VISIBLE);
                    tagViews[i].setText(child.subText);
                }
            }
        }
    }

    /**
     * Not static, since bind calls the adapter's getChildId, and package-visible so
     * ExpandableSeekBarListener can take it from a seek bar's tag.
     */
    final class SeekBarChildHolder {
        SeekBar seekBar = null;
        /**
         * Encoded group and child position of the bound child, in the form produced by getChildId.
         */
        long id = 0;

        private SeekBarChildHolder() {}

        public void bind(ExpandableGroup groupInfo, int groupPosition, int index) {
            this.id = getChildId(groupPosition, index);
            ExpandableChild child = groupInfo.children.get(index);
            // Lets the listener get from the SeekBar back to this holder and its id.
            this.seekBar.setTag(this);
            // The bar runs from 0 to the child's range, and progress is offset by minValue. With
            // min 10, max 50 and value 25, the bar gets max 40 and progress 15, while the label
            // shows 25.
            this.seekBar.setMax(child.maxValue - child.minValue);
            this.seekBar.setProgress(child.value - child.minValue);
            // A suffix is appended only when it is a String; for example, 25 with "%" reads 25%.
            if (child.suffix instanceof String) {
                this.seekBar.setText(String.valueOf(child.value) + child.suffix);
            } else {
                this.seekBar.setText(String.valueOf(child.value));
            }
            this.seekBar.setEnabled(groupInfo.isEnabled());
        }

    }

    private final static class ImageChildHolder {

        public View layout = null;
        public final ImageView[] images = new ImageView[imageCount];

        public void bind(ExpandableGroup groupInfo, int index) {
            // Same row packing as text children: the row index times three gives the first child
            // shown.
            int start = index * imageCount;
            final List<ExpandableChild> children = groupInfo.children;
            for (int i = 0; i < imageCount; i++) {
                images[i].setVisibility(View.INVISIBLE);
            }

            for (int i = 0; (i + start) < children.size() && i < imageCount; i++) {
                ExpandableChild child = children.get(start + i);
                images[i].setTag(child);

                images[i].setVisibility(View.VISIBLE);
                images[i].setSelected(child.selected);
                images[i].setEnabled(groupInfo.isEnabled());

                // Each child's iconResId must name a drawable resource; the image is tinted to the
                // shared text colour after loading.
                images[i].setImageDrawable(images[i].getContext().getResources().getDrawable(child.iconResId));
                ViewUtils.tintImage(images[i], R.color.camera_settings_text_color);
            }
        }
    }

    private final static class ButtonChildHolder {

        public View layout = null;
        public final TextView[] buttons = new TextView[buttonCount];

        public void bind(ExpandableGroup groupInfo, int index) {
            int start = index * buttonCount;
            final List<ExpandableChild> children = groupInfo.children;
            for (int i = 0; i < buttonCount; i++) {
                buttons[i].setVisibility(View.INVISIBLE);
            }

            // Slots past the end of the children list stay hidden.
            for (int i = 0; (i + start) < children.size() && i < buttonCount; i++) {
                ExpandableChild child = children.get(start + i);
                buttons[i].setTag(child);

                buttons[i].setVisibility(View.VISIBLE);
                buttons[i].setSelected(child.selected);
                buttons[i].setEnabled(groupInfo.isEnabled());

                buttons[i].setText(child.name);
            }
        }
    }

    /**
     * Implemented by the caller and invoked by ExpandableSeekBarListener, each time with the group
     * and the child that the event belongs to.
     */
    public interface ValueChangeCallback {
        void onValueMinus(ExpandableGroup group, ExpandableChild child);

        void onValueStopped(ExpandableGroup group, ExpandableChild child);

        void onValuePlus(ExpandableGroup group, ExpandableChild child);

        void onValueChanged(ExpandableGroup group, ExpandableChild child);

        void onValueStarted(ExpandableGroup group, ExpandableChild child);
    }

}
