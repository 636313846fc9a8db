package braremex.sageras;

import android.content.Context;
import android.content.pm.PackageInfo;

public class EventHub {
    public static EventListener listener;

    public static void dispatch(Context context, String name) {
        // Events are dropped while no listener is set.
        if (listener != null) {
            listener.onEvent(context, versionedName(context, name));
        }
    }

    /**
     * Prefix is "v_" plus versionName with no separator, e.g. "v_1.2open"; if lookup fails the
     * bare name is used.
     */
    private static String versionedName(Context context, String name) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return "v_" + info.versionName + name;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return name;
    }
}
