// Stand-in for Yellow Box Foundation's NSTimeZone, mapped to Java's time zones.
package com.apple.yellow.foundation;

import java.util.TimeZone;

public class NSTimeZone extends NSObject {

    private final TimeZone zone;

    public NSTimeZone(String name, boolean tryAbbreviation) {
        zone = TimeZone.getTimeZone(name);
    }

    public static void setDefaultTimeZone(NSTimeZone zone) {
        TimeZone.setDefault(zone.zone);
    }
}
