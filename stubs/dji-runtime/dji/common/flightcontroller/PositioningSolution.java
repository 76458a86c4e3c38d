// Run-time stand-in for the DJI SDK's dji.common.flightcontroller.PositioningSolution: the kind of
// position fix an RTK module has.
package dji.common.flightcontroller;

public enum PositioningSolution {
    NONE, SINGLE_POINT, FLOAT, FIXED_POINT, UNKNOWN
}
