// Stand-in for Yellow Box Foundation's NSGregorianDate: a date read in the default time zone.
package com.apple.yellow.foundation;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Each field comes from a fresh Calendar in whatever default time zone holds at call time.
 */
public class NSGregorianDate extends NSDate {

    public NSGregorianDate() {
    }

    public NSGregorianDate(Date date) {
        super(date);
    }

    private int field(int field) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(millis);
        return calendar.get(field);
    }

    /** 1 to 12. */
    public int monthOfYear() {
        return field(Calendar.MONTH) + 1;
    }

    public int yearOfCommonEra() {
        return field(Calendar.YEAR);
    }

    public int minuteOfHour() {
        return field(Calendar.MINUTE);
    }

    public int secondOfMinute() {
        return field(Calendar.SECOND);
    }

    /** 0 is Sunday. */
    public int dayOfWeek() {
        return field(Calendar.DAY_OF_WEEK) - 1;
    }

    public String toString() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z").format(javaDate());
    }
}
