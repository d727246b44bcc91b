/*
 * Static date helpers for gallery section labels, all using the device's default locale. They
 * produce month-name lists, day-by-day date strings between two instants, and the start and end of
 * the current and previous months. The month-boundary helpers keep the current time of day and
 * move only the day field.
 */
package com.pribelio.slowmotion.glitchvideo.star.video.gallery;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateUtils {
    private static final String TAG = "h";

    static String getFileName(String path) {
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * Parsing the current month name back sets the calendar to the first day of the month, so
     * stepping back a month never clamps the day. The loop yields the current month index plus 13
     * names, newest first. In March that is 15 names, covering this year so far and all of the
     * previous year.
     */
    static ArrayList<String> getMonthNames() {
        ArrayList<String> monthNames = new ArrayList<>();
        String ct = currentMonthName();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(sdf.parse(ct));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        int currentMonthIndex = cal.get(Calendar.MONTH);
        for (int i = 1; i <= currentMonthIndex + 1 + 12; i++) {
            monthNames.add(sdf.format(cal.getTime()));
            cal.add(Calendar.MONTH, -1);
        }
        return monthNames;
    }

    static Date now() {
        return Calendar.getInstance().getTime();
    }

    private static String currentMonthName() {
        Calendar cal = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("MMMM, yyyy", Locale.getDefault());
        return sdf.format(cal.getTime());
    }

    /**
     * Steps one day at a time from lowerBound, inclusive, while not past upperBound, so the time
     * of day matters. A lower bound at 10:00 and an upper bound at 09:00 two days later give two
     * entries, and a lower bound after the upper bound gives an empty list.
     */
    static ArrayList<String> getDatesBetween(Date upperBound, Date lowerBound) {
        ArrayList<String> dates = new ArrayList<>();
        GregorianCalendar cursor = new GregorianCalendar();
        cursor.setTime(lowerBound);
        while (cursor.getTime().getTime() <= upperBound.getTime()) {
            dates.add(new SimpleDateFormat("dd MMM, yyyy", Locale.getDefault()).format(cursor.getTime()));
            cursor.add(Calendar.DATE, 1);
        }
        return dates;
    }

    private static Date getMonthStart(Calendar c) {
        c.set(Calendar.DAY_OF_MONTH,
                c.getActualMinimum(Calendar.DAY_OF_MONTH));
        return c.getTime();
    }

    static Date getPreviousMonthStart() {
        return getMonthStart(getPreviousMonthCalendar());
    }

    private static Calendar getPreviousMonthCalendar() {
        Date currentDate = new Date();
        Calendar cal = Calendar.getInstance();
        cal.setTime(currentDate);
        cal.add(Calendar.MONTH, -1);
        return cal;
    }

    static Date getCurrentMonthStart() {
        return getMonthStart(Calendar.getInstance());
    }

    static Date getPreviousMonthEnd() {
        Calendar cal = getPreviousMonthCalendar();
        cal.set(Calendar.DAY_OF_MONTH, cal.getActualMaximum(Calendar.DAY_OF_MONTH));
        return cal.getTime();
    }
}
