/*
 * Static helpers for byte arrays: writing integers big-endian into arrays, finding every
 * occurrence of a pattern, int and 4-byte conversions, comparing RawBuff lists, and reading a NAL
 * type.
 */
package com.dalrevo.mstreamer.utils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Locale;

public final class ByteArrayUtils
{
    private ByteArrayUtils() {    }


    /**
     * Writes lvalue big-endian from index len down to offset inclusive, so len is the last index
     * and not a count. For example, copyBytes(arr, 0x0102L, 0, 1) sets arr[1]=0x02 and
     * arr[0]=0x01. A negative remainder still casts to the right low byte.
     */
    public static void copyBytes(byte [] arr, long lvalue, int offset, int len) {
        for (int i = len; i >= offset; i--) {
            long left = lvalue % 256;
            arr[i] = (byte) left;
            lvalue >>= 8;
        }
    }

    /**
     * Same as the long overload, for int values; >>= keeps the sign, so a negative value fills the
     * leading bytes with 0xFF.
     */
    public static void copyBytes(byte [] arr, int lvalue, int offset, int len) {
        for (int i = len; i >= offset; i--) {
            int left = lvalue % 256;
            arr[i] = (byte) left;
            lvalue >>= 8;
        }
    }

    /**
     * Finds indexes of all entries of search array in data array
     * @param data
     * @param searchArray
     * @return list with indexes or NULL
     */
    public static ArrayList<Integer> indexesOf(byte[] data, byte[] searchArray) {
        // Overlapping matches are each reported because the scan advances one byte at a time.
        if (data == null || searchArray == null || data.length < searchArray.length)
            return null;

        // Stays null when nothing matches, so callers get null rather than an empty list.
        ArrayList<Integer> indexes = null;
        for (int i = 0; i <= data.length - searchArray.length; i++) {
            boolean found = true;
            for (int j = 0; j < searchArray.length; j++) {
                if (data[i + j] != searchArray[j]) {
                    found = false;
                    break;
                }
            }
            if (found) {
                if (indexes == null)  {
                    indexes = new ArrayList<>();
                }
                indexes.add(i);
            }
        }
        return indexes;
    }

    /**
     * ByteBuffer defaults to big-endian, so 1 becomes 00 00 00 01.
     */
    public static byte [] toByteArray(int a) {
        return ByteBuffer.allocate(4).putInt(a).array();
    }

    /**
     * Reads the first four bytes big-endian and ignores any bytes after them; fewer than four
     * makes ByteBuffer throw.
     */
    public static int fromByteArray(byte [] bytes) {
        return ByteBuffer.wrap(bytes).getInt();
    }

    /**
     * Returns null when both lists hold byte-equal data in the same order, otherwise a message
     * naming the first difference found.
     */
    public static String compare(ArrayList<RawBuff> a, ArrayList<RawBuff> b) {
        if (a == null || b == null) {
            return "compare - buf or buf1 is null";
        }
        if (a.size() != b.size()) {
            return "compare - buf.size != buf1.size";
        }
        for (int i = 0; i < a.size(); i++) {
            byte[] b_k = a.get(i).data;
            byte[] b1_k = b.get(i).data;

            if (b_k.length != b1_k.length) {
                return String.format(Locale.US, "compare - sub sizesArray lengths are different!%nb[%d].length = %d, but b1[%d].length = %d",
                        i, b_k.length, i, b1_k.length);
            }
            for (int j = 0; j < b_k.length; j++) {
                if (b_k[j] != b1_k[j]) {
                    return String.format(Locale.US, "compare - bytes are different on [%d][%d]",
                            i, j);
                }
            }
        }
        return null;
    }

    /**
     * The NAL type is the low five bits of the header byte; 0x67 & 0x1F gives 7.
     */
    public static byte getNaluHeaderType(byte a) {
        byte naluType = (byte) (a & 0x1F);
        return naluType;
    }
}
