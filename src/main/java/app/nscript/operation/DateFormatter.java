/*
 * Converts calendar fields to Unix timestamps in seconds and formats seconds values as UTC text.
 * toTimestamp reads the fields in the device's default time zone. Both formatting methods fall
 * back to defaultFormat when the pattern is null or empty, and the second one also URL-encodes its
 * result.
 */
package app.nscript.operation;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateFormatter {
    final String logTag = "UnixTimeStampConvertions";
    final String defaultFormat = "dd/MM/yyyy hh:mm:ss a";

    /**
     * month goes straight into Calendar.MONTH, which counts from zero, so callers pass 0 for
     * January and 11 for December. Seconds and milliseconds are zeroed so the result falls on a
     * whole minute.
     */
    public long toTimestamp(int year, int month, int day, int hour, int minute) {
        Logger.log("componentTimeToTimestamp", "= " + year + "/ " + month + " /" + day + " :" + hour + " " + minute + " ");
        Logger.log("hours", "= " + hour);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month);
        calendar.set(Calendar.DAY_OF_MONTH, day);
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Integer division drops the milliseconds, which are already zero here, to give seconds.
        long timestamp = calendar.getTimeInMillis() / 1000;
        Logger.log("in unix cal", "= " + timestamp + " " + calendar.getTime());
        return timestamp;
    }

    public String formatTimestamp(long timestampSeconds, String pattern) {
        // Seconds are scaled to milliseconds in long arithmetic, so large timestamps do not
        // overflow int.
        Date date = new Date(timestampSeconds * 1000);
        SimpleDateFormat sdf;
        if (pattern == null || pattern.isEmpty()) {
            sdf = new SimpleDateFormat(defaultFormat);
        } else {
            sdf = new SimpleDateFormat(pattern);
        }
        // Output is rendered in UTC no matter what the device zone is; with the default pattern,
        // 13:05 UTC prints as 01:05:00 PM.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        return sdf.format(cal.getTime());
    }

    public String formatTimestampUrlEncoded(long timestampSeconds, String pattern){
        Date date = new Date(timestampSeconds*1000);
        SimpleDateFormat sdf;
        if(pattern == null || pattern.isEmpty()){
            sdf = new SimpleDateFormat(defaultFormat);
        }
        else {
            sdf = new SimpleDateFormat(pattern);
        }
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(date.getTime());
        // The one-argument URLEncoder.encode uses the platform charset; spaces become '+', '/'
        // becomes %2F and ':' becomes %3A.
        return URLEncoder.encode(sdf.format(cal.getTime()));
    }
}
