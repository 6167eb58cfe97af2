/*
 * Parses RFC 822 date strings into Date; each call builds its own formatter, so no formatter is
 * shared between threads.
 */
package com.lorvelix.qdmobile.commonlibrary.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parses HTTP dates.
 */
public class DateUtils {

    private static final String RFC822_PATTERN = "EEE, dd MMM yyyy HH:mm:ss z";

    /**
     * Parses an RFC 822 date such as "Tue, 15 Nov 1994 08:12:31 GMT".
     */
    public Date parseRfc822Date(String dateString) throws ParseException {
        // Locale.US makes the English day and month names parse on any device locale.
        SimpleDateFormat format = new SimpleDateFormat(RFC822_PATTERN, Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.parse(dateString);
    }
}
