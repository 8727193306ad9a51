package com.lanritro.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date and duration formatting.
 */
public class DateUtils {

    /** Card validity years offered: this year and the next ones. */
    private static final int CARD_VALIDITY_YEARS = 20;

    private static DateUtils dateUtils;

    public static DateUtils getInstance() {
        if (dateUtils == null) {
            dateUtils = new DateUtils();
        }
        return dateUtils;
    }

    /**
     * Formats epoch milliseconds with the given SimpleDateFormat pattern.
     */
    public String getDateFromLong(long dateTime, String format) {
        return new SimpleDateFormat(format, Locale.US).format(new Date(dateTime));
    }

    /**
     * Formats a duration in seconds as hours, minutes and seconds, e.g. 3725 gives "1 hr 2 min 5 sec".
     */
    public static String calculateTripDurationForInvoice(long seconds) {
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        StringBuilder duration = new StringBuilder();
        if (hours > 0) {
            duration.append(hours).append(" hr ");
        }
        if (hours > 0 || minutes > 0) {
            duration.append(minutes).append(" min ");
        }
        duration.append(secs).append(" sec");
        return duration.toString();
    }

    public static String[] getValidityYearsForCard() {
        int year = Calendar.getInstance().get(Calendar.YEAR);
        String[] years = new String[CARD_VALIDITY_YEARS];
        for (int i = 0; i < CARD_VALIDITY_YEARS; i++) {
            years[i] = String.valueOf(year + i);
        }
        return years;
    }
}
