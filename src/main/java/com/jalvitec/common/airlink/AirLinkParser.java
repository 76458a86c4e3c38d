/*
 * Decodes an incoming byte stream into AirLink packets one byte at a time and encodes outgoing
 * commands into frames of the same layout. A frame is the signature 00 00 55 FF, a revision byte,
 * system id, little-endian sequence number, message or command id, one length byte, the payload
 * and a little-endian CRC. The CRC covers system id through payload. parseAirlinkChar advances a
 * state machine, collects payload bytes in a shared buffer and, on a matching CRC, lets the
 * provider's message instance read the buffer before handing the packet to the Listener.
 */
package com.jalvitec.common.airlink;

import com.jalvitec.common.airlink.cmd.AirLinkCmd;
import com.jalvitec.common.airlink.msg.AirLinkMsg;
import com.jalvitec.common.airlink.msg.AirLinkMsgProvider;
import com.jalvitec.common.airlink.utils.AirLinkParserStatistics;
import com.jalvitec.common.airlink.utils.Crc;
import com.dalrevo.android.model.utils.Logger;

import java.util.Locale;

public class AirLinkParser {

    public static final int S0 = 0x00;
    public static final int S1 = 0x00;
    public static final int S2 = 0x55;
    public static final int S3 = 0xFF;
    public static final String TAG = "AirLinkParser";
    /**
     * Parser states, each naming the last field fully read; GOT_PAYLOAD therefore means the next
     * two bytes are the CRC.
     */
    private static final int READY = 0;
    private static final int GOT_SIGNTR = 1;
    private static final int GOT_PR_REV = 2;
    private static final int GOT_SYS_ID = 3;
    private static final int GOT_SEQ_NR = 4;
    private static final int GOT_MSG_ID = 5;
    private static final int GOT_PLD_LN = 6;
    private static final int GOT_PAYLOAD = 7;
    private static final int GOT_CRC = 8;
    /**
     * Payload of the frame being read; 255 slots hold every length from 0 to 255, using indices
     * 0..254.
     */
    private static final int BUFFER_SIZE = 255;
    private final int[] buffer = new int[BUFFER_SIZE];
    private final int mySystemId;
    private final int protocolRevision;
    private final AirLinkMsgProvider msgInstanceProvider;
    private final Listener listener;
    private final Logger logger;
    private final AirLinkParserStatistics statistics;
    private final Crc inCrc;
    private final Crc outCrc;
    /**
     * Packet being assembled; null until the system id byte arrives and set back to null after
     * every finished or rejected frame.
     */
    private AirLinkPacket pp;
    private int state;
    /**
     * Position within the current multi-byte field; it is a byte, so payload positions past 127
     * turn negative unless masked.
     */
    private byte byteCounter = 0;
    /**
     * Sequence number for the next outgoing frame, cycling through 0..65534.
     */
    private int outSeqNumber = 0;

    public AirLinkParser(
            AirLinkMsgProvider msgInstanceProvider, Listener listener,
            int mySystemId, int protocolRevision, Logger logger) {
        this.mySystemId = mySystemId;
        this.protocolRevision = protocolRevision;
        this.msgInstanceProvider = msgInstanceProvider;
        this.listener = listener;
        this.logger = logger;

        this.statistics = new AirLinkParserStatistics();

        for (int i = 0; i < BUFFER_SIZE; i++) {
            this.buffer[i] = 0;
        }

        this.inCrc = new Crc();
        this.outCrc = new Crc();

        // Starts in READY with an empty CRC, so the first byte is matched against the signature.
        resetStates(0);
    }

    public AirLinkParserStatistics getStatistics() {
        return statistics;
    }

    private void resetStates(int step) {
        state = READY;
        byteCounter = 0;
        pp = null;
        inCrc.reset();
    }

