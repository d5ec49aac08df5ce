package com.ixlerel.dev17782.app908115;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the dates of podcast feeds: RFC 822 (RSS), ISO 8601 (Atom), a plain date or a year. */
public class DateParser {

    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss Z", "EEE, dd MMM yyyy HH:mm:ss z",
            "EEE, dd MMM yyyy HH:mm Z", "EEE, dd MMM yyyy HH:mm z",
            "dd MMM yyyy HH:mm:ss Z", "dd MMM yyyy HH:mm:ss z",
            "yyyy-MM-dd'T'HH:mm:ss.SSSZ", "yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd'T'HH:mmZ",
            "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy"
    };

    /** The date the text names, or null when it is none of the known forms. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        // ISO 8601 zones as RFC 822 offsets: "Z" becomes "+0000" and "+01:00" becomes "+0100".
        String s = text.trim().replaceFirst("(\\d)Z$", "$1+0000").replaceFirst("T(.*[+-]\\d\\d):(\\d\\d)$", "T$1$2");
        for (String pattern : PATTERNS) {
            ParsePosition position = new ParsePosition(0);
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(s, position);
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }
}
