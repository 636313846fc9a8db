// Stand-in for the EventTracker analytics SDK, which is not rebuilt here: it writes what it is given to android.util.Log.
package com.analytics.events;

import android.content.Context;
import android.util.Log;

public class EventTracker {
    public static void logEvent(Context context, String event) {
        Log.i("EventTracker", "event " + event);
    }
}