    /**
     * Takes one received byte as an unsigned value 0..255, in stream order and never from
     * overlapping calls; the sequence and CRC fields are built with OR and shifts, so a negative
     * value would set high bits. On the byte that completes the CRC the frame is either dropped or
     * delivered.
     */
    public void parseAirlinkChar(int ch) {
        switch (state) {
            case READY:
                // While two zeros are matched, further zeros keep byteCounter at 2, so 00 00 00 00
                // 55 FF also syncs; a byte that breaks the pattern is dropped, not retried as a
                // new first zero.
                if (byteCounter == 0 && ch == S0) {
                    byteCounter = 1;
                } else if (byteCounter == 1 && ch == S1) {
                    byteCounter = 2;
                } else if (byteCounter == 2 && ch == S1) {
                    byteCounter = 2;
                } else if (byteCounter == 2 && ch == S2) {
                    byteCounter = 3;
                } else if (byteCounter == 3 && ch == S3) {
                    byteCounter = 0;
                    state = GOT_SIGNTR;
                } else {
                    resetStates(1);
                }
                break;
            case GOT_SIGNTR:
                // The revision must equal the configured protocolRevision and is not part of the
                // CRC.
                if (ch == protocolRevision) {
                    state = GOT_PR_REV;
                    byteCounter = 0;
                } else {
                    resetStates(2);
                }
                break;
            case GOT_PR_REV:
                // Any system id is accepted and stored; it is not compared with mySystemId.
                this.pp = new AirLinkPacket(ch);
                this.inCrc.updateChecksum(ch);
                state = GOT_SYS_ID;
                byteCounter = 0;
                break;
            case GOT_SYS_ID:
                // Sequence arrives low byte first: 0x34 then 0x12 gives 0x1234.
                if (byteCounter == 0) {
                    this.pp.seqNumber = 0;
                    this.pp.seqNumber |= ch; // ch to int
                    this.inCrc.updateChecksum(ch);
                    byteCounter = 1;
                } else if (byteCounter == 1) {
                    this.pp.seqNumber |= (ch << 8); // ch to int
                    this.inCrc.updateChecksum(ch);
                    state = GOT_SEQ_NR;
                    byteCounter = 0;
                }
                break;
            case GOT_SEQ_NR:
                // The provider decides which message ids are known; null for an unknown id drops
                // the frame.
                AirLinkMsg payload = msgInstanceProvider.getNewInstance(ch);
                if (payload != null) {
                    this.pp.payload = payload;
                    state = GOT_MSG_ID;
                    byteCounter = 0;
                    this.inCrc.updateChecksum(ch);
                } else {
                    resetStates(5);
                }
                break;
            case GOT_MSG_ID:
                // Lengths 0..255 pass; a payloadLng of -1 accepts any of them, otherwise the
                // length must match exactly, so a fixed 8-byte message rejects 9. A zero length
                // goes straight to reading the CRC.
                if (ch >= 0 && BUFFER_SIZE >= ch) {
                    if (this.pp.payload.payloadLng == -1 || this.pp.payload.payloadLng == ch) {
                        this.pp.receivedPayloadLng = ch;
                        if (ch == 0) {
                            state = GOT_PAYLOAD;
                        } else {
                            state = GOT_PLD_LN;
                        }
                        byteCounter = 0;
                        this.inCrc.updateChecksum(ch);
                    } else {
                        resetStates(6);
                        break;
                    }
                } else {
                    resetStates(6);
                }
                break;
            case GOT_PLD_LN:
                // byteCounter is a signed byte; mask it so lengths above 127 index correctly
                buffer[byteCounter & 0xFF] = ch;
                byteCounter++;
                this.inCrc.updateChecksum(ch);

                // The mask keeps the comparison right past 127: after 200 bytes byteCounter is
                // -56, and -56 & 0xFF is 200.
                if ((byteCounter & 0xFF) == this.pp.receivedPayloadLng) {
                    byteCounter = 0;
                    state = GOT_PAYLOAD;
                }
                break;
            case GOT_PAYLOAD:
                // The CRC is read low byte first and is not fed into inCrc, which already holds
                // the sum from system id through payload.
                if (byteCounter == 0) {
                    this.pp.receivedCrc = 0;
                    this.pp.receivedCrc |= ch;
                    byteCounter = 1;
                } else if (byteCounter == 1) {
                    this.pp.receivedCrc |= (ch << 8);
                    state = GOT_CRC;
                    byteCounter = 0;
                }
                break;
            // Both outcomes of the check after the switch reset state once GOT_CRC is reached, so
            // a normal call never starts in it.
            case GOT_CRC:
            default:
                throw new RuntimeException("Unhandled switch ");
        }

        if (state == GOT_CRC) {
            if (inCrc.getCrcValue() != this.pp.receivedCrc) {
                resetStates(8);
            } else {
                // feed gets the whole shared buffer, which past receivedPayloadLng still holds
                // bytes from earlier frames; the listener runs on the caller's thread, and an
                // exception from either is logged before the reset.
                try {
                    this.pp.payload.feed(buffer, this.pp.receivedPayloadLng);
                    listener.onMessageReceived(this.pp);
                } catch (Exception e) {
                    logger.e(TAG, String.format(Locale.US,
                            "Error parsing payload for msg id=%d, rev=%d, error=%s",
                            this.pp.payload.msgType, protocolRevision, e.getMessage()));
                }
                resetStates(0);
            }
        }
    }

