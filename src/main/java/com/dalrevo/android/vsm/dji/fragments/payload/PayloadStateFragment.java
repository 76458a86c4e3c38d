/*
 * Lists payload states in a RecyclerView through PayloadStatusAdapter. On resume it gives the
 * adapter the payload controller's state storage from the bound DjiVsmAppMainService, and on pause
 * it takes it away again. As a result the adapter listens for storage updates only while the
 * fragment is resumed.
 */
package com.dalrevo.android.vsm.dji.fragments.payload;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevo.android.vsm.dji.gpr.logic.PayloadController;
import com.dalrevo.android.vsm.dji.service.DjiVsmAppMainService;
import com.dalrevo.android.vsm.djishared.R;
import com.dalrevo.android.vsm.fragments.WithVsmAppMainServiceFragment;

public class PayloadStateFragment extends WithVsmAppMainServiceFragment<DjiVsmAppMainService> {
    private PayloadStatusAdapter adapter;
    private RecyclerView payloads;
    private RecyclerView.LayoutManager layoutManager;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_payload_state, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        adapter = new PayloadStatusAdapter();
        payloads = view.findViewById(R.id.payloads_list);
        layoutManager = new LinearLayoutManager(getContext());

        payloads.setLayoutManager(layoutManager);
        payloads.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reuses the connection callback, so resuming attaches the current storage without waiting
        // for a connection change.
        onDroneConnectionChanged();
    }

    @Override
    public void onPause() {
        // Passing null removes the adapter's storage listener and empties the list until the next
        // resume.
        adapter.setPayloadStateStorage(null);
        super.onPause();
    }

    @Override
    protected void onDroneConnectionChanged() {
        // With no bound service or no payload controller, nothing is attached, and after a pause
        // the list stays empty.
        if (appMainService != null) {
            PayloadController payloadController = appMainService.getPayloadController();

            if (payloadController != null) {
                adapter.setPayloadStateStorage(payloadController.getState());
            }
        }
    }
}
