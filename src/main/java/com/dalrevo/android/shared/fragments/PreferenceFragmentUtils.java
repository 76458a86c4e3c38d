/*
 * Attaches validating change listeners to EditTextPreference entries of a
 * PreferenceFragmentCompat. Each entry is described by a PrefSetup carrying the fragment, the
 * preference key, the SharedPreferences to write and optional toast texts. Each listener parses or
 * trims the entered text, checks it against a range or format, shows an error or success toast,
 * and writes the accepted value itself through PrefsUtils. Each listener returns false, so the
 * preference never persists the raw text on its own. The two summary helpers work the other way,
 * turning a stored meter or meter-per-second value into display units for the preference's text
 * and summary.
 */
package com.dalrevo.android.shared.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.Toast;

import androidx.preference.EditTextPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.dalrevo.android.model.utils.StringUtils;
import com.dalrevo.android.model.utils.unitsystem.providers.length.LengthUnitProvider;
import com.dalrevo.android.model.utils.unitsystem.providers.speed.SpeedUnitProvider;
import com.dalrevo.android.shared.R;
import com.dalrevo.android.shared.app.SafeToasts;
import com.dalrevo.android.shared.utils.PrefsUtils;

import java.util.Locale;

public final class PreferenceFragmentUtils {

    /**
     * Marker stored instead of a port when setupPortTextPreference allows an empty entry and the
     * user clears the field. It lies below PORT_MIN, so it can't be mistaken for a real port.
     */
    public static final int PORT_NA = -1;
    /**
     * Accepted port bounds, both inclusive: 1 to 0xFFFF, that is 65535, the largest value an
     * unsigned 16-bit port field holds.
     */
    private static final int PORT_MIN = 1;
    private static final int PORT_MAX = 0xFFFF;

    private PreferenceFragmentUtils() { }

    /**
     * Range-only variant: no value is exempt from the min/max check.
     */
    public static void setupIntTextPreference(final PrefSetup ps, final Integer min, final Integer max) {
        setupIntTextPreference(ps, null, min, max);
    }

    /**
     * A null min or max leaves that side open. Example with min 1, max 10 and extraAllowedValue 0:
     * "0" is stored, "11" and "abc" are rejected with the error toast, and "7" shows the success
     * toast and is stored as 7. The text reaches Integer.parseInt untrimmed, so surrounding spaces
     * make it fail to parse.
     */
    public static void setupIntTextPreference(final PrefSetup ps, final Integer extraAllowedValue,
                                              final Integer min, final Integer max) {
        // findPreference returns null when the key isn't in this fragment's hierarchy, and the
        // setup then does nothing.
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                // Looked up on each change rather than at setup, so the listener uses the
                // fragment's current context; requireContext throws if the fragment is detached by
                // then.
                Context ctx = ps.fragment.requireContext();
                int newValue;
                try {
                    newValue = Integer.parseInt(value.toString());
                } catch (NumberFormatException ex) {
                    showErrorToastIfNeeded(min, max);
                    return false;
                }

                // The extra allowed value is accepted even if it is outside the range.
                if (extraAllowedValue == null || newValue != extraAllowedValue) {
                    if (min != null && newValue < min) {
                        showErrorToastIfNeeded(min, max);
                        return false;
                    }
                    if (max != null && newValue > max) {
                        showErrorToastIfNeeded(min, max);
                        return false;
                    }
                }

                // A null successToast falls back to the generic message and an empty one
                // suppresses the toast; the toast comes before the write.
                if (!"".equals(ps.successToast)) {
                    String successMessage = ps.successToast != null ? ps.successToast :
                            ctx.getString(R.string.sa_generic_update_success);
                    SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
                }

                // Returning false after this write keeps the preference from persisting the string
                // it was handed, so only the value written through PrefsUtils is kept.
                PrefsUtils.setInt(ps.prefs, ps.prefKey, newValue);
                return false;
            }

