/*
 * Thin static wrappers over android.util.Log; String.valueOf turns a null message into the text
 * "null" before logging.
 */
package app.nscript.operation;

import android.util.Log;

/**
 * Static logging helpers over android.util.Log. Each takes a tag and a message.
 */
public class Logger {

    /**
     * log logs at debug level, exactly like debug.
     */
    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    /**
     * trace logs at verbose level, exactly like verbose.
     */
    public static void trace(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }
}
