/*
 * Tracks the signed-in DJI account for the settings screen and switches it on request. Each query,
 * sign-in or sign-out waits until the SDK is registered and then runs on the work handler. Results
 * come back as user names, which notifyListeners delivers on the listener handler. After init, a
 * local broadcast also triggers update. Every sign-in or sign-out ends with update, so listeners
 * always hear the resulting state.
 */
package com.dalrevo.android.vsm.dji.authentification;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalrevo.android.vsm.dji.facade.DjiSdkState;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import dji.common.error.DJIError;
import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;
import dji.sdk.useraccount.UserAccountManager;
import timber.log.Timber;

/**
 * The DJI user account of the settings screen: signs in (or out) on request and tells its
 * listeners the name of the signed-in user, or null when nobody is signed in. The account is
 * reachable only once the DJI SDK is registered; requests made before wait for it.
 */
public class Authentication {
    /**
     * The receiver reacts only to local broadcasts with exactly this action, so a sender must use
     * the same string.
     */
    private static final String EVENT_DJI_SDK_PERMISSION_CHECK_DONE = "com.dalrevo.android.vsm.utils.action.EVENT_DJI_SDK_PERMISSION_CHECK_DONE";

    public interface AuthenticationListener {
        void onUserChanged(@Nullable String user);
    }

    private final LocalBroadcastManager localBroadcastManager;
    private final Handler workHandler;
    private final Handler listenerHandler;
    /**
     * Copy-on-write, so a listener can add or remove itself from inside onUserChanged without
     * disturbing the loop in notifyListeners.
     */
    private final List<AuthenticationListener> listeners = new CopyOnWriteArrayList<>();

    private final BroadcastReceiver sdkRegistrationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            update();
        }
    };

    public Authentication(LocalBroadcastManager localBroadcastManager, Handler workHandler, Handler listenerHandler) {
        this.localBroadcastManager = localBroadcastManager;
        this.workHandler = workHandler;
        this.listenerHandler = listenerHandler;
    }

    /**
     * The user's name is read again once the SDK registration is done.
     */
    public void init() {
        localBroadcastManager.registerReceiver(sdkRegistrationReceiver, new IntentFilter(EVENT_DJI_SDK_PERMISSION_CHECK_DONE));
    }

    public void addListener(AuthenticationListener listener) {
        // Adding the same listener twice keeps one entry, so it is told only once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AuthenticationListener listener) {
        listeners.remove(listener);
    }

    /**
     * Reads the signed-in user's name and tells the listeners.
     */
    public void update() {
        // Takes two hops: first the registration wait, then a post to the work handler, where the
        // account manager is asked for the name. The answer arrives in its callback and is posted
        // once more, to the listener handler.
        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> workHandler.post(() ->
                UserAccountManager.getInstance().getLoggedInDJIUserAccountName(new CommonCallbacks.CompletionCallbackWith<String>() {
                    @Override
                    public void onSuccess(String user) {
                        notifyListeners(user);
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        // Any failure to get a name is reported to listeners as null.
                        Timber.d("No DJI account signed in: %s", djiError.getDescription());
                        notifyListeners(null);
                    }
                })));
    }

    /**
     * Signs out a signed-in user; otherwise opens the sign-in page over the activity.
     */
    public void requestAuthentication(Activity activity) {
        DjiSdkState.INSTANCE.whenDjiSdkRegisteredDo(() -> workHandler.post(() -> {
            final UserAccountManager userAccountManager = UserAccountManager.getInstance();
            final UserAccountState state = userAccountManager.getUserAccountState();
            // Either of these two states leads to sign-out; every other state opens the sign-in
            // page.
            if (state == UserAccountState.AUTHORIZED || state == UserAccountState.NOT_AUTHORIZED) {
                userAccountManager.logoutOfDJIUserAccount(djiError -> {
                    if (djiError != null) {
                        Timber.w("DJI account sign-out failed: %s", djiError.getDescription());
                    }
                    // Runs whether or not the sign-out failed, so listeners learn the actual state
                    // either way.
                    update();
                });
            } else {
                userAccountManager.logIntoDJIUserAccount(activity, new CommonCallbacks.CompletionCallbackWith<UserAccountState>() {
                    @Override
                    public void onSuccess(UserAccountState userAccountState) {
                        update();
                    }

                    @Override
                    public void onFailure(DJIError djiError) {
                        Timber.w("DJI account sign-in failed: %s", djiError.getDescription());
                        // The name is re-read after a failed sign-in too, so listeners still get
                        // the current state.
                        update();
                    }
                });
            }
        }));
    }

    private void notifyListeners(@Nullable String user) {
        // Posted so listeners run on the listener handler's thread, whatever thread the SDK
        // callback came on.
        listenerHandler.post(() -> {
            for (AuthenticationListener listener : listeners) {
                listener.onUserChanged(user);
            }
        });
    }
}
