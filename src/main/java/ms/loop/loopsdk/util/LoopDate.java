package ms.loop.loopsdk.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import ms.loop.loopsdk.logging.Logger;

/**
 * <h1>Date Utility</h1> Utility for quick date manipulations and date formatting tasks
 * (such as GET requests that require the date to be in an HTTP format)
 */
public class LoopDate {
    /**
     * The tag comes from java.util.Date, so log lines read "Date", not "LoopDate".
     */
    private static final String TAG = Date.class.getSimpleName();

    /**
     * 'Z' writes the offset without a colon, such as "+0100"; fixIso8601String adds the colon
     * afterwards.
     */
    private static final String ISO_8601_FORMAT_TEMPLATE = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String ISO_8601_PATTERN_1 = "yyyy-MM-dd'T'HH:mm:ss.SSSZ";
    private static final String ISO_8601_PATTERN_2 = "yyyy-MM-dd'T'HH:mm:ssZ";
    private static final String ISO_8601_PATTERN_3 = "yyyy-MM-dd'T'HH:mm:ss.SZ";
    private static final String ISO_8601_PATTERN_4 = "yyyy-MM-dd'T'HH:mm:ss.SSZ";
    private static final String ISO_8601_PATTERN_5 = "yyyy-MM-dd'T'HH:mm:ss.SSSSZ";
    private static final String ISO_8601_PATTERN_6 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSZ";
    private static final String ISO_8601_PATTERN_7 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSZ";
    private static final String ISO_8601_PATTERN_8 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSZ";
    private static final String ISO_8601_PATTERN_9 = "yyyy-MM-dd'T'HH:mm:ss.SSSSSSSSSZ";
    private static final char ZoneDivider = ':';

    private static final String ISO_8601_PATTERN_10 = "MM/dd/yyyy HH:mm:ss";

    /**
     * Patterns are tried in this order and the first that parses wins. The last one is not ISO8601
     * but a plain "MM/dd/yyyy HH:mm:ss" fallback.
     */
    private static final String[] ISO_8601_PATTERNS = new String[]{
            ISO_8601_PATTERN_1,
            ISO_8601_PATTERN_2,
            ISO_8601_PATTERN_3,
            ISO_8601_PATTERN_4,
            ISO_8601_PATTERN_5,
            ISO_8601_PATTERN_6,
            ISO_8601_PATTERN_7,
            ISO_8601_PATTERN_8,
            ISO_8601_PATTERN_9,
            ISO_8601_PATTERN_10
    };

    private static final String PRETTY_FORMAT_TEMPLATE = "LLL d  HH:mm:ss";
    private static final String HTTP_DATE_FORMAT_TEMPLATE = "EEE, dd MMM yyyy HH:mm:ss 'GMT'";

    /**
     * Get current time GMT time
     *
     * @return long GMT counterpart of the same date
     */
    public static long getGMTTime() {
        // Epoch milliseconds do not depend on the time zone, so this equals getLocalTime. Only a
        // formatter's zone changes how the value is printed.
        return Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
    }

    /**
     * Get current time.
     */
    public static long getLocalTime() {
        return new Date().getTime();
    }

    /**
     * Get the HTTP Date String. Outputs a string with format 'EEE, dd MMM yyyy HH:mm:ss 'GMT''
     *
     * @return String of current date with format 'EEE, dd MMM yyyy HH:mm:ss 'GMT''
     */
    public static String getHttpDateString() {
        // Locale.ROOT keeps day and month names independent of the device language.
        SimpleDateFormat format = new SimpleDateFormat(HTTP_DATE_FORMAT_TEMPLATE, Locale.ROOT);
        format.setLenient(false);
        format.setTimeZone(TimeZone.getTimeZone("GMT"));
        return format.format(getGMTTime());
    }

    /**
     * Parses an ISO8601 String into long time
     *
     * @param date date in ISO8601 String
     * @return long date
     */
    public static long parseLongFrom8601(String date) {
        Date parsedDate = parseDateFrom8601(date);
        // An unparsable string gives 0, which cannot be told apart from the epoch itself.
        return parsedDate != null ? parsedDate.getTime() : 0;
    }

