package common.media.ui.time.format;

import java.util.Locale;

public final class DurationFormatter {

    private DurationFormatter() {
    }

    /**
     * "m:ss" (65000 gives "1:05"), or "h:mm:ss" when withHours is true or millis is an hour or more.
     */
    public static String format(long millis, boolean withHours) {
        // A negative value counts as 0. Leftover milliseconds are dropped, so 1999 gives "0:01".
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        // Minutes wrap at 60 because hours are shown on their own. For example, 3725000 gives
        // "1:02:05".
        long minutes = (totalSeconds / 60) % 60;
        long seconds = totalSeconds % 60;
        if (withHours || hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
