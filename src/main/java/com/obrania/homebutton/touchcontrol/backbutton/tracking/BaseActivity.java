package com.obrania.homebutton.touchcontrol.backbutton.tracking;

import android.support.v4.a.i;

import com.stats.agent.StatsAgent;

/**
 * Reports resume and pause to StatsAgent after the superclass has handled each callback.
 */
public class BaseActivity extends i {

    @Override
    protected void onResume() {
        super.onResume();
        StatsAgent.trackResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatsAgent.trackPause(this);
    }

}
