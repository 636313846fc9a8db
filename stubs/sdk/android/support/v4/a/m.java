// Stand-in for the support library's FragmentManager under the shrunken name the app uses; it wraps android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentManager;

public class m {
    final FragmentManager manager;

    public m(FragmentManager manager) {
        this.manager = manager;
    }
}
