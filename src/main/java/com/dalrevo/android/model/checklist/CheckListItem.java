package com.dalrevo.android.model.checklist;

import com.dalrevo.android.model.io.gson.JsonRequired;

/**
 * One line of a checklist; the checked state is set by the user and is not read from JSON.
 */
public class CheckListItem {
    @JsonRequired
    public String name;

    /**
     * transient makes Gson skip it, so a parsed item always starts unchecked.
     */
    private transient boolean checked;

    public CheckListItem() {
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }
}
