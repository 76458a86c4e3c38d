package com.dalrevo.android.vsm.drone;

import com.dalrevo.common.auxiliary.RunnableWithArg;

/**
 * Direct (virtual stick) movement of the aircraft.
 */
public interface MoveController {

    /**
     * Whether virtual stick can be used at all; isEnabled tells whether it is switched on.
     */
    boolean isAvailable();

    boolean isEnabled();

    /**
     * resultCb gets null on success, or the failure.
     */
    void enable(boolean enable, RunnableWithArg<Throwable> resultCb);

    /**
     * A critical command is repeated until it reaches the aircraft or times out.
     */
    void move(float pitch, float roll, float yaw, float vertical, boolean critical);

    /**
     * Stops the motion commanded through move.
     */
    void stop();
}
