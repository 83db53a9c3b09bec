// Stand-in for Yellow Box Foundation's NSGregorianDateFormatter: strftime-style formats, strict parsing.
package com.apple.yellow.foundation;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

public class NSGregorianDateFormatter {

    private static final String CODES = "dmYyHMS";
    private static final String[] PATTERNS = { "dd", "MM", "yyyy", "yy", "HH", "mm", "ss" };

    private final String format;

    public NSGregorianDateFormatter(String format, boolean allowsNaturalLanguage) {
        this.format = format;
    }

    /** The format as a SimpleDateFormat in the default time zone, text other than %x quoted. */
    private SimpleDateFormat javaFormat() {
        StringBuilder pattern = new StringBuilder();
        for (int i = 0; i < format.length(); i++) {
            char c = format.charAt(i);
            int code = c == '%' && i + 1 < format.length() ? CODES.indexOf(format.charAt(i + 1)) : -1;
            if (code >= 0) {
                pattern.append(PATTERNS[code]);
                i++;
            } else if (c == '\'') pattern.append("''");
            else pattern.append('\'').append(c).append('\'');
        }
        SimpleDateFormat javaFormat = new SimpleDateFormat(pattern.toString());
        javaFormat.setLenient(false);
        return javaFormat;
    }

    /** Throws when the value is not a date. */
    public String stringForObjectValue(Object value) {
        if (!(value instanceof NSDate)) throw new IllegalArgumentException("not a date: " + value);
        return javaFormat().format(((NSDate) value).javaDate());
    }

    /** Throws when the whole string is not a date of this format. */
    public Object objectValueForString(String string) {
        ParsePosition position = new ParsePosition(0);
        Date date = javaFormat().parse(string, position);
        if (date == null || position.getIndex() != string.length())
            throw new IllegalArgumentException("not a date of format " + format + ": " + string);
        return new NSGregorianDate(date);
    }
}
