// Stand-in for the Bugly crash-report SDK, which is not rebuilt here: it writes what it is given to android.util.Log.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    public static void initCrashReport(Context context, String appId, boolean debug) {
        Log.i("CrashReport", "init " + appId + " debug=" + debug);
    }
}
