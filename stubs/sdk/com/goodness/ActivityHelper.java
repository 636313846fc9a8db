// Stand-in for the ZAndroidSDK activity helper, which is not rebuilt here: it writes what it is given to android.util.Log.
package com.goodness;

import android.app.Activity;
import android.util.Log;

public class ActivityHelper {
    public static void attach(Activity activity) {
        Log.i("ActivityHelper", "attach " + activity.getClass().getName());
    }
}