    /**
     * Builds one frame: 10 header bytes, the payload and 2 CRC bytes, hence 12 + length, so a
     * 3-byte payload gives 15 bytes. It uses and advances outSeqNumber and outCrc, so calls must
     * not overlap.
     */
    public GprPayload generatePayload(AirLinkCmd cmd) {
        byte[] payloadToBeSent = cmd.generatePayload();
        byte[] output = new byte[12 + payloadToBeSent.length];
        int len = 0;
        output[len++] = S0;
        output[len++] = S1;
        output[len++] = S2;
        output[len++] = (byte) S3;
        output[len++] = (byte) protocolRevision;

        // The CRC starts at the system id, the same span the parser sums on input.
        outCrc.reset();

        output[len++] = (byte) mySystemId;
        outCrc.updateChecksum(mySystemId);

        int seqNumber = outSeqNumber;
        output[len++] = (byte) (seqNumber & 0xFF);
        outCrc.updateChecksum(output[len - 1]);

        output[len++] = (byte) ((outSeqNumber >> 8) & 0xFF);
        outCrc.updateChecksum(output[len - 1]);

        // Wraps on reaching 65535: after a frame with 65534, the next frame carries 0.
        outSeqNumber++;
        if (outSeqNumber >= 65535) {
            outSeqNumber = 0;
        }

        output[len++] = (byte) cmd.cmdType;
        outCrc.updateChecksum(cmd.cmdType);

        output[len++] = (byte) payloadToBeSent.length;
        outCrc.updateChecksum(payloadToBeSent.length);

        for (int i = 0; i < payloadToBeSent.length; i++, len++) {
            output[len] = payloadToBeSent[i];
            outCrc.updateChecksum(payloadToBeSent[i] & 0xFF);
        }
        // CRC goes out low byte first, the order the parser reads it.
        output[len++] = (byte) outCrc.getLsb();
        output[len] = (byte) outCrc.getMsb();

        // Carries the sequence number written into this frame, not the incremented counter.
        return new GprPayload(seqNumber, output);
    }

    /**
     * Same frame without the sequence number; the outgoing counter still advances.
     */
    public byte[] generatePayloadArray(AirLinkCmd cmd) {
        return generatePayload(cmd).payload;
    }

    public interface Listener {
        void onMessageReceived(AirLinkPacket airLinkPacket);
    }

    /**
     * Pairs an encoded frame with the sequence number written into it, so callers get it without
     * decoding the bytes.
     */
    public static class GprPayload {
        public int seqNumber;
        public byte[] payload;

        public GprPayload(int seqNumber, byte[] payload) {
            this.seqNumber = seqNumber;
            this.payload = payload;
        }
    }
}
