/*
 * Fragment that only inflates the static how-to-connect layout; it holds no state, listeners or
 * service binding, so all it shows comes from that resource.
 */
package com.dalrevo.android.vsm.dji.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.dalrevo.android.vsm.djishared.R;

public class HowToConnectFragment extends Fragment {

    @Override
    public View onCreateView(
            final LayoutInflater inflater,
            final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_howto_connect, container, false);
    }

}
