// Stand-in for the StatsAgent analytics SDK, which is not rebuilt here: it writes what it is given to android.util.Log.
package com.stats.agent;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class StatsAgent {
    private static final String TAG = "StatsAgent";

    public static void trackEvent(Context context, String event) {
        Log.i(TAG, "event " + event);
    }

    public static void trackResume(Activity activity) {
        Log.i(TAG, "resume " + activity.getClass().getName());
    }

    public static void trackPause(Activity activity) {
        Log.i(TAG, "pause " + activity.getClass().getName());
    }

    public static void trackPageStart(String page) {
        Log.i(TAG, "page start " + page);
    }

    public static void trackPageEnd(String page) {
        Log.i(TAG, "page end " + page);
    }
}
