package com.dalrevo.android.model.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public final class StringUtils {

    public static final String NL = "\n";

    /**
     * One value from 0 to 255 without leading zeros: "7" and "255" match, but "256" and "07" do
     * not.
     */
    private static final String IP_OCTET = "(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)";
    private static final Pattern IP = Pattern.compile(
            "^" + IP_OCTET + "\\." + IP_OCTET + "\\." + IP_OCTET + "\\." + IP_OCTET + "$");
    /**
     * Dot-separated labels of 1 to 63 letters, digits or hyphens that neither start nor end with a
     * hyphen.
     */
    private static final String HOST_NAME =
            "([A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)(\\.[A-Za-z0-9]([A-Za-z0-9-]{0,61}[A-Za-z0-9])?)*";
    private static final Pattern HOST = Pattern.compile("^" + HOST_NAME + "$");
    private static final Pattern URL = Pattern.compile(
            "^([A-Za-z][A-Za-z0-9+.-]*://)?" + HOST_NAME + "(:\\d{1,5})?(/[A-Za-z0-9\\-._~!$&'()*+,;=:@/%]*)?$");
    /**
     * The path must begin with "/", so an empty or relative path is rejected.
     */
    private static final Pattern PATH = Pattern.compile("^/[A-Za-z0-9\\-._~!$&'()*+,;=:@/%]*$");

    private StringUtils() {
    }

    public static boolean isNullOrEmpty(String value) {
        return value == null || value.isEmpty();
    }

    /**
     * True for a dotted IPv4 address such as "192.0.2.10".
     */
    public static boolean validIp(String value) {
        return value != null && IP.matcher(value).matches();
    }

    /**
     * Strict: a host name or IPv4 address alone. See {@link #validURL(String, boolean)}.
     */
    public static boolean validURL(String value) {
        return validURL(value, true);
    }

    /**
     * Strict accepts a bare host name or IPv4 address ("example.org", "192.0.2.10"). Not strict
     * also accepts a scheme, a port and a path ("http://example.org:8080/tiles").
     */
    public static boolean validURL(String value, boolean isStrict) {
        if (value == null || value.isEmpty()) {
            return false;
        }
        // A name made of digits and dots only must be a well-formed IPv4 address.
        if (value.matches("^[\\d.]+$")) {
            return validIp(value);
        }
        if (isStrict) {
            return HOST.matcher(value).matches();
        }
        return URL.matcher(value).matches();
    }

    /**
     * True for an absolute URL path such as "/live/stream1".
     */
    public static boolean validPath(String value) {
        return value != null && PATH.matcher(value).matches();
    }

    /**
     * A value with one decimal and its unit letter, e.g. "12.3 m".
     */
    public static String valueLetter(double value, String letter) {
        // Locale.US keeps the decimal point a dot whatever the device language.
        return String.format(Locale.US, "%.1f %s", value, letter);
    }

    public static String join(String separator, String[] items) {
        return join(Arrays.asList(items).iterator(), separator);
    }

    public static String join(String separator, int[] items) {
        final List<Integer> boxed = new ArrayList<>(items.length);
        for (int item : items) {
            boxed.add(item);
        }
        return join(boxed.iterator(), separator);
    }

    /**
     * The separator goes only between items: one item gets none, and no items give "".
     */
    public static String join(Iterator<?> items, String separator) {
        final StringBuilder sb = new StringBuilder();
        while (items.hasNext()) {
            sb.append(items.next());
            if (items.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
