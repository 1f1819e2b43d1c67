package ms.loop.loopsdk.logging;

import android.util.Log;

/**
 * <h1>Logger</h1> Writes to the Android log; levels 10/20/30/40 are debug, info, warning and error
 */
public class Logger {

    /**
     * Log a message
     *
     * @param tag tag of the message
     * @param level 10 debug, 20 info, 30 warning, 40 error
     * @param message text to log
     */
    public static void log(String tag, int level, String message) {
        int priority = Log.DEBUG;
        // Checks run from highest down, so any level of 40 or more maps to error. Anything below
        // 20, including negatives, stays debug.
        if (level >= 40) {
            priority = Log.ERROR;
        } else if (level >= 30) {
            priority = Log.WARN;
        } else if (level >= 20) {
            priority = Log.INFO;
        }
        Log.println(priority, tag, message);
    }
}
