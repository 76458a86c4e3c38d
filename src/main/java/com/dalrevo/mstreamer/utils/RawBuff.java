/*
 * Pairs a data byte array with an integer delay, both public and mutable.
 */
package com.dalrevo.mstreamer.utils;

public class RawBuff
{
    public byte[] data;
    public int delay;
    public RawBuff(byte[] data, int delay) {
        this.data = data;
        this.delay = delay;
    }
}
