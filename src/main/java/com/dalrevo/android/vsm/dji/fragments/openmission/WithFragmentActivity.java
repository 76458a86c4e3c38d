package com.dalrevo.android.vsm.dji.fragments.openmission;

import androidx.fragment.app.Fragment;

/**
 * An activity that shows screens such as the mission repository over its whole window.
 */
public interface WithFragmentActivity {
    /**
     * Adds the fragment over everything else, on the back stack under tag.
     */
    void addFullScreenFragment(Fragment fragment, String tag);
}
