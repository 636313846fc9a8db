// Stand-in for the support library's ViewPager: a FrameLayout that shows one page of its adapter at a time.
package android.support.v4.view;

import android.content.Context;
import android.support.v4.a.q;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class ViewPager extends FrameLayout {
    private final List<f> listeners = new ArrayList<>();
    private q adapter;

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(q adapter) {
        this.adapter = adapter;
        adapter.showPage(this, 0);
    }

    public void setCurrentItem(int item) {
        adapter.showPage(this, item);
        for (f listener : listeners) {
            listener.a_(item);
        }
    }

    /** Adds a page change listener */
    public void a(f listener) {
        listeners.add(listener);
    }

    /** Page change listener */
    public interface f {
        void a(int position, float positionOffset, int positionOffsetPixels);

        void a_(int position);

        void b(int state);
    }
}
