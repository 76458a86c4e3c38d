/*
 * Parses the status block sent for a payload and maps payload type codes to display strings. parse
 * reads the fields in order from a ByteBuffer. Because the name length is an unsigned byte, names
 * of up to 255 bytes are read, and whatever follows the status byte becomes the message.
 */
package com.dalrevo.android.vsm.dji.gpr.protocol.ucs;

import androidx.annotation.StringRes;

import com.dalrevo.android.vsm.djishared.R;

import java.nio.ByteBuffer;

/**
 * A payload's status block: payload type, name length, name, status byte, then the status text
 * running to the end of the block.
 */
public class PayloadStatus {
    public final byte payloadType;
    public final byte[] payloadName;
    public final byte payloadStatus;
    public final byte[] message;

    public PayloadStatus(byte payloadType, byte[] payloadName, byte payloadStatus, byte[] message) {
        this.payloadType = payloadType;
        this.payloadName = payloadName;
        this.payloadStatus = payloadStatus;
        this.message = message;
    }

    /**
     * Throws BufferUnderflowException when the block is shorter than its name length says.
     */
    public static PayloadStatus parse(byte[] data) {
        ByteBuffer buffer = ByteBuffer.wrap(data);
        final byte type = buffer.get();
        // Masked with 0xff, so a length byte of 0xC8 reads as 200 rather than -56.
        final byte[] name = new byte[buffer.get() & 0xff];
        buffer.get(name);
        // Throws BufferUnderflowException when the block ends right after the name.
        final byte status = buffer.get();
        // Takes all remaining bytes, giving an empty array when the status byte was the last one.
        final byte[] message = new byte[buffer.remaining()];
        buffer.get(message);
        return new PayloadStatus(type, name, status, message);
    }

    @StringRes
    public static int typeToString(byte payloadType) {
        // Codes 1 to 7 have their own string. Any other code, including 0 and negative bytes,
        // gives the unknown label.
        switch (payloadType) {
            case 1:
                return R.string.payload_type_gpr;
            case 2:
                return R.string.payload_type_gas_detector;
            case 3:
                return R.string.payload_type_onboard_computer;
            case 4:
                return R.string.payload_type_altimeter;
            case 5:
                return R.string.payload_type_gas_analyzer;
            case 6:
                return R.string.payload_type_echosounder;
            case 7:
                return R.string.payload_type_metal_detector;
            default:
                return R.string.payload_type_unknown;
        }
    }
}
