/*
 * Watches a raw H.264 stream until both an SPS and a PPS have been seen, then reports them once
 * through the callback. feedRaw passes bytes to a NaluExtractor and checks each unit's type,
 * keeping the latest SPS and PPS without their start code. Once both are set, it drops the
 * extractor so later feeds return at once. onSpsPpsReady then builds StreamParameters with the raw
 * bytes, Base64 text, profile-level hex and a debug dump.
 */
package com.dalrevo.mstreamer.utils;

import java.util.ArrayList;

public class ParameterDetector
{
    private final OnReadyCallback callback;
    /**
     * Serialises only the process call, since NaluExtractor state cannot be shared by concurrent
     * calls.
     */
    private final Object sync = new Object();

    private NaluExtractor info;

    /**
     * Units with the start code removed, so index 0 is the NAL header byte.
     */
    byte[] sps;
    byte[] pps;

    public ParameterDetector(OnReadyCallback callback) {
        this.callback = callback;
        info = new NaluExtractor();
    }


    public void feedRaw(byte[] buf, int len) {
        if (info == null) return;

        ArrayList<byte[]> res;

        synchronized (sync) {
            res = NaluExtractor.process(buf,len, info);
        }

        if (res != null) {

            for (byte[] bytes : res) {

                // bytes[4] is the NAL header, the byte right after the 4-byte start code. Units
                // too short to hold a header and payload are skipped before it is read.
                if (bytes.length <= 5) continue;
                byte type = ByteArrayUtils.getNaluHeaderType(bytes[4]);

                if (bytes.length > 5 && (type == Vocabulary.NAL_TYPE_SPS || type == Vocabulary.NAL_TYPE_PPS)) {

                    if (type == Vocabulary.NAL_TYPE_SPS) {
                        // Drops the 4-byte start code; a 10-byte unit gives a 6-byte sps beginning
                        // with its header byte.
                        sps = new byte[bytes.length - Vocabulary.NALU_START_CODE.length];
                        System.arraycopy(bytes, Vocabulary.NALU_START_CODE.length, sps,0, sps.length);
                    }

                    if (type == Vocabulary.NAL_TYPE_PPS) {
                        pps = new byte[bytes.length - Vocabulary.NALU_START_CODE.length];
                        System.arraycopy(bytes, Vocabulary.NALU_START_CODE.length, pps,0, pps.length);
                    }

                    // The callback runs on the thread that called feedRaw.
                    if (sps != null && pps != null) {
                        info = null; // stop extracting parameters
                        onSpsPpsReady();
                    }

                }

            }

        }

    }

    /**
     * Builds the debug text with each byte as two hex digits, then the Base64 forms and profile
     * level, separated by CRLF.
     */
    private void onSpsPpsReady() {
        String spsB64 = H264Utils.encodeToB64String(sps);
        String ppsB64 = H264Utils.encodeToB64String(pps);
        String profileLevel = H264Utils.getProfileLevel(sps);
        StringBuilder debugStr = new StringBuilder();
        debugStr.append("\r\n");
        debugStr.append("SPS = ");
        for (int i = 0; i < sps.length; i++) {
            debugStr.append(String.format("%02x ", sps[i]));
        }
        debugStr.append("\r\n");
        debugStr.append("PPS = ");
        for (int i = 0; i < pps.length; i++) {
            debugStr.append(String.format("%02x ", pps[i]));
        }
        debugStr.append("\r\n")
                .append("SPS = ").append(spsB64).append("\r\n")
                .append("PPS = ").append(ppsB64).append("\r\n")
                .append("profileLevel = ").append(profileLevel);

        StreamParameters params = new StreamParameters();
        // The arrays are passed by reference, so the callback receives this detector's own sps and
        // pps arrays.
        params.sps = sps;
        params.pps = pps;
        params.spsStr = spsB64;
        params.ppsStr = ppsB64;
        params.profileLevel = profileLevel;
        params.debugStr = debugStr.toString();

        this.callback.onReady(params);
    }


    /**
     * Plain holder of results for OnReadyCallback; all fields are public and set in onSpsPpsReady.
     */
    public static class StreamParameters {
        public byte[] sps;
        public byte[] pps;
        public String spsStr;
        public String ppsStr;
        public String profileLevel;
        public String debugStr;
    }

    public interface OnReadyCallback {
        void onReady(StreamParameters params);
    }


}
