/*
 * Lets the user turn the notification on or off and hide its icon. onCreate loads both switches
 * from the settings, and each change is saved and then followed by an action_recheck_enable
 * request to the service.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.settings;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseActivity;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

/**
 * Notification settings; SpriteService's refreshNotification applies each change.
 */
public class SettingsActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getApplicationContext());
        CompoundButton notification = findViewById(R.id.switch_notification);
        // The notification defaults to on, and its icon to shown, when these keys were never
        // stored.
        notification.setChecked(preferences.getBoolean("notification_enable", true));
        // Listeners are attached after setChecked, so loading the stored values writes nothing
        // back.
        notification.setOnCheckedChangeListener(this);

        CompoundButton hideIcon = findViewById(R.id.switch_notification_icon);
        hideIcon.setChecked(preferences.getBoolean("notification_icon_hide", false));
        hideIcon.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // Any switch that is not the notification switch is taken as the icon switch.
        String key = button.getId() == R.id.switch_notification ? "notification_enable" : "notification_icon_hide";
        AppConfig.PrefsProvider.getSettings(getApplicationContext()).edit().putBoolean(key, isChecked).apply();
        // The service is asked to recheck after every change, whichever key was written.
        startService(AppUtils.buildServiceIntent(this, "action_recheck_enable"));
    }
}
