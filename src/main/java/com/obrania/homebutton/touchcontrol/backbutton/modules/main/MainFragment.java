/*
 * Binds three switches and a long-press radio group to the settings preferences. onCreateView
 * loads each stored value into its control before attaching this fragment as listener, and the two
 * onCheckedChanged methods write a change straight back with apply(). Turning the enabled switch
 * also sends action_recheck_enable to the service through AppUtils.buildServiceIntent.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.main;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig.PrefsProvider;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseFragment;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

/**
 * The sprite's own settings: shown or not, vibration on click, and the long-press action
 * (3 boost, 0 home, 1 recents).
 */
public class MainFragment extends BaseFragment
        implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_main, container, false);
        SharedPreferences preferences = PrefsProvider.getSettings(getContext());

        // Each switch defaults to on when its key has never been stored.
        bindSwitch(rootView, R.id.switch_enabled, preferences.getBoolean("enabled", true));
        bindSwitch(rootView, R.id.switch_vibrate, preferences.getBoolean("vibrate_when_click", true));
        bindSwitch(rootView, R.id.switch_long_click, preferences.getBoolean("long_click_enable", true));

        RadioGroup longClickGroup = rootView.findViewById(R.id.radio_group_long_click);
        // Any stored value other than 0 or 1, including the default 3, checks the boost button;
        // for example, 1 checks recents.
        int longClick = preferences.getInt("default_long_click", 3);
        longClickGroup.check(longClick == 0 ? R.id.radio_long_click_home
                : longClick == 1 ? R.id.radio_long_click_recents : R.id.radio_long_click_boost);
        // The listener is attached after check(), so selecting the stored value does not write it
        // back.
        longClickGroup.setOnCheckedChangeListener(this);
        return rootView;
    }

    /**
     * Sets the state before attaching the listener, so loading a stored value does not fire
     * onCheckedChanged and rewrite it.
     */
    private void bindSwitch(View rootView, int id, boolean checked) {
        CompoundButton button = rootView.findViewById(id);
        button.setChecked(checked);
        button.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        // An editor is opened for any button, but an id other than the three known switches writes
        // nothing.
        SharedPreferences.Editor editor = PrefsProvider.getSettings(getContext()).edit();
        int id = button.getId();
        if (id == R.id.switch_enabled) {
            editor.putBoolean("enabled", isChecked).apply();
            // SpriteService shows or hides the sprite and its notification follows the new value.
            getContext().startService(AppUtils.buildServiceIntent(getContext(), "action_recheck_enable"));
        } else if (id == R.id.switch_vibrate) {
            editor.putBoolean("vibrate_when_click", isChecked).apply();
        } else if (id == R.id.switch_long_click) {
            editor.putBoolean("long_click_enable", isChecked).apply();
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Reverses onCreateView's mapping back to the stored code, and any id that is neither home
        // nor recents becomes 3.
        int longClick = checkedId == R.id.radio_long_click_home ? 0
                : checkedId == R.id.radio_long_click_recents ? 1 : 3;
        PrefsProvider.getSettings(getContext()).edit().putInt("default_long_click", longClick).apply();
    }
}
