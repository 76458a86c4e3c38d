package com.dalrevo.android.model.utils;

public final class FileUtils {

    /**
     * Characters that no file system used by the app accepts in a file name.
     */
    private static final String FORBIDDEN_CHARS = "/\\:*?\"<>|";

    private FileUtils() {
    }

    /**
     * True for a plain file name: not blank, not "." or "..", without path separators, reserved
     * characters or control characters.
     */
    public static boolean isValidName(String name) {
        // trim() rejects a name made only of spaces, yet "a " passes, since the loop checks only
        // control and reserved characters.
        if (name == null || name.trim().isEmpty()) {
            return false;
        }
        // Both refer to directories, not to a file.
        if (".".equals(name) || "..".equals(name)) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            if (c < 0x20 || FORBIDDEN_CHARS.indexOf(c) >= 0) {
                return false;
            }
        }
        return true;
    }
}
