/*
 * Android input filter that accepts an edit only when the text parses to a number between two
 * bounds, given in either order.
 */
package dji.ux.utils;

import android.text.InputFilter;
import android.text.Spanned;

public class EditTextNumberInputFilter implements InputFilter {

    private int min;
    private int max;

    public EditTextNumberInputFilter(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public EditTextNumberInputFilter(String min, String max) {
        this.min = Integer.parseInt(min);
        this.max = Integer.parseInt(max);
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        try {
            // Checks the existing text followed by the new characters: with bounds 1 and 100, "10"
            // plus "5" gives 105 and is rejected.
            String input = dest.toString() + source.toString();
            // A lone minus sign counts as -1, so it is accepted only if -1 is in range.
            double value = (input.length() == 1 && input.charAt(0) == '-') ? -1 : Double.parseDouble(dest.toString() + source.toString());
            if (isInRange(min, max, value)) {
                return null;
            }
        } catch (NumberFormatException ignored) {
            // Non-numeric input is rejected below
        }

        // Returning null keeps the edit; an empty string drops it.
        return "";
    }

    private boolean isInRange(int a, int b, double c) {
        return b > a ? c >= a && c <= b : c >= b && c <= a;
    }
}
