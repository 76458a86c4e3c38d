/*
 * Callback that receives one FileReadWriteResponse with its result, status and optional date.
 */
package com.dalrevo.android.model.io;

public interface FileReadWriteCallback<R> {
    void onResult(FileReadWriteResponse<R> response);
}
