/*
 * Mutable holder pairing an OK or ERROR state with an untyped details object.
 */
package com.dalrevo.android.model.io;

public class SourceResponseDetails {
    public SourceResponseState state;
    public Object details;

    public SourceResponseDetails(SourceResponseState state, Object details) {
        this.state = state;
        this.details = details;
    }
}
