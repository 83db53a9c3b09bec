// Stand-in for Yellow Box Foundation's NSDate: an instant, to the millisecond.
package com.apple.yellow.foundation;

import java.util.Date;

public class NSDate extends NSObject implements Comparable<NSDate> {

    final long millis;

    public NSDate() {
        this(new Date());
    }

    public NSDate(Date date) {
        millis = date.getTime();
    }

    /** The same instant as a Java date. */
    public Date javaDate() {
        return new Date(millis);
    }

    /** -1, 0 or 1 as this date is earlier than, the same as or later than the other. */
    public int compare(NSDate other) {
        return Long.signum(millis - other.millis);
    }

    public int compareTo(NSDate other) {
        return compare(other);
    }

    /** Seconds from the other date to this one. */
    public double timeIntervalSinceDate(NSDate other) {
        return (millis - other.millis) / 1000.0;
    }

    public boolean equals(Object other) {
        return other instanceof NSDate && ((NSDate) other).millis == millis;
    }

    public int hashCode() {
        return Long.hashCode(millis);
    }
}
