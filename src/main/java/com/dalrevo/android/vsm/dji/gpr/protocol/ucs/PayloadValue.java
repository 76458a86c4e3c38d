package com.dalrevo.android.vsm.dji.gpr.protocol.ucs;

import java.util.Arrays;

/**
 * A payload's measured value: the value type (1 double, 2 int) and its bytes in the onboard byte
 * order.
 */
public class PayloadValue {
    public final Byte type;
    public final byte[] value;

    public PayloadValue(Byte type, byte[] value) {
        this.type = type;
        this.value = value;
    }

    /**
     * Throws ArrayIndexOutOfBoundsException on an empty block.
     */
    public static PayloadValue parse(byte[] data) {
        // A one-byte block gives an empty value. The value is a copy, so data may be reused
        // afterwards.
        return new PayloadValue(data[0], Arrays.copyOfRange(data, 1, data.length));
    }
}
