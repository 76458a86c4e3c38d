/*
 * Adapts a PayloadStateStorage into RecyclerView rows, each showing a payload's type, name, status
 * lamp and a selection checkbox. The storage reports changes through listener callbacks, which
 * post RecyclerView notifications to the main looper. itemCount tracks what the RecyclerView has
 * been told, so a row appears only once its insert is announced. Ticking a checkbox selects that
 * payload in the storage, and unticking clears the selection.
 */
package com.dalrevo.android.vsm.dji.fragments.payload;

import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.res.ResourcesCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevo.android.vsm.dji.gpr.logic.PayloadStateStorage;
import com.dalrevo.android.vsm.dji.gpr.protocol.ucs.PayloadStatus;
import com.dalrevo.android.vsm.djishared.R;

import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class PayloadStatusAdapter extends RecyclerView.Adapter<PayloadStatusAdapter.ViewHolder> implements PayloadStateStorage.IPayloadStateUpdateListener {
    private PayloadStateStorage storage;
    // Row count as last announced to the RecyclerView, only changed on the main thread.
    private int itemCount;

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_payload_state_list_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Relies on storage being non-null, which holds because getItemCount reports zero rows
        // when there is no storage.
        PayloadStateStorage.PayloadState state = storage.getPayloadStateList().get(position);

        int payloadTypeRes = R.string.payload_type_unknown;
        String payloadName = null;
        byte payloadStatus = 0;

        PayloadStatus status = state.getStatus();
        // A payload with no status yet shows the unknown-type string, a null name and status 0,
        // which setState draws as the non-green lamp.
        if (status != null) {
            payloadTypeRes = PayloadStatus.typeToString(status.payloadType);
            // The whole payloadName byte array is decoded as UTF-8.
            payloadName = new String(status.payloadName, StandardCharsets.UTF_8);
            payloadStatus = status.payloadStatus;
        }

        holder.setType(payloadTypeRes);
        holder.setName(payloadName);
        holder.setState(payloadStatus);

        // The checkbox is shown for payloads that already have a value, and for the selected
        // payload even when it has no value.
        holder.setSelectionVisible(state.getValue() != null || state == storage.getSelectedPayloadState());
        // Objects.equals is false when no payload is selected (null index), so every row is
        // unticked then.
        holder.setSelected(Objects.equals(position, storage.getSelectedPayloadIndex()));
    }

    @Override
    public int getItemCount() {
        // Without a storage the list is empty, even if itemCount still holds a non-zero value.
        if (storage == null) {
            return 0;
        }
        return itemCount;
    }

    @Override
    public void notifyItemChanged(final int index, final PayloadStateStorage.PayloadState payloadState) {
        // Only the index is used; the row is rebound from the storage when the posted notification
        // runs on the main thread.
        new Handler(Looper.getMainLooper()).post(() -> notifyItemChanged(index));
    }

    @Override
    public void notifyItemInserted(final int index, final PayloadStateStorage.PayloadState payloadState) {
        // Captured so that an insert posted for a storage that has since been replaced is dropped.
        final PayloadStateStorage source = storage;
        new Handler(Looper.getMainLooper()).post(() -> {
            // The storage only appends, so a row not yet announced sits at index == itemCount; a row
            // that setPayloadStateStorage already counted is not announced twice.
            if (storage == source && source != null && index == itemCount) {
                itemCount++;
                notifyItemInserted(index);
            }
        });
    }

    public void setPayloadStateStorage(PayloadStateStorage storage) {
        if (this.storage != null) {
            this.storage.removeListener(this);
        }
        this.storage = storage;
        if (this.storage != null) {
            this.storage.addListener(this);
        }
        // Counts the rows already in the new storage at once, so earlier queued inserts below this
        // count are skipped. Example: a list of size 3 gives itemCount 3; a queued insert for
        // index 2 is ignored, and a later insert at index 3 raises itemCount to 4.
        itemCount = this.storage == null ? 0 : this.storage.getPayloadStateList().size();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder implements CompoundButton.OnCheckedChangeListener {
        TextView payloadType;
        TextView payloadName;
        ImageView payloadState;
        CheckBox payloadSelected;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);

            payloadType = itemView.findViewById(R.id.payloadTypeText);
            payloadName = itemView.findViewById(R.id.payloadNameText);
            payloadState = itemView.findViewById(R.id.payloadStatusImage);

            payloadSelected = itemView.findViewById(R.id.payloadChecked);
            payloadSelected.setOnCheckedChangeListener(this);
        }

        public void setType(Integer stringResource) {
            payloadType.setText(stringResource);
        }

        public void setName(String name) {
            payloadName.setText(name);
        }

        /**
         * Status 1 shows the green lamp; every other value, including 0 for no status, shows
         * ic_lamp_d.
         */
        public void setState(int status) {
            int iconResource;
            switch (status) {
                case 1:
                    iconResource = R.drawable.ic_lamp_green;
                    break;
                default:
                    iconResource = R.drawable.ic_lamp_d;
                    break;
            }
            Drawable drawable = ResourcesCompat.getDrawable(
                    itemView.getResources(),
                    iconResource,
                    itemView.getContext().getTheme());

            payloadState.setImageDrawable(drawable);
        }

        public void setSelected(boolean selected) {
            // Detach the listener so a programmatic change does not trigger selection
            payloadSelected.setOnCheckedChangeListener(null);
            payloadSelected.setChecked(selected);
            payloadSelected.setOnCheckedChangeListener(this);
        }

        public void setSelectionVisible(boolean visible) {
            payloadSelected.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Throws if a checkbox is toggled after the storage was detached.
            if (storage == null) {
                throw new IllegalStateException("PayloadStateStorage is NULL");
            }
            if (isChecked) {
                int position = getAdapterPosition();
                // Skips the selection when the holder is no longer bound to an adapter position.
                if (position != RecyclerView.NO_POSITION) {
                    storage.selectPayload(position);
                }
            } else {
                storage.unselectPayload();
            }
        }
    }
}
