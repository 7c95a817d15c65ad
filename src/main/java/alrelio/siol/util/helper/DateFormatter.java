package alrelio.siol.util.helper;

import java.util.Calendar;

public class DateFormatter {

    /*
     * Returns the date presented in the form: DDMMYYYY
     */
    public static String formatDate(Calendar calendar) {
        // A null calendar yields an empty string, so callers cannot tell it apart from a real
        // result by length alone.
        if (calendar == null) {
            return "";
        }
        int iDay = calendar.get(Calendar.DAY_OF_MONTH);
        int iMonth = calendar.get(Calendar.MONTH) + 1; // Note: zero based!
        String sMonth = padTwoDigits(iMonth);
        int iYear = calendar.get(Calendar.YEAR);
        return (calendar != null) ? padTwoDigits(iDay) + sMonth + Integer.toString(iYear) : "";
    }

    /*
     * Returns the date (DDMMYYYY) followed by the two-digit hour,
     * taken the given number of milliseconds before now.
     */
    public static String formatTimestamp(long subscriptionRenewAfter) {
        Calendar calendar = Calendar.getInstance();
        // The offset is taken in long arithmetic, so offsets of a month or more stay whole.
        calendar.setTimeInMillis(calendar.getTimeInMillis() - subscriptionRenewAfter);

        String sDate = formatDate(calendar);
        // This is the hour of day from 0 to 23, not minutes; 9 pm on 5 March 2024 gives
        // "0503202421".
        int minutes = calendar.getTime().getHours();
        String sDateTime = sDate + padTwoDigits(minutes);

        return sDateTime;
    }

    private static String padTwoDigits(int iDate) {
        // Only 0 to 9 are padded; negatives and values of 10 or more are returned unchanged.
        return (iDate > -1 && iDate < 10) ? "0" + iDate : Integer.toString(iDate);
    }
}
