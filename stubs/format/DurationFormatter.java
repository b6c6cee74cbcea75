// Stand-in for the format utility library: a track length as m:ss, or h:mm:ss from one hour.
package format;

import java.util.Locale;

public final class DurationFormatter {
    private DurationFormatter() {
    }

    public static String format(long ms) {
        long seconds = ms / 1000;
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        return hours > 0
                ? String.format(Locale.getDefault(), "%d:%02d:%02d", hours, minutes, seconds % 60)
                : String.format(Locale.getDefault(), "%d:%02d", minutes, seconds % 60);
    }
}
