/*
 * Tests LoopDate parsing, formatting, differences and date arithmetic against one fixed instant,
 * MAY_1_MILLIS, which is 11:30:15 UTC. Each test sets the default zone to Asia/Kolkata (+05:30),
 * so local output reads 17:00:15, and then restores the saved zone.
 */
package ms.loop.loopsdk.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** Offsets are given as "+hhmm": the JVM's SimpleDateFormat, unlike Android's, parses no "+hh:mm". */
@RunWith(RobolectricTestRunner.class)
public class LoopDateTest {
    private static final String MAY_1 = "2016-05-01T11:30:15.000+0000";
    private static final long MAY_1_MILLIS = 1462102215000L;

    /**
     * Kept so the zone change does not leak into other tests.
     */
    private TimeZone savedZone;

    @Before
    public void setZone() {
        savedZone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
    }

    @After
    public void restoreZone() {
        TimeZone.setDefault(savedZone);
    }

    @Test
    public void parsesIso8601AndSlashPatterns() {
        assertEquals(MAY_1_MILLIS + 250, LoopDate.parseLongFrom8601("2016-05-01T11:30:15.250+0000"));
        // Digits past the third fraction digit are dropped, so 123456 gives 123 ms, not a rounded
        // value.
        assertEquals(MAY_1_MILLIS + 123, LoopDate.parseLongFrom8601("2016-05-01T11:30:15.123456+0000"));
        // A single fraction digit is read as a fraction of a second: .5 gives 500 ms, not 5.
        assertEquals(MAY_1_MILLIS + 500, LoopDate.parseLongFrom8601("2016-05-01T11:30:15.5+0000"));
        // The slash pattern has no offset, so it is read in the Kolkata zone: 17:00:15 +05:30 is
        // 11:30:15 UTC.
        assertEquals(new Date(MAY_1_MILLIS), LoopDate.parseDateFrom8601("05/01/2016 17:00:15"));
    }

    @Test
    public void unparseableDateGivesNullAndZeroAndLogsAnError() {
        assertNull(LoopDate.parseDateFrom8601("soon"));
        assertEquals(0, LoopDate.parseLongFrom8601("soon"));
        // The failure is logged under tag "Date" at level 40 or higher, which Logger maps to
        // Log.ERROR. The last item checked is the most recent one.
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Date");
        ShadowLog.LogItem last = logs.get(logs.size() - 1);
        assertEquals(Log.ERROR, last.type);
        assertTrue(last.msg.contains("Unparseable date"));
    }

    @Test
    public void formatsIso8601WithColonInOffset() {
        // Input offsets are "+0000", but output always writes the offset as "+05:30" with a colon.
        assertEquals("2016-05-01T17:00:15.000+05:30", LoopDate.dateToString(new Date(MAY_1_MILLIS)));
        assertEquals("2016-05-01T17:00:15.000+05:30", LoopDate.dateToString(MAY_1_MILLIS));
        assertEquals("2016-05-01T17:00:15.000+05:30", LoopDate.getDateStringFromTime(MAY_1_MILLIS));
        assertEquals("2016-05-01T17:00:15.000+05:30", LoopDate.getISOString(new Date(MAY_1_MILLIS)));
        assertNull(LoopDate.dateToString((Date) null));
    }

    @Test
    public void httpDateIsInGmt() throws Exception {
        // Locale.ROOT keeps English day and month names so the fixed GMT pattern can parse the
        // result.
        SimpleDateFormat gmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.ROOT);
        gmt.setTimeZone(TimeZone.getTimeZone("GMT"));
        long given = gmt.parse(LoopDate.getHttpDateString()).getTime();
        // A one-minute window allows for seconds truncation and the time between the two calls.
        assertTrue(Math.abs(System.currentTimeMillis() - given) < 60000);
    }

    @Test
    public void prettyDates() {
        assertEquals("May 1  17:00:15", LoopDate.dateToPrettyDateString(MAY_1_MILLIS));
        // The UTC string is parsed, then shown in the local zone, giving 17:00:15.
        assertEquals("May 1  17:00:15", LoopDate.dateStringToPrettyDateString(MAY_1));
        assertNull(LoopDate.dateStringToPrettyDateString("soon"));
    }

    @Test
    public void differencesBetweenIsoStrings() {
        String later = "2016-05-01T11:33:15.000+0000";
        // The two strings are three minutes apart: 180 seconds, or 3 minutes.
        assertEquals(180.0, LoopDate.getDifferenceSeconds(MAY_1, later), 0);
        assertEquals(3.0, LoopDate.getDifferenceMinutes(MAY_1, later), 0);
        // The trailing 7 is a fallback that is not used when both times parse.
        assertEquals(3.0, LoopDate.getDifferenceMinutes(new Date(MAY_1_MILLIS), later, 7), 0);
    }

    @Test
    public void unparseableStringGivesFallbackValueAsGiven() {
        // If either string fails to parse, the fallback comes back unchanged rather than 0.
        assertEquals(7.0, LoopDate.getDifferenceMilliseconds("soon", MAY_1, 7), 0);
        assertEquals(7.0, LoopDate.getDifferenceSeconds("soon", MAY_1, 7), 0);
        assertEquals(7.0, LoopDate.getDifferenceSeconds(new Date(), "soon", 7), 0);
        assertEquals(7.0, LoopDate.getDifferenceMinutes("soon", MAY_1, 7), 0);
        assertEquals(7.0, LoopDate.getDifferenceMinutes(new Date(), "soon", 7), 0);
    }

    @Test
    public void missingTimeGivesZero() {
        // A null time gives 0 in the overloads that take no fallback.
        assertEquals(0.0, LoopDate.getDifferenceMinutes(null, MAY_1), 0);
        assertEquals(0.0, LoopDate.getDifferenceSeconds(new Date(), (Date) null), 0);
    }

    @Test
    public void movesDates() {
        Date may1 = new Date(MAY_1_MILLIS);
        // Three days earlier than 17:00:15 local on May 1 is 17:00:15 on April 28, in the same
        // zone.
        assertEquals(LoopDate.parseDateFrom8601("2016-04-28T17:00:15.000+0530"), LoopDate.minusDays(may1, 3));
        // Keeps the local date and replaces only the time of day, here 08:15:00.000 at +05:30.
        assertEquals(LoopDate.parseDateFrom8601("2016-05-01T08:15:00.000+0530"), LoopDate.withTime(may1, 8, 15, 0, 0));
        // The weekday is judged in the Kolkata zone, where May 1, 2016 is a Sunday.
        assertEquals(Calendar.SUNDAY, LoopDate.getDayOfWeek(may1));
    }
}
