/*
 * Formats dates as 24-hour local time with US locale digits.
 */
package cn.telsarel.logsdk.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    /**
     * e.g. "2026-12-12 23:11:56"
     */
    public static String format(Date date) {
        // A fresh formatter is made for each call, so no instance is shared between threads.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(date);
    }
}
