/*
 * Shared constants for RTP packet headers and H.264 NAL unit parsing.
 */
package com.dalrevo.mstreamer.utils;

public final class Vocabulary
{
    private Vocabulary() {    }

    /**
     * Byte offsets inside the RTP header, each one past the previous.
     */
    public static final int RTP_HEADER_VERSION_BYTE_IND = 0;
    public static final int RTP_HEADER_PAYLOAD_TYPE_BYTE_IND = RTP_HEADER_VERSION_BYTE_IND + 1;
    public static final int RTP_HEADER_SEQ_NR_START_IND = RTP_HEADER_PAYLOAD_TYPE_BYTE_IND + 1; // 2
    public static final int RTP_HEADER_SEQ_NR_END_IND = RTP_HEADER_SEQ_NR_START_IND + 1; // 3

    public static final int RTP_HEADER_LENGTH = 12;

    public static final byte RTP_HEADER_VERSION_BYTE = (byte) 0x80;
    public static final byte RTP_HEADER_PAYLOAD_TYPE_BYTE = (byte) 0x60; //96

    public static final byte RTP_FU_A_TYPE = (byte) 0x1C;
    public static final byte RTP_FU_B_TYPE = (byte) 0x1D;

    /**
     * The sequence number is 16 bits, so this is the last value before it wraps to zero.
     */
    public static final int RTP_HEADER_SEQ_NR_MAX = 0xFFFF;

    /**
     * The marker that ByteArrayUtils.indexesOf searches for and ParameterDetector strips.
     */
    public static final byte[] NALU_START_CODE = new byte[] {0x00, 0x00, 0x00, 0x01};

    public static final int MTU = 1387;

    /**
     * Compared with the low five header bits from getNaluHeaderType.
     */
    public static final byte NAL_TYPE_NIDR = 0x01;
    public static final byte NAL_TYPE_IDR = 0x05;
    public static final byte NAL_TYPE_SPS = 0x07;
    public static final byte NAL_TYPE_PPS = 0x08;
    public static final byte NAL_TYPE_SEI = 0x06;
    public static final byte NAL_TYPE_AUD = 0x09;

}
