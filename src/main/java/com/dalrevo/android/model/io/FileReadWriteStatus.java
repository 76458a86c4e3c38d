/*
 * Outcome codes returned by FileReadWriter, where every non-OK value comes with a null payload.
 */
package com.dalrevo.android.model.io;

public enum FileReadWriteStatus {
    OK,
    ERROR_NO_FILE_STORAGE,
    ERROR_FILE_NAME,
    ERROR_IO, ERROR_INCORRECT_JSON
}