    /**
     * Parses an ISO8601 String into date.
     *
     * @param date date in ISO8601 String
     * @return Date
     */
    public static Date parseDateFrom8601(String date) {
        // date must not be null. A "Z" becomes "+00:00". The next step then pads and cuts the
        // fraction, so ".5" becomes ".500", ".12" becomes ".120" and ".123456" becomes ".123".
        date = date.replace("Z", "+00:00");
        // 'S' reads its digits as a count of milliseconds: give it the fraction as exactly three digits
        date = date.replaceAll("\\.(?<digits>\\d+)", ".${digits}00").replaceAll("(\\.\\d{3})\\d+", "$1");

        if (!date.contains(ZoneDivider + "")) {
            date = fixIso8601String(date);
        }

        // Each failed pattern is logged before the next is tried; null is returned when none
        // match.
        for (String currentPattern : ISO_8601_PATTERNS) {
            try {
                return new SimpleDateFormat(currentPattern, Locale.ROOT).parse(date);
            } catch (ParseException ex) {
                Logger.log(TAG, 40, ex.toString());
            }
        }
        return null;
    }

    /**
     * Fix the ISO8601 string to match the default format expected by SimpleDateFormatter
     *
     * @param stringIso8601 ISO8601 input string
     * @return fixed string. An empty string if stringIso8601 is empty
     */
    private static String fixIso8601String(String stringIso8601) {
        // Inserts a colon two characters before the end, so "...00.000+0100" becomes
        // "...00.000+01:00". A null argument throws here, before the empty check.
        StringBuilder toFix = new StringBuilder(stringIso8601);
        String output = "";

        if (!TextUtils.isEmpty(stringIso8601)) {
            output = toFix.insert(stringIso8601.length() - 2, ZoneDivider).toString();
        }
        return output;
    }

    /**
     * Get an ISO8601 string from a millisecond time
     *
     * @param time Millisecond time
     * @return ISO8601 String
     */
    public static String getDateStringFromTime(long time) {
        // Formats in the device default time zone, so the offset written is the local one.
        SimpleDateFormat format = new SimpleDateFormat(ISO_8601_FORMAT_TEMPLATE, Locale.ROOT);
        return fixIso8601String(format.format(time));
    }

    /**
     * Get an ISO8601 string from current time
     *
     * @return ISO8601 String
     */
    public static String getCurrentDateString() {
        SimpleDateFormat format = new SimpleDateFormat(ISO_8601_FORMAT_TEMPLATE, Locale.ROOT);
        format.setLenient(false);
        return fixIso8601String(format.format(Calendar.getInstance().getTime()));
    }

    /**
     * Returns an ISO8601 date string from a date object that is passed in
     *
     * @param date Date that needs to be converted into string
     * @return converted string
     */
    public static String dateToString(Date date) {
        String output = null;
        if (date != null) {
            SimpleDateFormat format = new SimpleDateFormat(ISO_8601_FORMAT_TEMPLATE, Locale.ROOT);
            format.setLenient(false);
            output = fixIso8601String(format.format(date));
        }
        return output;
    }

    /**
     * Returns an ISO8601 date string from a time object that is passed in
     *
     * @param date Time that needs to be converted into string
     * @return converted string
     */
    public static String dateToString(Long date) {
        // A null Long makes format throw IllegalArgumentException, unlike the Date overload, which
        // returns null.
        SimpleDateFormat format = new SimpleDateFormat(ISO_8601_FORMAT_TEMPLATE, Locale.ROOT);
        format.setLenient(false);
        return fixIso8601String(format.format(date));
    }

    /**
     * Returns a friendlier date string from a time object that is passed in
     *
     * @param date Time that needs to be converted into string
     * @return converted string
     */
    public static String dateToPrettyDateString(long date) {
        SimpleDateFormat format = new SimpleDateFormat(PRETTY_FORMAT_TEMPLATE, Locale.ROOT);
        format.setLenient(false);
        return format.format(date);
    }

    /**
     * Returns a friendlier date string from an ISO8601 string date
     *
     * @param date Time that needs to be converted into string
     * @return converted string
     */
    public static String dateStringToPrettyDateString(String date) {
        SimpleDateFormat prettyFormat = new SimpleDateFormat(PRETTY_FORMAT_TEMPLATE, Locale.ROOT);
        SimpleDateFormat iso8601Format = new SimpleDateFormat(ISO_8601_FORMAT_TEMPLATE, Locale.ROOT);
        prettyFormat.setLenient(false);
        iso8601Format.setLenient(false);
        String output = null;
        try {
            // Input must match ISO_8601_FORMAT_TEMPLATE itself, not the looser patterns
            // parseDateFrom8601 tries. On ParseException this returns null.
            output = prettyFormat.format(iso8601Format.parse(date));
        } catch (ParseException e) {
            Logger.log(TAG, 40, e.toString());
        }
        return output;
    }

    /**
     * Returns a friendlier date string of the current time
     *
     * @return converted string
     */
    public static String getPrettyDateString() {
        SimpleDateFormat format = new SimpleDateFormat(PRETTY_FORMAT_TEMPLATE, Locale.ROOT);
        format.setLenient(false);
        return format.format(Calendar.getInstance().getTime());
    }

