/*
 * Shows the rate prompt with two buttons. Either click closes the activity, and only the rate-now
 * button first records is_already_rate in the settings and opens the app's store page.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.rate;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseActivity;

/**
 * Asks the user to rate the app in the store; "later" only closes it.
 */
public class RateActivity extends BaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rate);
        findViewById(R.id.btn_rate_now).setOnClickListener(this);
        findViewById(R.id.btn_later).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_rate_now) {
            // The flag is stored before the store is opened, so it is already saved by the time
            // startActivity runs.
            AppConfig.PrefsProvider.getSettings(getApplicationContext()).edit().putBoolean("is_already_rate", true).apply();
            Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + getPackageName()));
            // NEW_TASK opens the store page in its own task rather than on top of this one.
            market.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(market);
        }
        finish();
    }
}
