/*
 * Reads the device's memory figures, such as total and available memory, by having the
 * ActivityManager service fill a fresh MemoryInfo and returning it.
 */
package braremex.arthas.util;

import android.app.ActivityManager;
import android.content.Context;

public class DeviceUtils {
    public static ActivityManager.MemoryInfo getMemoryInfo(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(memoryInfo);
        return memoryInfo;
    }
}
