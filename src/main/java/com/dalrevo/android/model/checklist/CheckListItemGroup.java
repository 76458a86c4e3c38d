/*
 * Named group of checklist items, read from the JSON key "elements" into items. It answers the
 * all-checked and count queries that CheckList adds up across groups.
 */
package com.dalrevo.android.model.checklist;

import com.google.gson.annotations.SerializedName;
import com.dalrevo.android.model.io.gson.JsonRequired;

import java.util.List;

public class CheckListItemGroup {
    @JsonRequired
    public String name;

    @JsonRequired
    @SerializedName("elements")
    public List<CheckListItem> items;

    public CheckListItemGroup() {
    }

    public CheckListItemGroup(String name, List<CheckListItem> items) {
        this.name = name;
        this.items = items;
    }

    /**
     * A null or empty list counts as all checked, so an empty group never makes
     * CheckList.isAllChecked false.
     */
    public boolean isAllChecked() {
        if (items == null || items.isEmpty()) {
            return true;
        }
        for (CheckListItem item : items) {
            if (!item.isChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sets the same flag on each item in turn, and does nothing when the list is null or empty.
     */
    public void setAllChecked(boolean checked) {
        if (items == null || items.isEmpty()) {
            return;
        }
        for (CheckListItem item : items) {
            item.setChecked(checked);
        }
    }

    /**
     * A null list counts as zero items.
     */
    public int getTotalItemCount() {
        return items == null ? 0 : items.size();
    }
}
