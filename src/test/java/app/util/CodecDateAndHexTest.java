/*
 * Checks IsoDateFormat in both directions on the one instant MILLIS. It formats in UTC with or
 * without milliseconds, or in an offset zone. It parses full, fractional, compact and date-only
 * text, and it refuses malformed text. It then checks that HexAesCipher's hex helpers round-trip
 * bytes.
 */
package app.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.ParseException;
import java.text.ParsePosition;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class CodecDateAndHexTest {
    private static final long MILLIS = 1731674096789L; // 2024-11-15T12:34:56.789Z

    private static Date parse(String text) throws ParseException {
        return IsoDateFormat.parse(text, new ParsePosition(0));
    }

    @Test
    public void formatsInUtcWithMillisOrInAZone() {
        Date date = new Date(MILLIS);
        assertEquals("2024-11-15T12:34:56Z", IsoDateFormat.format(date));
        assertEquals("2024-11-15T12:34:56.789Z", IsoDateFormat.formatMillis(date, true));
        // GMT+10:15 moves 12:34:56 on by 10 h 15 min to 22:49:56 on the same day, and with false
        // the output carries no milliseconds.
        assertEquals("2024-11-15T22:49:56+10:15",
                IsoDateFormat.formatWithZone(date, false, TimeZone.getTimeZone("GMT+10:15")));
    }

    @Test
    public void parsesDatesTimesFractionsAndRefusesBadOnes() throws Exception {
        assertEquals(MILLIS, parse("2024-11-15T12:34:56.789Z").getTime());
        // The fraction .5 is read as 500 ms, so the result is 789 - 500 = 289 ms before MILLIS.
        assertEquals(MILLIS - 289, parse("2024-11-15T12:34:56.5Z").getTime());
        // This compact form has no separators and no seconds, so the 56.789 s are gone: MILLIS -
        // 56789.
        assertEquals(MILLIS - 56789, parse("20241115T1234Z").getTime());
        // A date alone parses to midnight in the JVM's default zone, as GregorianCalendar builds
        // it, and month 10 is November because months count from 0.
        assertEquals(new GregorianCalendar(2024, 10, 15).getTime(), parse("2024-11-15"));
        // Each must be refused: a non-digit in the month, a time with no zone designator, and an
        // unknown zone letter.
        for (String bad : new String[]{"2024-1x-15", "2024-11-15T12:34:56", "2024-11-15T12:34:56Q"}) {
            try {
                parse(bad);
                fail(bad);
            } catch (ParseException expected) {
            }
        }
    }

    @Test
    public void hexRoundTrips() throws Exception {
        byte[] bytes = {(byte) 0xab, 0x10, 0x7f, (byte) 0xff};
        assertEquals("ab107fff", HexAesCipher.toHex(bytes));
        assertArrayEquals(bytes, HexAesCipher.fromHex("ab107fff"));
    }
}
