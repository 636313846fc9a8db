// Stand-in for the support library's FragmentActivity under the shrunken name the app uses; it hands on to android.app.Activity.
package android.support.v4.a;

import android.app.Activity;

public class i extends Activity {
    /** The fragment manager */
    public m f() {
        return new m(getFragmentManager());
    }
}
