/*
 * Shows the current notifications in a RecyclerView and drives their sounds while the fragment is
 * resumed. onCreate takes the shared manager and listener from the application and creates its own
 * NotificationSounds. onResume registers the adapter and the sound player with the listener, then
 * asks the manager to re-send its state; onPause unregisters both and clears the sound player's
 * context. Swiping a closable row left or right removes it through the adapter.
 */
package com.dalrevo.android.shared.ui.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.dalrevo.android.shared.R;
import com.dalrevo.android.shared.app.WithNotificationManagerApplication;

public class NotificationFragment extends Fragment {
    private NotificationManager manager;
    private NotificationSounds notificationSounds;
    private NotificationListener notificationListener;
    private NotificationsAdapter adapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws ClassCastException unless the application class implements
        // WithNotificationManagerApplication.
        WithNotificationManagerApplication application = ((WithNotificationManagerApplication) requireActivity().getApplication());
        this.manager = application.getNotificationManager();
        this.notificationSounds = new NotificationSounds();
        this.notificationListener = application.getNotificationListener();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The cast only holds if the root of this layout is a RecyclerView.
        RecyclerView view = (RecyclerView) inflater.inflate(R.layout.fragment_notification_widget, container, false);
        adapter = new NotificationsAdapter(manager);
        // The callback allows swipes only: no drag directions, and left or right swipes.
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT) {
            @Override
            public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
                // Remove notification from the adapter
                adapter.removeNotification(viewHolder.getAdapterPosition());
            }

            @Override
            public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                // Dragging rows to reorder them is disabled.
                return false;
            }

            @Override
            public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                // Rows of non-closable notifications get no movement flags, so they cannot be
                // swiped away.
                if (!((NotificationsAdapter.ViewHolder) viewHolder).closable) {
                    return makeMovementFlags(0, 0);
                }
                return super.getMovementFlags(recyclerView, viewHolder);
            }

            @Override
            public boolean isItemViewSwipeEnabled() {
                return true;
            }
        });

        // Attach swipe handling
        view.addItemDecoration(itemTouchHelper);
        itemTouchHelper.attachToRecyclerView(view);
        // Set the adapter to the RecyclerView
        view.setAdapter(adapter);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The context is set before the listeners are registered, so that sound and vibration
        // callbacks arriving afterwards have one to use.
        this.notificationSounds.setContext(getContext());
        this.notificationListener.addListener(this.adapter);
        this.notificationListener.addListener(this.notificationSounds);
        // Requests a full snapshot, because updates published while the fragment was paused never
        // reached these listeners.
        this.manager.receiveState();
    }

    @Override
    public void onPause() {
        super.onPause();
        this.notificationListener.removeListener(this.adapter);
        this.notificationListener.removeListener(this.notificationSounds);
        // setContext(null) also stops and releases any playing sound, so nothing keeps sounding
        // while the fragment is paused.
        this.notificationSounds.setContext(null);
    }

    /**
     * Valid only after onCreate has created notificationSounds. Until a provider is set,
     * NotificationSounds stops sound and skips vibration on every update.
     */
    public void setSoundingPolicyProvider(ISoundingPolicyProvider soundingPolicyProvider) {
        this.notificationSounds.setSoundingPolicyProvider(soundingPolicyProvider);
    }
}
