// Stand-in for the support library's FragmentPagerAdapter under the shrunken name the app uses; it puts its pages' fragments into the pager with android.app.FragmentManager.
package android.support.v4.a;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class q {
    private final m fragmentManager;

    public q(m fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    /** The page at position */
    public abstract h a(int position);

    /** The page count */
    public abstract int b();

    /** Adds every page to the container once and shows only the page at position */
    public void showPage(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        for (int i = 0; i < b(); i++) {
            h page = a(i);
            if (!page.isAdded()) {
                transaction.add(container.getId(), page);
            }
            if (i == position) {
                transaction.show(page);
            } else {
                transaction.hide(page);
            }
        }
        transaction.commitNow();
    }
}
