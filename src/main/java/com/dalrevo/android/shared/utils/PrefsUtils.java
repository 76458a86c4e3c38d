/*
 * Typed read and write helpers over SharedPreferences that repair bad entries. Each getter falls
 * back to the default when the key is missing or holds an unreadable value, and writes that
 * default back. Each setter stores the value with apply(). Ints are stored as strings, and doubles
 * as the raw long bits of the value.
 */
package com.dalrevo.android.shared.utils;

import android.content.SharedPreferences;

import androidx.annotation.NonNull;

import java.util.Objects;

public final class PrefsUtils {

    private PrefsUtils() {
        // prevent instantiation
    }

    /**
     * If the read throws, for example because the key holds another type, the stored value is
     * replaced by the default.
     */
    public static boolean getBoolean(@NonNull SharedPreferences sharedPreferences, @NonNull String key, boolean defValue) {
        boolean res;
        try {
            res = sharedPreferences.getBoolean(key, defValue);
        } catch (Exception e) {
            res = defValue;
            setBoolean(sharedPreferences, key, res);
        }
        return res;
    }

    public static void setBoolean(@NonNull SharedPreferences sharedPreferences, @NonNull String key, boolean value) {
        sharedPreferences.edit()
                .putBoolean(key, value)
                .apply();
    }

    public static int getInt(@NonNull SharedPreferences sharedPreferences, @NonNull String key, int defValue) {
        // Ints are kept as strings, so a missing key (null) or text such as "abc" fails the parse
        // and the default is written back.
        String value = sharedPreferences.getString(key, null);
        Integer res = null;
        try {
            res = Integer.parseInt(Objects.requireNonNull(value));
        } catch (Exception e) {
            setInt(sharedPreferences, key, defValue);
        }
        return res != null ? res : defValue;
    }

    public static void setInt(@NonNull SharedPreferences sharedPreferences, @NonNull String key, int value) {
        sharedPreferences.edit()
                .putString(key, String.valueOf(value))
                .apply();
    }

    public static double getDouble(SharedPreferences sharedPreferences, @NonNull String key, double defValue) {
        double result;
        // A missing key is filled first, so the later read returns the stored default.
        if (!sharedPreferences.contains(key))
            setDouble(key, defValue, sharedPreferences);

        try {
            // Doubles travel as IEEE 754 bit patterns in a long, so 1.0 is stored as
            // 4607182418800017408.
            result = Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToLongBits(defValue)));
        } catch (ClassCastException e) {
            // Stored value has another type; overwrite it with the default
            setDouble(key, defValue, sharedPreferences);
            result = Double.longBitsToDouble(sharedPreferences.getLong(key, Double.doubleToLongBits(defValue)));
        }
        return result;
    }

    public static void setDouble(String key, double value, SharedPreferences sharedPreferences) {
        sharedPreferences.edit().putLong(key, Double.doubleToRawLongBits(value)).apply();
    }

    public static float getFloat(@NonNull SharedPreferences sharedPreferences, @NonNull String key, float defValue) {
        // Same repair pattern as getDouble, using the native float type.
        if (!sharedPreferences.contains(key))
            setFloat(sharedPreferences, key, defValue);

        try {
            return sharedPreferences.getFloat(key, defValue);
        } catch (ClassCastException e) {
            // Stored value has another type; overwrite it with the default
            setFloat(sharedPreferences, key, defValue);
            return sharedPreferences.getFloat(key, defValue);
        }
    }

    public static void setFloat(@NonNull SharedPreferences sharedPreferences, @NonNull String key, float value) {
        sharedPreferences.edit()
                .putFloat(key, value)
                .apply();
    }

    public static String getString(@NonNull SharedPreferences sharedPreferences, @NonNull String key, String defValue) {
        if (!sharedPreferences.contains(key))
            setString(sharedPreferences, key, defValue);
        return sharedPreferences.getString(key, defValue);
    }

    public static void setString(@NonNull SharedPreferences sharedPreferences, @NonNull String key, String value) {
        sharedPreferences.edit()
                .putString(key, value)
                .apply();
    }

    /**
     * Looks the stored name up in defValue's enum class, so defValue must be non-null; a missing
     * or unknown name stores defValue.toString() and returns defValue.
     */
    public static <E extends Enum> E getEnum(SharedPreferences sharedPreferences, @NonNull String key, E defValue) {
        String value = sharedPreferences.getString(key, null);
        try {
            return (E) Enum.valueOf((Class) defValue.getClass(), Objects.requireNonNull(value));
        } catch (Exception e) {
            sharedPreferences.edit().putString(key, defValue.toString()).apply();
            return defValue;
        }
    }

    /**
     * Stored through toString(), which getEnum must be able to read back with valueOf.
     */
    public static void setEnum(SharedPreferences sharedPreferences, String key, Enum value) {
        setString(sharedPreferences, key, value.toString());
    }

}
