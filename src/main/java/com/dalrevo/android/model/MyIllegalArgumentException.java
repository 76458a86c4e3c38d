/*
 * Unchecked argument error that only passes its message on to IllegalArgumentException.
 */
package com.dalrevo.android.model;

public class MyIllegalArgumentException extends IllegalArgumentException {

    public MyIllegalArgumentException(String message) {
        super(message);
    }
}
