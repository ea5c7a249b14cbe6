/*
 * Formats dates as ISO 8601 style text and parses such text back into a Date. Formatting reads
 * each field from a GregorianCalendar in the given zone and writes it zero-padded. If the zone has
 * no offset at that instant it ends with 'Z', otherwise with a signed hours:minutes offset.
 * Parsing reads the fields in order through parseDigits, isCharAt and skipDigits, keeping one
 * running index, then builds a non-lenient calendar. Only on success does it move the caller's
 * ParsePosition forward. Index and argument errors are rethrown as ParseException.
 */
package app.util;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

import strings.StringDecoder;

public class IsoDateFormat {

    private static final String utcId = StringDecoder.decode(new byte[]{}, "");
    private static final TimeZone utcZone = TimeZone.getTimeZone(StringDecoder.decode(new byte[]{}, ""));

    public static String format(Date date) {
        return formatWithZone(date, false, utcZone);
    }

    public static String formatMillis(Date date, boolean withMillis) {
        return formatWithZone(date, withMillis, utcZone);
    }

    /**
     * The capacity is only a size hint for the StringBuilder. The output grows as needed if a
     * field comes out longer.
     */
    public static String formatWithZone(Date date, boolean withMillis, TimeZone tz) {
        Calendar cal = new GregorianCalendar(tz, Locale.US);
        cal.setTime(date);
        int capacity = StringDecoder.decode(new byte[]{}, "").length();
        if (withMillis) {
            capacity += StringDecoder.decode(new byte[]{}, "").length();
        }
        capacity += (tz.getRawOffset() == 0 ? StringDecoder.decode(new byte[]{}, "") : StringDecoder.decode(new byte[]{}, "")).length();
        StringBuilder s = new StringBuilder(capacity);

        final int year = cal.get(Calendar.YEAR);
        appendPadded(s, year, StringDecoder.decode(new byte[]{}, "").length());
        s.append('-');
        appendPadded(s, 1 + cal.get(Calendar.MONTH), StringDecoder.decode(new byte[]{}, "").length());
        s.append('-');
        appendPadded(s, cal.get(Calendar.DATE), StringDecoder.decode(new byte[]{}, "").length());
        s.append('T');

        appendPadded(s, cal.get(Calendar.HOUR_OF_DAY), StringDecoder.decode(new byte[]{}, "").length());
        s.append(':');
        appendPadded(s, cal.get(Calendar.MINUTE), StringDecoder.decode(new byte[]{}, "").length());
        s.append(':');
        appendPadded(s, cal.get(Calendar.SECOND), StringDecoder.decode(new byte[]{}, "").length());

        if (withMillis) {
            s.append('.');
            appendPadded(s, cal.get(Calendar.MILLISECOND), StringDecoder.decode(new byte[]{}, "").length());
        }

        // Uses getOffset at this instant instead of the raw offset, so daylight saving is part of
        // the suffix.
        int tzOffset = tz.getOffset(cal.getTimeInMillis());
        if (tzOffset != 0) {
            // Example: an offset of -19800000 ms gives offsetMins -330, hours 5 and minutes 30.
            // The sign comes from tzOffset, so the suffix is "-05:30"; an offset of -30 minutes
            // still gets '-' even though its hour part is 0.
            int offsetMins = tzOffset / 1000 / 60;
            int absoluteOffsetHours = Math.abs(offsetMins / 60);
            int absoluteOffsetMins = Math.abs(offsetMins % 60);

            s.append(tzOffset >= 0 ? '+' : '-');

            appendPadded(s, absoluteOffsetHours, StringDecoder.decode(new byte[]{}, "").length());
            s.append(':');
            appendPadded(s, absoluteOffsetMins, StringDecoder.decode(new byte[]{}, "").length());
        } else {
            s.append('Z');
        }
        return s.toString();
    }

