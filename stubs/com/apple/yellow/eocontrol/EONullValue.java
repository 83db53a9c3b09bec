// Stand-in for Yellow Box Enterprise Objects' EONullValue: the null value of rows and dictionaries.
package com.apple.yellow.eocontrol;

public class EONullValue {

    private static final EONullValue nullValue = new EONullValue();

    public static EONullValue nullValue() {
        return nullValue;
    }

    /** 0 only for the null value itself, or null. */
    public int compareAscending(Object other) {
        return other == null || other == this ? 0 : -1;
    }
}
