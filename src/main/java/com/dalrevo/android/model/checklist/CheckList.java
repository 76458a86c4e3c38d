/*
 * Checklist of named item groups, with both fields marked JsonRequired. The aggregate queries fan
 * out to each CheckListItemGroup and combine what the groups answer.
 */
package com.dalrevo.android.model.checklist;

import com.dalrevo.android.model.io.gson.JsonRequired;

import java.util.List;

public class CheckList {
    @JsonRequired
    public String version;

    @JsonRequired
    public List<CheckListItemGroup> groups;

    public CheckList() {
    }

    public CheckList(String version, List<CheckListItemGroup> groups) {
        this.version = version;
        this.groups = groups;
    }


    /**
     * This is true when there are no groups, and it stops at the first group that still has an
     * unchecked item.
     */
    public boolean isAllChecked() {
        if (groups == null || groups.isEmpty()) {
            return true;
        }
        for (CheckListItemGroup group : groups) {
            if (!group.isAllChecked()) {
                return false;
            }
        }
        return true;
    }

    /**
     * Pushes the same flag down to every item of every group, and does nothing when there are no
     * groups.
     */
    public void setAllChecked(boolean checked) {
        if (groups == null || groups.isEmpty()) {
            return;
        }
        for (CheckListItemGroup group : groups) {
            group.setAllChecked(checked);
        }
    }

    /**
     * Sums the per-group counts, so groups of 3 and 0 items give 3, and a null group list gives 0.
     */
    public int getTotalItemCount() {
        int count = 0;
        if (groups != null && !groups.isEmpty()) {
            for (CheckListItemGroup group : groups) {
                count += group.getTotalItemCount();
            }
        }
        return count;
    }
}
