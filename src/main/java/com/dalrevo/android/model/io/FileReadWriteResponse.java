/*
 * Immutable outcome of a file operation, holding the payload, a status, and a last-modified date
 * that is null unless the three-argument constructor is used.
 */
package com.dalrevo.android.model.io;

import java.util.Date;

public class FileReadWriteResponse<T> {

    /**
     * This is null on every error status, and can also be null on OK, for example for an empty
     * directory listing.
     */
    public final T result;
    public final FileReadWriteStatus status;
    public final Date modifiedDate;

    public FileReadWriteResponse(T result, FileReadWriteStatus status) {
        this.result = result;
        this.status = status;
        this.modifiedDate = null;
    }

    public FileReadWriteResponse(T result, FileReadWriteStatus status, Date modifiedDate) {
        this.result = result;
        this.status = status;
        this.modifiedDate = modifiedDate;
    }
}
