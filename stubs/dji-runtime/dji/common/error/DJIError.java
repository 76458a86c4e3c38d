// Run-time stand-in for the DJI SDK's dji.common.error.DJIError (the provided jar only compiles).
package dji.common.error;

public class DJIError {
    public static final DJIError COMMON_EXECUTION_FAILED = new DJIError("Execution failed.", -1001);
    public static final DJIError COMMON_SYSTEM_BUSY = new DJIError("The system is busy.", -1002);
    public static final DJIError COMMON_UNKNOWN = new DJIError("Unknown error.", -1003);
    public static final DJIError COMMON_TIMEOUT = new DJIError("The operation timed out.", -1004);
    public static final DJIError COMMON_PARAM_ILLEGAL = new DJIError("A parameter is illegal.", -1005);
    public static final DJIError COMMON_PARAM_INVALID = new DJIError("A parameter is invalid.", -1006);
    public static final DJIError COMMON_UNSUPPORTED = new DJIError("Not supported.", -1007);
    public static final DJIError COMMON_DISCONNECTED = new DJIError("The product is disconnected.", -1008);

    protected String description;
    protected int errorCode;

    protected DJIError(String description) {
        this(description, -1);
    }

    protected DJIError(String description, int errorCode) {
        this.description = description;
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    @Override
    public String toString() {
        return description + "(" + errorCode + ")";
    }
}
