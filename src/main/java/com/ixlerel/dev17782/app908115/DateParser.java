/*
 * Tries each pattern in order, with a US locale for the day and month names, and accepts the first
 * pattern that consumes the whole trimmed text.
 */
package com.ixlerel.dev17782.app908115;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** Reads the dates of podcast feeds (RFC 822, as RSS gives them) and a track's year. */
public class DateParser {

    /** In parsing, z takes numeric zones (+0200) as well as names (GMT), so no Z forms are needed. */
    private static final String[] PATTERNS = {
            "EEE, dd MMM yyyy HH:mm:ss z", "EEE, dd MMM yyyy HH:mm z", "dd MMM yyyy HH:mm:ss z", "yyyy"
    };

    /** The date the text names, or null when it is none of the known forms. */
    public static Date parse(String text) {
        if (text == null) {
            return null;
        }
        String s = text.trim();
        for (String pattern : PATTERNS) {
            ParsePosition position = new ParsePosition(0);
            // A new formatter is made for each attempt, so no SimpleDateFormat, which is not
            // thread-safe, is shared between threads.
            Date date = new SimpleDateFormat(pattern, Locale.US).parse(s, position);
            // The index check rejects partial matches. For "2019 remix", the yyyy pattern reads
            // 2019 but stops at index 4, short of length 10, so the result is null.
            if (date != null && position.getIndex() == s.length()) {
                return date;
            }
        }
        return null;
    }
}