            // Chooses the error text: an explicit errorToast wins and "" shows nothing. Otherwise
            // the message names whichever bounds exist: min 1 with max 10 gives the two-bound
            // warning with 1 and 10, min alone gives the _les message, max alone the _more
            // message, and with neither bound the literal "Error" is used.
            private void showErrorToastIfNeeded(Integer min, Integer max) {
                Context ctx = ps.fragment.requireContext();
                if (!"".equals(ps.errorToast)) {
                    String errorMessage = ps.errorToast;
                    if (errorMessage == null) {
                        if (min != null && max != null) {
                            errorMessage = ctx.getString(R.string.sa_generic_update_warning, min, max);
                        } else if (min != null) {
                            errorMessage = ctx.getString(R.string.sa_generic_update_warning_les, min);
                        } else if (max != null) {
                            errorMessage = ctx.getString(R.string.sa_generic_update_warning_more, max);
                        } else {
                            errorMessage = "Error";
                        }
                    }

                    SafeToasts.showToast(ps.fragment.requireActivity(), errorMessage, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public static void setupPortTextPreference(final PrefSetup ps) {
        setupPortTextPreference(ps, false);
    }

    /**
     * With allowEmpty true, a blank entry stores PORT_NA; otherwise a blank entry counts as
     * invalid.
     */
    public static void setupPortTextPreference(final PrefSetup ps, final boolean allowEmpty) {
        // Writes a port-specific error text into the caller's PrefSetup before the preference
        // lookup, so the setup object keeps it afterwards. An explicit message, or "" for no
        // toast, is left as given.
        if (ps.errorToast == null) {
            ps.setErrorToast(ps.fragment.requireContext().getString(
                    R.string.sa_port_range_warning, PORT_MIN, PORT_MAX));
        }

        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }
        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                // A null value is treated as blank and the text is trimmed, so " 8080 " is stored
                // as 8080.
                String valueStr = value == null ? "" : value.toString().trim();
                if (valueStr.isEmpty()) {
                    if (allowEmpty) {
                        // This path shows no toast; the marker is stored directly.
                        PrefsUtils.setInt(ps.prefs, ps.prefKey, PORT_NA);
                        return false;
                    }
                    showErrorToastIfNeeded(PORT_MIN, PORT_MAX);
                    return false;
                }

                int newValue;
                try {
                    newValue = Integer.parseInt(valueStr);
                } catch (NumberFormatException ex) {
                    showErrorToastIfNeeded(PORT_MIN, PORT_MAX);
                    return false;
                }
                // Bounds are inclusive: "0" and "70000" are rejected, while "1" and "65535" are
                // accepted.
                if (newValue < PORT_MIN) {
                    showErrorToastIfNeeded(PORT_MIN, PORT_MAX);
                    return false;
                }
                if (newValue > PORT_MAX) {
                    showErrorToastIfNeeded(PORT_MIN, PORT_MAX);
                    return false;
                }

                if (!"".equals(ps.successToast)) {
                    String successMessage = ps.successToast != null ? ps.successToast :
                            ps.fragment.requireContext().getString(R.string.sa_generic_update_success);
                    SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
                }

                PrefsUtils.setInt(ps.prefs, ps.prefKey, newValue);
                return false;
            }

            private void showErrorToastIfNeeded(Integer min, Integer max) {
                if (!"".equals(ps.errorToast)) {
                    String errorMessage = ps.errorToast;
                    Context ctx = ps.fragment.requireContext();
                    if (errorMessage == null) {
                        if (min != null && max != null) {
                            errorMessage = ctx.getString(R.string.sa_generic_update_warning, min, max);
                        } else if (min != null) {
                            errorMessage = ctx.getString(R.string.sa_generic_update_warning_les, min);
                        } else if (max != null) {
                            errorMessage = ctx.getString(R.string.sa_generic_update_warning_more, max);
                        } else {
                            errorMessage = "Error";
                        }
                    }

                    SafeToasts.showToast(ps.fragment.requireActivity(), errorMessage, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public static void setupUrlTextPreference(final PrefSetup ps) {
        setupUrlTextPreference(ps, true);
    }

    /**
     * What strict checking accepts is decided by StringUtils.validURL; the one-argument form
     * passes true.
     */
    public static void setupUrlTextPreference(final PrefSetup ps, final boolean isStrict) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        // The context is taken once here, so this method must run while the fragment is attached,
        // and the listener keeps that context for its later calls.
        final Context ctx = ps.fragment.requireContext();
        preference.setOnPreferenceChangeListener((pref, value) -> {
            // The trimmed text is what gets validated and stored.
            String newValue = value.toString().trim();

            if (!StringUtils.validURL(newValue, isStrict)) {
                if (!"".equals(ps.errorToast)) {
                    String errorMessage = ps.errorToast != null ? ps.errorToast :
                            ctx.getString(R.string.sa_url_update_error);
                    SafeToasts.showToast(ps.fragment.requireActivity(), errorMessage, Toast.LENGTH_LONG);
                }

                return false;
            }

            if (!"".equals(ps.successToast)) {
                String successMessage = ps.successToast != null ? ps.successToast :
                        ctx.getString(R.string.sa_url_update_success);
                SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
            }

            PrefsUtils.setString(ps.prefs, ps.prefKey, newValue);
            return false;
        });
    }

    public static void setupIpTextPreference(final PrefSetup ps) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceChangeListener((pref, value) -> {

            String newValue = value.toString().trim();

            Context ctx = ps.fragment.requireContext();

            // Blank input is rejected before validIp is consulted; on success the trimmed text is
            // stored as a string.
            if (newValue.isEmpty() || !StringUtils.validIp(newValue)) {
                if (!"".equals(ps.errorToast)) {
                    String errorMessage = ps.errorToast != null ? ps.errorToast :
                            ctx.getString(R.string.sa_ip_update_error);
                    SafeToasts.showToast(ps.fragment.requireActivity(), errorMessage, Toast.LENGTH_LONG);
                }

                return false;
            }
            if (!"".equals(ps.successToast)) {
                String successMessage = ps.successToast != null ? ps.successToast :
                        ctx.getString(R.string.sa_ip_update_success);
                SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
            }
            PrefsUtils.setString(ps.prefs, ps.prefKey, newValue);
            return false;
        });
    }

    public static void setupDeviceNameTextPreference(final PrefSetup ps) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        // No validation: any trimmed text, including an empty one, is stored, with only the
        // success toast as feedback.
        preference.setOnPreferenceChangeListener((pref, value) -> {

            String newValue = value.toString().trim();

            Context ctx = ps.fragment.requireContext();

            if (!"".equals(ps.successToast)) {
                String successMessage = ps.successToast != null ? ps.successToast :
                        ctx.getString(R.string.sa_bluetooth_device_name_update_success);
                SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
            }
            PrefsUtils.setString(ps.prefs, ps.prefKey, newValue);
            return false;
        });
    }

    public static void setupLatTextPreference(final PrefSetup ps) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                Context ctx = ps.fragment.requireContext();

                double newValue = 0;
                try {
                    // Double.parseDouble ignores surrounding whitespace, unlike the
                    // Integer.parseInt used for int preferences.
                    newValue = Double.parseDouble(value.toString());
                } catch (NumberFormatException ex) {
                    showErrorToasIfNeeded();
                    return false;
                }

                // Inclusive latitude range: 90 and -90 pass, 90.5 is rejected.
                if (newValue > +90.0 || newValue < -90.0) {
                    showErrorToasIfNeeded();
                    return false;
                }

                if (!"".equals(ps.successToast)) {
                    String successMessage = ps.successToast != null ? ps.successToast :
                            ctx.getString(R.string.sa_lat_updated);
                    SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
                }
                // setDouble takes key, value, prefs in that order, unlike setInt and setString,
                // which take prefs first.
                PrefsUtils.setDouble(ps.prefKey, newValue, ps.prefs);
                return false;
            }

            // Error text falls back to the latitude range message formatted with -90.0 and 90.0,
            // unless errorToast is set or empty.
            private void showErrorToasIfNeeded() {
                Context ctx = ps.fragment.requireContext();
                if (!"".equals(ps.errorToast)) {
                    String errorMessage = ps.errorToast != null ? ps.errorToast :
                            ctx.getString(R.string.sa_lat_range_warning, -90.0, 90.0);
                    SafeToasts.showToast(ps.fragment.requireActivity(), errorMessage, Toast.LENGTH_LONG);
                }
            }
        });
    }

    public static void setupLonTextPreference(final PrefSetup ps) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference pref, Object value) {
                Context ctx = ps.fragment.requireContext();

                double newValue = 0;
                try {
                    newValue = Double.parseDouble(value.toString());
                } catch (NumberFormatException ex) {
                    showErrorToasIfNeeded();
                    return false;
                }

                // Same flow as latitude, with the range widened to -180 through 180 inclusive.
                if (newValue > +180.0 || newValue < -180.0) {
                    showErrorToasIfNeeded();
                    return false;
                }

                if (!"".equals(ps.successToast)) {
                    String successMessage = ps.successToast != null ? ps.successToast :
                            ctx.getString(R.string.sa_lon_updated);
                    SafeToasts.showToast(ps.fragment.requireActivity(), successMessage, Toast.LENGTH_SHORT);
                }
                PrefsUtils.setDouble(ps.prefKey, newValue, ps.prefs);
                return false;
            }

            private void showErrorToasIfNeeded() {
                Context ctx = ps.fragment.requireContext();
                if (!"".equals(ps.errorToast)) {
                    String errorMessage = ps.errorToast != null ? ps.errorToast :
                            ctx.getString(R.string.sa_lon_range_warning, -180.0, 180.0);
                    SafeToasts.showToast(ps.fragment.requireActivity(), errorMessage, Toast.LENGTH_LONG);
                }
            }
        });
    }

    /**
     * Shows a meter value in the user's length unit. The converted number becomes the edit text
     * and, with the unit letter, fills the single argument of textPatten for the summary.
     * Locale.US forces a '.' decimal point, so the text parses back with Double.parseDouble; for
     * example a converted 12.34 becomes "12.3". A missing preference is ignored.
     */
    public static void updateLengthTextPreferenceSummary(EditTextPreference lengthPreference, LengthUnitProvider lengthUnitProvider,
                                                         double lengthInMeters, String textPatten) {
        if (lengthPreference == null) {
            return;
        }

        double length = lengthUnitProvider.getFromMeters(lengthInMeters);
        lengthPreference.setText(String.format(Locale.US, "%2.1f", length));
        lengthPreference.setSummary(String.format(textPatten, StringUtils.valueLetter(length, lengthUnitProvider.getDefLetter())));
    }

    /**
     * Speed counterpart of the length helper, starting from meters per second.
     */
    public static void updateSpeedTextPreferenceSummary(EditTextPreference speedPreference, SpeedUnitProvider speedUnitProvider, double speedInMps, String textPatten) {
        if (speedPreference == null) {
            return;
        }
        double preferenceValue = speedUnitProvider.getFromMetersPerSecond(speedInMps);
        speedPreference.setText(String.format(Locale.US, "%2.1f", preferenceValue));
        speedPreference.setSummary(String.format(textPatten, StringUtils.valueLetter(preferenceValue, speedUnitProvider.getDefLetter())));
    }

    /**
     * Min and max are in meters and are compared after the entry is converted; context is only
     * passed on to the validator. Unlike the setups above, a null successToast means no toast,
     * with no default text.
     */
    public static void setupLengthTextPreference(PrefSetup ps, LengthUnitProvider lengthUnitProvider, Context context, Double min, Double max) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        preference.setOnPreferenceChangeListener((pref, value) -> {
            Double avaliableValue = validateLengthUserInput(ps, value, lengthUnitProvider, context, min, max);
            if (avaliableValue == null) {
                return false;
            }
            // Here storage comes before the success toast, and the stored number is the converted
            // meter value, not what the user typed.
            PrefsUtils.setDouble(ps.prefKey, avaliableValue, ps.prefs);

            if (ps.successToast != null) {
                SafeToasts.showToast(ps.fragment.requireActivity(), ps.successToast, Toast.LENGTH_SHORT);
            }
            return false;
        });
    }

    /**
     * Returns the entry converted to meters, or null after a toast when it doesn't parse or falls
     * outside min..max. Parse failures show only a non-null errorToast. Range failures always show
     * a fixed English text with the bound converted back to the display unit through getFromMeters
     * and printed to one decimal.
     */
    public static Double validateLengthUserInput(PrefSetup ps, Object value, LengthUnitProvider lengthUnitProvider, Context context, Double min, Double max) {
        double avaliableValue;
        try {
            avaliableValue = lengthUnitProvider.toMeters(Double.parseDouble(value.toString()));
        } catch (NumberFormatException ex) {
            if (ps.errorToast != null) {
                SafeToasts.showToast(ps.fragment.requireActivity(), ps.errorToast, Toast.LENGTH_LONG);
            }

            return null;
        }
        if (min != null && avaliableValue < min) {
            double minLength = lengthUnitProvider.getFromMeters(min);
            SafeToasts.showToast(ps.fragment.requireActivity(), String.format(Locale.US, "Value cannot be less than the %2.1f %s", minLength, lengthUnitProvider.getDefLetter()), Toast.LENGTH_LONG);
            return null;
        }
        if (max != null && avaliableValue > max) {
            double maxLength = lengthUnitProvider.getFromMeters(max);
            SafeToasts.showToast(ps.fragment.requireActivity(), String.format(Locale.US, "Value cannot be greater than the %2.1f %s", maxLength, lengthUnitProvider.getDefLetter()), Toast.LENGTH_LONG);
            return null;
        }
        return avaliableValue;
    }

    public static void setupSpeedTextPreference(PrefSetup ps, SpeedUnitProvider speedUnitProvider, Context context, Double min, Double max) {
        final EditTextPreference preference = ps.fragment.findPreference(ps.prefKey);
        if (preference == null) {
            return;
        }

        // Inline counterpart of validateLengthUserInput for speed: min and max are meters per
        // second, and the stored value is the converted one.
        preference.setOnPreferenceChangeListener((pref, value) -> {
            double avaliableValue;
            try {
                avaliableValue = speedUnitProvider.toMetersPerSecond(Double.parseDouble(value.toString()));
            } catch (NumberFormatException ex) {
                if (ps.errorToast != null) {
                    SafeToasts.showToast(ps.fragment.requireActivity(), ps.errorToast, Toast.LENGTH_LONG);
                }

                return false;
            }
            if (min != null && avaliableValue < min) {
                double minSpeed = speedUnitProvider.getFromMetersPerSecond(min);
                SafeToasts.showToast(ps.fragment.requireActivity(), String.format(Locale.US, "Value cannot be less than the %2.1f %s", minSpeed, speedUnitProvider.getDefLetter()), Toast.LENGTH_LONG);
                return false;
            }
            if (max != null && avaliableValue > max) {
                double maxSpeed = speedUnitProvider.getFromMetersPerSecond(max);
                SafeToasts.showToast(ps.fragment.requireActivity(), String.format(Locale.US,
                        "Value cannot be greater than the %2.1f %s", maxSpeed, speedUnitProvider.getDefLetter()), Toast.LENGTH_LONG);
                return false;
            }
            PrefsUtils.setDouble(ps.prefKey, avaliableValue, ps.prefs);
            if (ps.successToast != null) {
                SafeToasts.showToast(ps.fragment.requireActivity(), ps.successToast, Toast.LENGTH_SHORT);
            }
            return false;
        });
    }

    /**
     * Settings used by one preference's listener. The listener reads the toast fields each time a
     * change arrives, so setter calls made after setup still take effect.
     */
    public static class PrefSetup {
        final PreferenceFragmentCompat fragment;
        final String prefKey;
        final SharedPreferences prefs;
        // Not set = a default message is used where one exists.
        // Set to "" = no toast will be shown at all.
        String successToast;
        // See successToast
        String errorToast;

        public PrefSetup(PreferenceFragmentCompat fragment, String prefKey, SharedPreferences prefs) {
            this.fragment = fragment;
            this.prefKey = prefKey;
            this.prefs = prefs;
        }

        /**
         * Setters return this for chaining, e.g. new PrefSetup(fragment, key,
         * prefs).setErrorToast("").
         */
        public PrefSetup setSuccessToast(String successToast) {
            this.successToast = successToast;
            return this;
        }

        public PrefSetup setErrorToast(String errorToast) {
            this.errorToast = errorToast;
            return this;
        }
    }
}
