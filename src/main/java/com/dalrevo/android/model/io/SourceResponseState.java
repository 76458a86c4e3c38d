/*
 * Two-valued outcome, OK or ERROR, held in SourceResponseDetails.state.
 */
package com.dalrevo.android.model.io;

public enum SourceResponseState {
    OK,
    ERROR
}
