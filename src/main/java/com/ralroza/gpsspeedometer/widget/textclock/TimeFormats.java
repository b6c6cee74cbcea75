package com.ralroza.gpsspeedometer.widget.textclock;

/**
 * Reads date patterns in the SimpleDateFormat syntax.
 */
public final class TimeFormats {
    /**
     * Only static helpers; no instances.
     */
    private TimeFormats() {
    }

    /**
     * True when the pattern shows seconds: an 's' outside quoted text, so "h:mm:ss" has seconds
     * and "h 'sec'" has none.
     */
    public static boolean hasSeconds(String pattern) {
        boolean quoted = false;
        for (int i = 0; i < pattern.length(); i++) {
            char c = pattern.charAt(i);
            if (c == '\'') {
                // Each quote flips the state, so a doubled quote "''" flips twice and opens no
                // quoted text. An unclosed quote hides the rest of the pattern.
                quoted = !quoted;
            } else if (c == 's' && !quoted) {
                return true;
            }
        }
        return false;
    }
}
