package app.ui;

import java.util.Calendar;
import java.util.Date;

public final class TimeUtil {
    private TimeUtil() {
    }

    /** Formats a time in milliseconds as "YYYY-MM-DD hh:mm". */
    public static String format(long time) {
        Calendar c = Calendar.getInstance();
        c.setTime(new Date(time));
        return c.get(Calendar.YEAR) + "-" + two(c.get(Calendar.MONTH) + 1) + "-" + two(c.get(Calendar.DAY_OF_MONTH))
                + " " + two(c.get(Calendar.HOUR_OF_DAY)) + ":" + two(c.get(Calendar.MINUTE));
    }

    private static String two(int n) {
        return (n < 10) ? "0" + n : String.valueOf(n);
    }

    /** The stored form of a time: its milliseconds. */
    public static String toTime(long time) {
        return String.valueOf(time);
    }

    /** Reads the big-endian int at offset of data. */
    public static int readIntAt(byte[] data, int offset) {
        if (data == null || data.length < offset + 4) {
            return 0;
        }
        return ((data[offset] & 0xFF) << 24) | ((data[offset + 1] & 0xFF) << 16)
                | ((data[offset + 2] & 0xFF) << 8) | (data[offset + 3] & 0xFF);
    }
}