    /**
     * Returns the difference in milliseconds.
     *
     * @param timeOne Date of first time
     * @param timeTwo Date of second time
     * @return Milliseconds of time elapsed
     */
    public static double getDifferenceMilliseconds(Date timeOne, Date timeTwo) {
        if (timeOne == null || timeTwo == null) {
            // Nulls give 0, not a fallback. The result is timeTwo minus timeOne, so it is negative
            // when timeTwo is earlier.
            return 0;
        }
        return timeTwo.getTime() - timeOne.getTime();
    }

    /**
     * Returns the difference in milliseconds.
     *
     * @param timeAtOne IS08601 date time string
     * @param timeAtTwo IS08601 date time string
     * @param fallbackValue output to return if the strings are invalid
     * @return Milliseconds of time elapsed
     */
    public static double getDifferenceMilliseconds(String timeAtOne, String timeAtTwo, double fallbackValue) {
        // Null strings return 0; fallbackValue is used only when a string fails to parse.
        if (timeAtOne == null || timeAtTwo == null) {
            return 0;
        }
        double differenceMilliseconds = fallbackValue;

        Date timeOne = parseDateFrom8601(timeAtOne);
        Date timeTwo = parseDateFrom8601(timeAtTwo);

        if (timeOne != null && timeTwo != null) {
            differenceMilliseconds = getDifferenceMilliseconds(timeOne, timeTwo);
        }

        return differenceMilliseconds;
    }

    /**
     * Returns the difference in milliseconds.
     *
     * @param timeOne Date of first time
     * @param timeAtTwo IS08601 date time string
     * @param fallbackValue output to return if the strings are invalid
     * @return Milliseconds of time elapsed
     */
    public static double getDifferenceMilliseconds(Date timeOne, String timeAtTwo, double fallbackValue) {
        // A null argument returns 0; fallbackValue applies only when timeAtTwo fails to parse.
        if (timeOne == null || timeAtTwo == null) {
            return 0;
        }

        double differenceMilliseconds = fallbackValue;
        Date timeTwo = parseDateFrom8601(timeAtTwo);
        if (timeTwo != null) {
            differenceMilliseconds = getDifferenceMilliseconds(timeOne, timeTwo);
        }

        return differenceMilliseconds;
    }

    /**
     * Returns the difference in milliseconds.
     *
     * @param timeAtOne IS08601 date time string
     * @param timeAtTwo IS08601 date time string
     * @return Milliseconds of time elapsed
     */
    public static double getDifferenceMilliseconds(String timeAtOne, String timeAtTwo) {
        if (timeAtOne == null || timeAtTwo == null) {
            return 0;
        }
        return getDifferenceMilliseconds(timeAtOne, timeAtTwo, 0);
    }

    /**
     * Returns the difference in seconds.
     *
     * @param timeOne Date of first time
     * @param timeTwo Date of second time
     * @return Seconds of time elapsed
     */
    public static double getDifferenceSeconds(Date timeOne, Date timeTwo) {
        if (timeOne == null || timeTwo == null) {
            return 0;
        }
        // The millisecond value is a double, so the division keeps fractions: 1500 ms gives 1.5.
        return getDifferenceMilliseconds(timeOne, timeTwo) / 1000;
    }

    /**
     * Returns the difference in seconds.
     *
     * @param timeAtOne IS08601 date time string
     * @param timeAtTwo IS08601 date time string
     * @param fallbackValue output to return if the strings are invalid
     * @return Seconds of time elapsed
     */
    public static double getDifferenceSeconds(String timeAtOne, String timeAtTwo, double fallbackValue) {
        if (timeAtOne == null || timeAtTwo == null) {
            return 0;
        }

        // NaN marks a parse failure, so it can be told apart from a real difference of 0.
        double differenceMilliseconds = getDifferenceMilliseconds(timeAtOne, timeAtTwo, Double.NaN);
        return Double.isNaN(differenceMilliseconds) ? fallbackValue : differenceMilliseconds / 1000;
    }

    /**
     * Returns the difference in seconds.
     *
     * @param timeOne Date of first time
     * @param timeAtTwo IS08601 date time string
     * @param fallbackValue output to return if the strings are invalid
     * @return Seconds of time elapsed
     */
    public static double getDifferenceSeconds(Date timeOne, String timeAtTwo, double fallbackValue) {
        if (timeOne == null || timeAtTwo == null) {
            return 0;
        }

        double differenceMilliseconds = getDifferenceMilliseconds(timeOne, timeAtTwo, Double.NaN);
        return Double.isNaN(differenceMilliseconds) ? fallbackValue : differenceMilliseconds / 1000;
    }

