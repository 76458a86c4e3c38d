// Run-time stand-in for the DJI SDK's dji.sdk.useraccount.UserAccountManager: the DJI account sign-in
// needs DJI's servers, which can't be reached here, so nobody is ever signed in.
package dji.sdk.useraccount;

import android.content.Context;

import dji.common.error.DJIError;
import dji.common.useraccount.UserAccountState;
import dji.common.util.CommonCallbacks;

/**
 * In this stub every callback answers at once: the account name and login calls always fail with a
 * fixed error, while logout always reports success with a null error.
 */
public class UserAccountManager {
    private static final DJIError NOT_SIGNED_IN = new DJIError("No DJI account is signed in.") {
    };
    private static final DJIError NO_ACCOUNT_SERVER = new DJIError("The DJI account server can't be reached.") {
    };

    private static UserAccountManager instance;

    private UserAccountManager() {
    }

    public static synchronized UserAccountManager getInstance() {
        if (instance == null) {
            instance = new UserAccountManager();
        }
        return instance;
    }

    public void getLoggedInDJIUserAccountName(CommonCallbacks.CompletionCallbackWith<String> callback) {
        callback.onFailure(NOT_SIGNED_IN);
    }

    public UserAccountState getUserAccountState() {
        return UserAccountState.NOT_LOGGED_IN;
    }

    public void logIntoDJIUserAccount(Context context, CommonCallbacks.CompletionCallbackWith<UserAccountState> callback) {
        callback.onFailure(NO_ACCOUNT_SERVER);
    }

    public void logoutOfDJIUserAccount(CommonCallbacks.CompletionCallback callback) {
        callback.onResult(null);
    }
}
