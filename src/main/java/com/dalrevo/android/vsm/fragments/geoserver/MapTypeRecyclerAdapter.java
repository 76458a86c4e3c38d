/*
 * Backs a RecyclerView of overlay sources. Each row shows the source's name, and at most one
 * position is marked as activated. Clicks are turned into the OverlaySourceDao at that position
 * and handed to one listener.
 */
package com.dalrevo.android.vsm.fragments.geoserver;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevo.android.maps.providers.geoserver.OverlaySourceDao;
import com.dalrevo.android.vsm.R;

import java.util.List;

public class MapTypeRecyclerAdapter extends RecyclerView.Adapter<MapTypeRecyclerAdapter.ViewHolder> {

    interface OnMapTypeClickListener {
        void onMapTypeClick(OverlaySourceDao overlaySource);
    }

    /**
     * Null until setOverlays is called; getItemCount then reports zero, so onBindViewHolder is not
     * reached.
     */
    List<OverlaySourceDao> overlays;
    OnMapTypeClickListener listener;
    /**
     * Null means no row is highlighted.
     */
    Integer activatedIndex;

    public void setOverlays(List<OverlaySourceDao> overlays) {
        this.overlays = overlays;
        // Rebinds every row, since the whole list may differ.
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.
                from(parent.getContext()).
                inflate(R.layout.recycler_row_map_type_list, parent, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        OverlaySourceDao overlayItem = overlays.get(position);

        holder.label.setText(overlayItem.name);
        // Example: with activatedIndex 2, only position 2 shows as activated.
        holder.itemView.setActivated(activatedIndex != null && position == activatedIndex.intValue());
    }

    @Override
    public int getItemCount() {
        return overlays != null ? overlays.size() : 0;
    }

    public void setActivatedIndex(Integer activatedIndex) {
        // Both the old and the new position are notified so that only those rows rebind. Example:
        // going from 2 to 5 refreshes rows 2 and 5 and clears the highlight on row 2.
        Integer prevIndex = this.activatedIndex;
        this.activatedIndex = activatedIndex;

        if (prevIndex != null) notifyItemChanged(prevIndex);
        if (activatedIndex != null) notifyItemChanged(activatedIndex);
    }

    public void setListener(OnMapTypeClickListener listener) {
        this.listener = listener;
    }

    class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView label;
        public ImageView img;

        ViewHolder(View itemView) {
            super(itemView);

            label = itemView.findViewById(R.id.label);
            img = itemView.findViewById(R.id.img);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // NO_POSITION is returned when the row is not bound to an adapter position, for
            // example during a pending layout update, so such clicks are ignored.
            if (listener != null && position != RecyclerView.NO_POSITION) {
                OverlaySourceDao overlaySource = overlays.get(position);
                listener.onMapTypeClick(overlaySource);
            }
        }
    }
}