    /**
     * Returns the difference in seconds.
     *
     * @param timeAtOne IS08601 date time string
     * @param timeAtTwo IS08601 date time string
     * @return Seconds of time elapsed
     */
    public static double getDifferenceSeconds(String timeAtOne, String timeAtTwo) {
        if (timeAtOne == null || timeAtTwo == null) {
            return 0;
        }
        return getDifferenceSeconds(timeAtOne, timeAtTwo, 0);
    }

    /**
     * Returns the difference in minutes.
     *
     * @param timeOne Date of first time
     * @param timeTwo Date of second time
     * @return Minutes of time elapsed
     */
    public static double getDifferenceMinutes(Date timeOne, Date timeTwo) {
        if (timeOne == null || timeTwo == null) {
            return 0;
        }
        // 1000 * 60 is 60000 and the dividend is a double, so 90000 ms gives 1.5 minutes.
        return getDifferenceMilliseconds(timeOne, timeTwo) / (1000 * 60);
    }

    /**
     * Returns the difference in minutes.
     *
     * @param timeAtOne IS08601 date time string
     * @param timeAtTwo IS08601 date time string
     * @param fallbackValue output to return if the strings are invalid
     * @return Minutes of time elapsed
     */
    public static double getDifferenceMinutes(String timeAtOne, String timeAtTwo, double fallbackValue) {
        if (timeAtOne == null || timeAtTwo == null) {
            return 0;
        }

        double differenceMilliseconds = getDifferenceMilliseconds(timeAtOne, timeAtTwo, Double.NaN);
        return Double.isNaN(differenceMilliseconds) ? fallbackValue : differenceMilliseconds / (1000 * 60);
    }

    /**
     * Returns the difference in minutes.
     *
     * @param timeOne Date of first time
     * @param timeAtTwo IS08601 date time string
     * @param fallbackValue output to return if the strings are invalid
     * @return Minutes of time elapsed
     */
    public static double getDifferenceMinutes(Date timeOne, String timeAtTwo, double fallbackValue) {
        if (timeOne == null || timeAtTwo == null) {
            return 0;
        }

        double differenceMilliseconds = getDifferenceMilliseconds(timeOne, timeAtTwo, Double.NaN);
        return Double.isNaN(differenceMilliseconds) ? fallbackValue : differenceMilliseconds / (1000 * 60);
    }

    /**
     * Returns the difference in minutes.
     *
     * @param timeAtOne IS08601 date time string
     * @param timeAtTwo IS08601 date time string
     * @return Minutes of time elapsed
     */
    public static double getDifferenceMinutes(String timeAtOne, String timeAtTwo) {
        if (timeAtOne == null || timeAtTwo == null) {
            return 0;
        }
        return getDifferenceMinutes(timeAtOne, timeAtTwo, 0);
    }

    /**
     * Returns the date moved back by the given number of days
     */
    public static Date minusDays(Date date, int days) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Uses the device default time zone; a negative count moves the date forward.
        cal.add(Calendar.DATE, -days);
        return cal.getTime();
    }

    /**
     * Works in the device default time zone. Calendar is lenient here, so out-of-range values roll
     * over: hourOfDay 24 gives 00:00 on the next day.
     */
    public static Date withTime(Date date, int hourOfDay, int minuteOfHour, int secondOfMinute, int millisOfSecond) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, hourOfDay);
        cal.set(Calendar.MINUTE, minuteOfHour);
        cal.set(Calendar.SECOND, secondOfMinute);
        cal.set(Calendar.MILLISECOND, millisOfSecond);
        return cal.getTime();
    }

    public static int getDayOfWeek(Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar numbering runs from 1 for Sunday to 7 for Saturday.
        return cal.get(Calendar.DAY_OF_WEEK);
    }

    /**
     * Formats the date as ISO8601 with a colon inserted into the zone offset
     */
    public static String getISOString(Date date) {
        SimpleDateFormat df = new SimpleDateFormat(ISO_8601_FORMAT_TEMPLATE, Locale.ROOT);
        df.setLenient(false);
        String dateAsISO = df.format(date);
        // With a four-digit year the output is 28 characters: 23 for "yyyy-MM-ddTHH:mm:ss.SSS" and
        // 5 for an offset like "+0100". Splitting at 26 falls between offset hours and minutes,
        // giving "+01:00".
        return dateAsISO.substring(0, 26) + ":" + dateAsISO.substring(26, 28);
    }
}
