package braremex.sageras.c;

import android.util.Log;

/**
 * Logger
 */

public class Logger {
    public static boolean forceEnabled = false;
    public static boolean verboseEnabled = false;

    public static void debug(String category, Object content) {
        // Loggability is checked for the "cornerstone" tag whatever the category; forceEnabled
        // bypasses the check.
        if (forceEnabled || Log.isLoggable("cornerstone", Log.DEBUG))
            Log.d(category, String.valueOf(content));
    }

    public static void info(String category, Object content) {
        if (forceEnabled || Log.isLoggable("cornerstone", Log.INFO))
            Log.i(category, String.valueOf(content));
    }
}
