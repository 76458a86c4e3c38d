/*
 * An unchecked exception that has only the default no-argument constructor.
 */
package com.dalrevo.mstreamer.utils;

public class BufferOverflowException extends RuntimeException
{
    private static final long serialVersionUID = -5484897634319144535L;
}
