// Stand-in for the support library's Fragment under the shrunken name the app uses; it hands on to android.app.Fragment.
package android.support.v4.a;

import android.app.Fragment;
import android.content.Context;
import android.os.Bundle;

public class h extends Fragment {
    @Override
    public void onResume() {
        super.onResume();
        t();
    }

    @Override
    public void onPause() {
        super.onPause();
        u();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        d(savedInstanceState);
    }

    /** Runs from onResume */
    public void t() {
    }

    /** Runs from onPause */
    public void u() {
    }

    /** Runs from onActivityCreated */
    public void d(Bundle savedInstanceState) {
    }

    /** The context */
    public Context k() {
        return getContext();
    }

    /** The fragment manager */
    public m n() {
        return new m(getFragmentManager());
    }
}
