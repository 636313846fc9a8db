// Stand-in for the support library's DialogFragment under the shrunken name the app uses; it hands on to android.app.DialogFragment.
package android.support.v4.a;

import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;

public class g extends DialogFragment {
    /** Shows the dialog, as show(m, String) */
    public void a(m manager, String tag) {
        show(manager, tag);
    }

    public void show(m manager, String tag) {
        show(manager.manager, tag);
    }

    /** The context */
    public Context k() {
        return getContext();
    }

    /** The target fragment */
    public Fragment j() {
        return getTargetFragment();
    }
}
