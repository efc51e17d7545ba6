package com.caldator.hospital.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * Formats epoch milliseconds with the given pattern, e.g. "yyyy-MM-dd HH:mm".
     */
    public static String getFormatDate(String pattern, long time) {
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
