package com.dalrevo.android.model.utils;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Turns a Parcelable into bytes and back. The bytes are only meant to be read back by the same
 * app version: Parcel has no stable format across versions.
 */
public final class ParcelableUtils {
    private ParcelableUtils() {
    }

    public static byte[] marshall(Parcelable parcelable) {
        final Parcel parcel = Parcel.obtain();
        try {
            // Flags 0 make this an ordinary write, not a return value.
            parcelable.writeToParcel(parcel, 0);
            // The bytes are taken before the finally block recycles the parcel.
            return parcel.marshall();
        } finally {
            parcel.recycle();
        }
    }

    public static <T> T unmarshall(byte[] bytes, int offset, int length, Parcelable.Creator<T> creator) {
        final Parcel parcel = Parcel.obtain();
        try {
            parcel.unmarshall(bytes, offset, length);
            // unmarshall leaves the position at the end, and reading must start from the
            // beginning.
            parcel.setDataPosition(0);
            return creator.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
    }
}
