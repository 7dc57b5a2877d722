/*
 * Chooses a relative description for a past timestamp and lets a DescriptionFormatter supply the
 * wording. The thresholds stay here and the language lives in the formatter.
 */
package com.valdanor.pinduoduo.basekit.date;

import java.util.Calendar;
import java.util.Date;

public final class DateUtil {

    /**
     * The words of a time description.
     */
    public interface DescriptionFormatter {
        String justNow();

        String minutesAgo(long minutes);

        String today(Date time);

        String yesterday(Date time);

        String date(Date time);
    }

    /**
     * Times in milliseconds: under a minute ago, under an hour ago, today, yesterday, or earlier.
     */
    public static String getDescriptionTimeFromTimestamp(long time, long now, DescriptionFormatter formatter) {
        // Example: a time 150,000 ms before now passes the one-minute check and is under the hour,
        // so minutesAgo(2) is called after integer division. A time in the future gives a negative
        // elapsed value and falls into justNow.
        long elapsed = now - time;
        if (elapsed < 60_000L) {
            return formatter.justNow();
        }
        if (elapsed < 3_600_000L) {
            return formatter.minutesAgo(elapsed / 60_000L);
        }
        // From one hour on, the choice goes by calendar day in the default time zone, with
        // midnight of now's day as the cutoff.
        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        if (time >= today.getTimeInMillis()) {
            return formatter.today(new Date(time));
        }
        // Moving that midnight back one day gives the start of yesterday; anything older gets the
        // full date.
        today.add(Calendar.DAY_OF_MONTH, -1);
        return time >= today.getTimeInMillis() ? formatter.yesterday(new Date(time)) : formatter.date(new Date(time));
    }
}
