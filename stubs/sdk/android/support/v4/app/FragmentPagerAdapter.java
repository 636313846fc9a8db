// Stand-in for the support library's FragmentPagerAdapter; it puts its pages' fragments into the pager with android.app.FragmentManager.
package android.support.v4.app;

import android.app.FragmentTransaction;
import android.view.ViewGroup;

public abstract class FragmentPagerAdapter {
    private final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Adds every page to the container once and shows only the page at position */
    public void showPage(ViewGroup container, int position) {
        FragmentTransaction transaction = fragmentManager.manager.beginTransaction();
        // The support adapter adds pages lazily; here every page is added at once.
        for (int i = 0; i < getCount(); i++) {
            Fragment page = getItem(i);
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
