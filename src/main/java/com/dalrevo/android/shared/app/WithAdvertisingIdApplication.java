/*
 * Lets an application object expose an advertising identifier to code holding only this interface.
 */
package com.dalrevo.android.shared.app;

public interface WithAdvertisingIdApplication {
    String getAdvertisingId();
}
