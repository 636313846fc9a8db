// Stand-in for the ZAndroidSDK service, which is not rebuilt here: it writes what it is given to android.util.Log.
package com.goodness;

import android.app.Activity;
import android.util.Log;

public class ZAndroidSDK {
    public static void init(Activity activity) {
        Log.i("ZAndroidSDK", "init " + activity.getClass().getName());
    }
}
