// Run-time stand-in for the DJI SDK's dji.common.useraccount.UserAccountState (the provided jar only compiles).
package dji.common.useraccount;

public enum UserAccountState {
    NOT_LOGGED_IN,
    NOT_AUTHORIZED,
    AUTHORIZED,
    TOKEN_OUT_OF_DATE,
    UNKNOWN
}
