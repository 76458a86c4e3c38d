/*
 * Turns each notification snapshot into at most one playing sound, plus vibration for newly shown
 * notifications. From the snapshot it picks the sound of the notification with the lowest priority
 * value. It then plays that sound through a single MediaPlayer, or stops playback when there is no
 * sound or the policy disallows it. The player keeps running when the same resource is already
 * current, so repeated snapshots do not restart it. It needs a Context from setContext and a
 * policy provider.
 */
package com.dalrevo.android.shared.ui.notification;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Vibrator;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;

import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.Set;

public class NotificationSounds implements NotificationManager.Listener{
    private MediaPlayer mediaPlayer;
    private Context context;
    private Integer currentSound;
    private ISoundingPolicyProvider soundingPolicyProvider;
    /**
     * A Handler created without arguments binds to the Looper of the creating thread; the timer
     * that stops a loop runs there.
     */
    private Handler handler = new Handler();
    /**
     * Ids that vibrated in the previous snapshot, so a notification vibrates once when it first
     * appears and not on every update.
     */
    private Set<String> vibratedNotificationIdSet = new HashSet<>();

    public NotificationSounds() {
    }

    public final void clearMediaPlayer() {
        if (mediaPlayer != null) {
            // A player that has already finished is only released, not stopped.
            if (mediaPlayer.isLooping() || mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
            // Resetting currentSound means the same resource starts fresh the next time it is
            // requested.
            currentSound = null;
        }
    }

    public final void setMediaPlayer(int resourceId, NotificationSoundType soundType, Integer soundDuration) {
        // If this resource is already playing, nothing changes, even when the type or duration
        // differ.
        if (!Objects.equals(currentSound, resourceId)) {
            clearMediaPlayer();
            // Removes a pending stop from an earlier looping sound so it cannot cut off this one.
            handler.removeCallbacksAndMessages(null);
            mediaPlayer = MediaPlayer.create(context, resourceId);
            mediaPlayer.setLooping(soundType == NotificationSoundType.LOOP);
            mediaPlayer.start();

            if (soundType == NotificationSoundType.LOOP && soundDuration != null) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        clearMediaPlayer();
                    }
                }, soundDuration * 1000);
            }
            currentSound = resourceId;
        }
    }

    @Override
    public void notifications(List<Pair<String, RenderedNotification>> data) {
        if (soundingPolicyProvider == null) {
            clearMediaPlayer();
            return;
        }

        Set<String> prevVibratedNotificationIdSet = vibratedNotificationIdSet;
        vibratedNotificationIdSet = new HashSet<>();

        Integer soundId = null;
        Integer soundPriority = null;
        NotificationSoundType soundType = null;
        Integer soundDuration = null;
        boolean ignoreDroneConnection = false;
        for (Pair<String, RenderedNotification> soundingDesc : data) {
            RenderedNotification soundDesc = soundingDesc.second;
            if (soundDesc == null) {
                continue;
            }
            // Only a strictly lower value wins, so on a tie the earlier notification in the list
            // keeps the sound. For example, priorities 5, 2, 2 choose the first 2.
            if (soundDesc.soundPriority != null && soundDesc.soundId != null &&
                    (soundPriority == null || soundDesc.soundPriority < soundPriority)) {
                soundPriority = soundDesc.soundPriority;
                soundId = soundDesc.soundId;
                soundType = soundDesc.soundType;
                soundDuration = soundDesc.soundDuration;
                ignoreDroneConnection = soundDesc.ignoreDroneConnection;
            }

            if (soundDesc.vibrationDuration != null) {
                if (!prevVibratedNotificationIdSet.contains(soundingDesc.first)) {// new notification made device to vibrate
                    vibrateDevice(soundDesc.vibrationDuration);
                }
                // The id is recorded on every update so it stays in the set while the notification
                // remains. If it disappears and comes back, it vibrates again.
                vibratedNotificationIdSet.add(soundingDesc.first);
            }
        }
        // The winning notification's ignoreDroneConnection overrides a policy that denies sound.
        if (soundId == null || (!soundingPolicyProvider.isSoundingAllowed() && !ignoreDroneConnection)) {
            clearMediaPlayer();
        } else {
            setMediaPlayer(soundId, soundType, soundDuration);
        }
    }

    protected final void vibrateDevice(int duration) {
        // Vibrates only when the VIBRATE permission is granted and the vibrator service is
        // available.
        final Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.VIBRATE) ==
                PackageManager.PERMISSION_GRANTED && vibrator != null) {
            vibrator.vibrate(duration);
        }
    }

    public void setContext(Context context) {
        this.context = context;
        // Changing the context also releases the current player and forgets the current sound.
        this.clearMediaPlayer();
    }

    public void setSoundingPolicyProvider(ISoundingPolicyProvider soundingPolicyProvider) {
        this.soundingPolicyProvider = soundingPolicyProvider;
    }
}
