/*
 * Base activity that reports each resume and pause to StatsAgent, after the framework's own
 * lifecycle handling, for every activity that extends it.
 */
package com.obrania.homebutton.touchcontrol.backbutton.tracking;

import android.support.v4.app.FragmentActivity;

import com.stats.agent.StatsAgent;

public class BaseActivity extends FragmentActivity {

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
