package com.obrania.homebutton.touchcontrol.backbutton.modules.notification;

import android.os.Bundle;

import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseActivity;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

/**
 * Opened by the notification's boost button: hands the boost to SpriteService and closes.
 */
public class NotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The activity exists only to pass the tap to the service, so it finishes at once.
        startService(AppUtils.buildServiceIntent(this, "action_boost_noti"));
        finish();
    }
}
