/*
 * Base fragment that reports page start on resume and page end on pause to StatsAgent, keyed by
 * the runtime subclass's full class name.
 */
package com.obrania.homebutton.touchcontrol.backbutton.tracking;

import android.support.v4.app.Fragment;

import com.stats.agent.StatsAgent;

public class BaseFragment extends Fragment {

    @Override
    public void onResume() {
        super.onResume();
        StatsAgent.trackPageStart(getClass().getName());
    }

    @Override
    public void onPause() {
        super.onPause();
        StatsAgent.trackPageEnd(getClass().getName());
    }

}
