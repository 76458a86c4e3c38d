package com.dalrevo.android.mstreamer.preference;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.util.Pair;
import androidx.preference.ListPreference;

import java8.util.function.Function;

/**
 * Helpers for preference screens.
 */
public final class PrefsUtils {

    private PrefsUtils() {
        // prevent instantiation
    }

    /**
     * Fills the entries of a list preference, one per value, in the order given: the pair's first
     * is the stored entry value, its second the shown title. A null preference is left alone.
     */
    public static <T> void fillList(@Nullable ListPreference listPreference, @NonNull T[] values,
                                    @NonNull Function<T, Pair<String, String>> toValueAndTitle) {
        if (listPreference == null) {
            return;
        }
        // Both arrays share index i, so the title at i belongs to the value at i. An empty values
        // array gives empty lists.
        final CharSequence[] entryValues = new CharSequence[values.length];
        final CharSequence[] entries = new CharSequence[values.length];
        for (int i = 0; i < values.length; i++) {
            // The function is applied once per value, in array order.
            final Pair<String, String> valueAndTitle = toValueAndTitle.apply(values[i]);
            entryValues[i] = valueAndTitle.first;
            entries[i] = valueAndTitle.second;
        }
        listPreference.setEntryValues(entryValues);
        listPreference.setEntries(entries);
    }
}
