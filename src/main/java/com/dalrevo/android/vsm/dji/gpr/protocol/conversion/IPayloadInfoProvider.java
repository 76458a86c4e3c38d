package com.dalrevo.android.vsm.dji.gpr.protocol.conversion;

/**
 * Gives the convertor the payload subsystems registered with the ground station.
 */
public interface IPayloadInfoProvider {
    /**
     * The subsystems the convertor looks up; none gives an empty iterable.
     */
    Iterable<PayloadSubsystem> getSubsystems();
}
