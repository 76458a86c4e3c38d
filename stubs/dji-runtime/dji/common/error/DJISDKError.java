// Run-time stand-in for the DJI SDK's dji.common.error.DJISDKError (registration results).
package dji.common.error;

public class DJISDKError extends DJIError {
    public static final DJISDKError REGISTRATION_SUCCESS = new DJISDKError("Registration succeeded.", 0);
    public static final DJISDKError EMPTY_APP_KEY = new DJISDKError("The app key is empty: the application has no DJI SDK licence key.", -2001);
    public static final DJISDKError INVALID_APP_KEY = new DJISDKError("The app key is invalid: the DJI SDK licence check refused it.", -2002);
    public static final DJISDKError COULD_NOT_CONNECT_TO_INTERNET = new DJISDKError("Could not connect to the internet to check the licence.", -2003);

    private DJISDKError(String description, int errorCode) {
        super(description, errorCode);
    }
}