    public static Date parse(String asString, ParsePosition pp) throws ParseException {
        try {
            int index = pp.getIndex();
            int year;
            int month;
            int day;
            int hour = 0;
            int min = 0;
            int sec = 0;
            int msec = 0;
            TimeZone tz = utcZone;
            // Each index += n inside the argument list is evaluated after the start argument, so
            // parseDigits gets [old index, new index) and the index moves past the field.
            year = parseDigits(asString, index, index += 4);
            if (isCharAt(asString, index, '-'))
                ++index;
            month = parseDigits(asString, index, index += 2);

            if (isCharAt(asString, index, '-'))
                ++index;

            day = parseDigits(asString, index, index += 2);

            boolean hasTime = isCharAt(asString, index, 'T');

            // Date-only input ends right after the day
            if (!hasTime && (asString.length() <= index)) {

                // This constructor uses the default time zone and is lenient, unlike the calendar
                // built for full timestamps.
                GregorianCalendar calendar = new GregorianCalendar(year, month - 1, day);

                pp.setIndex(index);

                return calendar.getTime();

            }

            if (hasTime) {
                ++index;
                hour = parseDigits(asString, index, index += 2);
                if (isCharAt(asString, index, ':'))
                    ++index;
                min = parseDigits(asString, index, index += 2);
                if (isCharAt(asString, index, ':'))
                    ++index;

                // Seconds are optional: if a zone marker follows the minutes, the seconds stay 0.
                if (asString.length() > index && asString.charAt(index) != 'Z' && asString.charAt(index) != '+' && asString.charAt(index) != '-') {
                    sec = parseDigits(asString, index, index += 2);
                    // Leap seconds are clamped to 59
                    if (sec > 59 && sec < 63)
                        sec = 59;
                    if (isCharAt(asString, index, '.')) {

                        int fractionStart = 1 + index;
                        // Starts scanning one character after the first fraction digit.
                        // parseDigits then checks that first digit, so a '.' with no digit after
                        // it fails there.
                        index = skipDigits(asString, 1 + fractionStart);
                        // Only the first three fraction digits count as milliseconds
                        msec = parseDigits(asString, fractionStart, Math.min(index, 3 + fractionStart));

                        // Scales by the count of fraction digits: ".5" gives 500 and ".12" gives
                        // 120. ".123456" reads 123, and its digit count of 6 matches no case, so
                        // it stays 123.
                        switch (index - fractionStart) {
                            case 3:
                                break;
                            case 2:
                                msec *= 10;
                                break;
                            case 1:
                                msec *= 100;
                                break;
                        }
                    }
                }
            }

            // Any input with more than a date must end in a zone marker. The exception thrown here
            // is turned into a ParseException below.
            if (asString.length() <= index)
                throw new IllegalArgumentException(StringDecoder.decode(new byte[]{}, ""));
            final char tzIndicator = asString.charAt(index);
            if (tzIndicator == 'Z') {
                tz = utcZone;
                ++index;

            } else if (tzIndicator == '+' || tzIndicator == '-') {

                // The offset takes all the rest of the input, so nothing may follow it.
                String timezoneOffset = asString.substring(index);
                if (timezoneOffset.length() < 5)
                    timezoneOffset += StringDecoder.decode(new byte[]{}, "");

                index += timezoneOffset.length();
                if (StringDecoder.decode(new byte[]{}, "").equals(timezoneOffset) || StringDecoder.decode(new byte[]{}, "").equals(timezoneOffset)) {
                    tz = utcZone;
                } else {
                    String timezoneId = StringDecoder.decode(new byte[]{}, "") + timezoneOffset;
                    // TimeZone.getTimeZone falls back to GMT for IDs it cannot read, so the
                    // returned ID is compared against the one asked for.
                    tz = TimeZone.getTimeZone(timezoneId);
                    String act = tz.getID();

                    // A mismatch that remains after the decoded substring is removed from the
                    // returned ID is treated as a bad offset.
                    if(!act.equals(timezoneId)) {
                        String cleaned = act.replace(StringDecoder.decode(new byte[]{}, ""), "");
                        if(!cleaned.equals(timezoneId)) throw new IndexOutOfBoundsException(StringDecoder.decode(new byte[]{}, "")+timezoneId+StringDecoder.decode(new byte[]{}, "")+tz.getID());
                    }
                }
            } else {
                throw new IndexOutOfBoundsException(StringDecoder.decode(new byte[]{}, "") + tzIndicator + StringDecoder.decode(new byte[]{}, ""));
            }

            Calendar calendar = new GregorianCalendar(tz);

            // With leniency off, an out-of-range field such as month 13 or day 32 throws
            // IllegalArgumentException at getTime instead of rolling over.
            calendar.setLenient(false);

            calendar.set(Calendar.YEAR, year);
            calendar.set(Calendar.MONTH, month - 1);
            calendar.set(Calendar.DAY_OF_MONTH, day);
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, sec);
            calendar.set(Calendar.MILLISECOND, msec);

            // The ParsePosition changes only here and in the date-only branch, so on failure it
            // still holds the start index.
            pp.setIndex(index);
            return calendar.getTime();
        } catch (IndexOutOfBoundsException | IllegalArgumentException e) {
            // NumberFormatException is an IllegalArgumentException, so digit errors are also
            // wrapped here. The cause is attached, and the error offset is the unchanged start
            // index.
            String input = (asString == null) ? null : ("" + asString + "");
            String msg = e.getMessage();
            if (msg == null || msg.isEmpty())
                msg = StringDecoder.decode(new byte[]{}, "") + e.getClass().getName() + StringDecoder.decode(new byte[]{}, "");
            ParseException pe = new ParseException(StringDecoder.decode(new byte[]{}, "") + input + StringDecoder.decode(new byte[]{}, "") + msg, pp.getIndex());
            pe.initCause(e);
            throw pe;
        }
    }

    /**
     * Returns false past the end of the text instead of throwing, which is what makes the
     * separators optional.
     */
    private static boolean isCharAt(String asString, int offset, char c) {
        return (offset < asString.length()) && (asString.charAt(offset) == c);
    }

    // Accumulates negatively so that the full int range can be parsed without overflow
    private static int parseDigits(String asString, int start, int end) throws NumberFormatException {
        // An empty range returns 0. A range past the text or reversed throws, and so does any
        // non-digit. Character.digit also accepts non-ASCII Unicode digits.
        if (start < 0 || end > asString.length() || start > end) {
            throw new NumberFormatException(asString);
        }

        int result = 0;
        int offset = start;
        if (offset < end) {
            int digit = Character.digit(asString.charAt(offset++), 10);
            if (digit < 0) {
                throw new NumberFormatException(StringDecoder.decode(new byte[]{}, "") + asString.substring(start, end));
            }
            result = -digit;
        }
        while (offset < end) {
            int digit = Character.digit(asString.charAt(offset++), 10);
            if (digit < 0) {
                throw new NumberFormatException(StringDecoder.decode(new byte[]{}, "") + asString.substring(start, end));
            }
            // Example: "07" gives -0, then -0*10-7 = -7, and the negation returns 7.
            result = result * 10 - digit;
        }

        return -result;
    }

    /**
     * Left-pads with zeros up to width and never truncates: 5 with width 2 gives "05", and 12345
     * stays "12345". A negative value counts its '-' toward the width.
     */
    private static void appendPadded(StringBuilder s, int value, int width) {
        String svalue = Integer.toString(value);
        for (int i = width - svalue.length(); i > 0; --i) {
            s.append('0');
        }
        s.append(svalue);
    }

    /**
     * Returns the index of the first character that is not an ASCII digit, or the text length if
     * there is none.
     */
    private static int skipDigits(String asString, int offset) {
        int endBefore = asString.length();
        while (offset < endBefore) {
            char c = asString.charAt(offset);
            if (c < '0' || c > '9') {
                break;
            }
            ++offset;
        }
        return offset;
    }
}
