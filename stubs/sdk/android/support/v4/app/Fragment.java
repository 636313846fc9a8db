// Stand-in for the support library's Fragment; it hands on to android.app.Fragment, whose
// getFragmentManager() gives the platform's manager.
package android.support.v4.app;

public class Fragment extends android.app.Fragment {
}
