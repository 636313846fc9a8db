package com.obrania.homebutton.touchcontrol.backbutton.tracking;

import android.support.v4.a.h;

import com.stats.agent.StatsAgent;

/**
 * Reports page start and end to StatsAgent under the concrete subclass name, after the superclass
 * callbacks run.
 */
public class BaseFragment extends h {

    @Override
    public void t() {
        super.t();
        StatsAgent.trackPageStart(getClass().getName());
    }

    @Override
    public void u() {
        super.u();
        StatsAgent.trackPageEnd(getClass().getName());
    }

}
