/*
 * Turns seek bar events from the adapter's seek bar child rows into updates of the bound
 * ExpandableChild and into calls to the adapter's ValueChangeCallback. Each handler takes the
 * SeekBarChildHolder from the view's tag and splits its id into group and child positions with /
 * and % 1000. It then reads the group again from the adapter and fetches the child. Minus and plus
 * step the stored value by one within the child's bounds. A drag toggles the adapter's shared
 * tracking flag, so intermediate progress only updates the label, and stopping the drag commits
 * the final value.
 */
package dji.ux.expandable;

import dji.ux.internal.SeekBar;
import dji.ux.model.ExpandableChild;
import dji.ux.model.ExpandableGroup;

class ExpandableSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    /**
     * Source of the groups, the shared tracking flag and the callback.
     */
    final ExpandableListAdapter adapter;

    ExpandableSeekBarListener(ExpandableListAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onMinusClicked(SeekBar view) {
        final Object obj = view.getTag();
        // Nothing happens for a view without a holder tag, or when no group exists at the decoded
        // position.
        if (obj instanceof ExpandableListAdapter.SeekBarChildHolder) {
            final ExpandableListAdapter.SeekBarChildHolder holder = (ExpandableListAdapter.SeekBarChildHolder) obj;
            final int groupPos = (int) (holder.id / 1000);
            final int childPos = (int) (holder.id % 1000);
            Object child = adapter.getGroup(groupPos);
            if (child instanceof ExpandableGroup) {
                ExpandableGroup group = (ExpandableGroup) child;
                ExpandableChild expandableChild = group.children.get(childPos);
                // Steps down from the bar's progress after converting it back to a value, so
                // progress 15 with min 10 gives 24. Results at or below minValue are clamped to
                // minValue.
                final int tmp = view.getProgress() - 1 + expandableChild.minValue;
                if (tmp > expandableChild.minValue) {
                    expandableChild.value = tmp;
                } else {
                    expandableChild.value = expandableChild.minValue;
                }

                if (expandableChild.suffix instanceof String) {
                    holder.seekBar.setText(String.valueOf(expandableChild.value) + expandableChild.suffix);
                } else {
                    holder.seekBar.setText(String.valueOf(expandableChild.value));
                }

                // Called after the model and label are updated, so the callback sees the new
                // value.
                adapter.callback.onValueMinus(group, expandableChild);
            }
        }
    }

    @Override
    public void onPlusClicked(SeekBar view) {
        final Object obj = view.getTag();
        if (obj instanceof ExpandableListAdapter.SeekBarChildHolder) {
            final ExpandableListAdapter.SeekBarChildHolder holder = (ExpandableListAdapter.SeekBarChildHolder) obj;
            final int groupPos = (int) (holder.id / 1000);
            final int childPos = (int) (holder.id % 1000);
            Object child = adapter.getGroup(groupPos);
            if (child instanceof ExpandableGroup) {
                ExpandableGroup group = (ExpandableGroup) child;
                ExpandableChild expandableChild = group.children.get(childPos);
                // Steps up from the stored value rather than from the bar's progress. For example,
                // max 50 and value 50 give 51, which is clamped back to 50.
                final int tmp = expandableChild.value + 1;
                if (tmp < expandableChild.maxValue) {
                    expandableChild.value = tmp;
                } else {
                    expandableChild.value = expandableChild.maxValue;
                }

                if (expandableChild.suffix instanceof String) {
                    holder.seekBar.setText(String.valueOf(expandableChild.value) + expandableChild.suffix);
                } else {
                    holder.seekBar.setText(String.valueOf(expandableChild.value));
                }

                adapter.callback.onValuePlus(group, expandableChild);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar view, int progress) {
        final Object obj = view.getTag();
        if (obj instanceof ExpandableListAdapter.SeekBarChildHolder) {
            final ExpandableListAdapter.SeekBarChildHolder holder = (ExpandableListAdapter.SeekBarChildHolder) obj;
            final int groupPos = (int) (holder.id / 1000);
            final int childPos = (int) (holder.id % 1000);
            Object child = adapter.getGroup(groupPos);
            if (child instanceof ExpandableGroup) {
                ExpandableGroup group = (ExpandableGroup) child;
                ExpandableChild expandableChild = group.children.get(childPos);
                // Only a user drag rewrites the label, as progress + minValue; the child's value
                // itself stays unchanged until the drag stops.
                if (adapter.tracking) {
                    if (expandableChild.suffix instanceof String) {
                        holder.seekBar.setText(String.valueOf(progress + expandableChild.minValue) + expandableChild.suffix);
                    } else {
                        holder.seekBar.setText(String.valueOf(progress + expandableChild.minValue));
                    }
                }

                // Fires for every progress change, dragged or not, with the child's stored value,
                // which a drag does not change.
                adapter.callback.onValueChanged(group, expandableChild);
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar view, int progress) {
        final Object obj = view.getTag();
        // Set before the tag check, so tracking starts even for a view without a holder;
        // onStopTrackingTouch clears the flag in the same way.
        adapter.tracking = true;
        if (obj instanceof ExpandableListAdapter.SeekBarChildHolder) {
            final ExpandableListAdapter.SeekBarChildHolder holder = (ExpandableListAdapter.SeekBarChildHolder) obj;
            final int groupPos = (int) (holder.id / 1000);
            final int childPos = (int) (holder.id % 1000);
            Object child = adapter.getGroup(groupPos);
            if (child instanceof ExpandableGroup) {
                ExpandableGroup group = (ExpandableGroup) child;
                ExpandableChild expandableChild = group.children.get(childPos);

                adapter.callback.onValueStarted(group, expandableChild);
            }
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar view, int progress) {
        final Object obj = view.getTag();
        adapter.tracking = false;
        if (obj instanceof ExpandableListAdapter.SeekBarChildHolder) {
            final ExpandableListAdapter.SeekBarChildHolder holder = (ExpandableListAdapter.SeekBarChildHolder) obj;
            final int groupPos = (int) (holder.id / 1000);
            final int childPos = (int) (holder.id % 1000);
            Object child = adapter.getGroup(groupPos);
            if (child instanceof ExpandableGroup) {
                ExpandableGroup group = (ExpandableGroup) child;
                ExpandableChild expandableChild = group.children.get(childPos);

                // Commits the drag, so progress 15 with min 10 stores 25.
                expandableChild.value = progress + expandableChild.minValue;
                if (expandableChild.suffix instanceof String) {
                    holder.seekBar.setText(String.valueOf(expandableChild.value) + expandableChild.suffix);
                } else {
                    holder.seekBar.setText(String.valueOf(expandableChild.value));
                }

                adapter.callback.onValueStopped(group, expandableChild);
            }
        }
    }
}
