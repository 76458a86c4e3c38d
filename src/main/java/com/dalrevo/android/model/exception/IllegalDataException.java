/*
 * Checked exception, since it extends Throwable directly, that carries only a message and is
 * thrown by CsvUtils.toCsvString.
 */
package com.dalrevo.android.model.exception;

public class IllegalDataException extends Throwable {
    public IllegalDataException(String message) {
        super(message);
    }
}
