/*
 * Main screen with two pages, main and theme, in a ViewPager that is kept in step with a
 * RadioGroup in both directions. One second after each resume it prompts for overlay permission
 * or, if that is granted but accessibility is off, for accessibility, and then shows the sprite if
 * enabled. The settings and rate buttons open their activities, and the rate button is hidden once
 * the app is rated.
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.RadioGroup;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.modules.main.MainFragment;
import com.obrania.homebutton.touchcontrol.backbutton.modules.rate.RateActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.settings.SettingsActivity;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;
import com.obrania.homebutton.touchcontrol.backbutton.modules.theme.ThemeFragment;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseActivity;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;
import com.goodness.ActivityHelper;
import com.goodness.ZAndroidSDK;

public class SpriteActivity extends BaseActivity
    implements ViewPager.OnPageChangeListener, View.OnClickListener, RadioGroup.OnCheckedChangeListener {

  /**
   * Set once in onCreate and used by the two listeners that keep pager and tabs in step.
   */
  private ViewPager pager;
  private RadioGroup tabGroup;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    ZAndroidSDK.init(this);
    ActivityHelper.attach(this);

    setContentView(R.layout.activity_sprite);

    // Created on the main thread and used only for the delayed resume task, which onPause clears.
    mHandler = new Handler();

    TabPagerAdapter pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());

    ViewPager pager = findViewById(R.id.view_pager);
    pager.setAdapter(pagerAdapter);
    pager.addOnPageChangeListener(this);

    this.pager = pager;

    RadioGroup buttonGroup = findViewById(R.id.radio_group_tab);
    buttonGroup.setOnCheckedChangeListener(this);
    this.tabGroup = buttonGroup;

    // bind click event listener
    findViewById(R.id.action_settings).setOnClickListener(this);

    View rateButton = findViewById(R.id.btn_rate);
    // When already rated, the button is hidden and gets no listener, so onClick never sees
    // btn_rate in that case.
    if (AppUtils.isAlreadyRated(getApplicationContext())) {
      rateButton.setVisibility(View.GONE);
    } else {
      rateButton.setOnClickListener(this);
    }
  }

  /**
   * Returns false and shows the overlay permission dialog when the app cannot draw overlays. True
   * means overlay permission is present and the caller may go on to the accessibility check.
   */
  private boolean showAccessibilityPromptIfNeeded() {
    if (!AppUtils.canDrawOverlays(getApplicationContext())) {
      DialogFragment fragment = new OverlayPermissionDialog();
      fragment.show(getSupportFragmentManager(), OverlayPermissionDialog.class.getName());
      return false;
    }
    return true;
  }

  @Override public void onCheckedChanged(RadioGroup group, int checkedId) {
    // Tab ids map to fixed page indexes, radio_main to 0 and radio_theme to 1, matching the order
    // in which TabPagerAdapter fills its pages. Any other id leaves the page unchanged.
    if (checkedId == R.id.radio_main) {
      pager.setCurrentItem(0);
    } else if (checkedId == R.id.radio_theme) {
      pager.setCurrentItem(1);
    }
  }

  @Override public void onClick(View v) {
    // navigate to the settings or rate screen
    int id = v.getId();
    if (id == R.id.action_settings) {
      startActivity(new Intent(this, SettingsActivity.class));
    } else if (id == R.id.btn_rate) {
      startActivity(new Intent(this, RateActivity.class));
    }
  }

  private Handler mHandler;

  @Override public void onPageSelected(int position) {
    // The listener is detached while the matching tab is checked, so onCheckedChanged does not
    // fire and set the page again. It is reattached afterwards, and any position other than 0
    // selects the theme tab.
    tabGroup.setOnCheckedChangeListener(null);
    if (position == 0) {
      tabGroup.check(R.id.radio_main);
    } else {
      tabGroup.check(R.id.radio_theme);
    }
    tabGroup.setOnCheckedChangeListener(this);
  }

  @Override protected void onResume() {
    super.onResume();

    // Runs 1000 ms after each resume, unless the activity pauses first. Any exception while showing
    // the prompt is dropped. The sprite is shown whenever "enabled" is unset or true, whether or
    // not a prompt appeared.
    mHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // Accessibility is checked only when overlay permission exists, so at most one of the two
        // dialogs appears per resume.
        if (showAccessibilityPromptIfNeeded()) {
          if (!AppUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
            try {
              DialogFragment fragment = new AccessibilityPromptDialog();
              fragment.show(getSupportFragmentManager(), "SetupAccessibilityDialogFragment");
            } catch (Exception ignored) {}
          }
        }

        // the sprite should be showed as default, make sure it's opened
        SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getApplicationContext());
        boolean isEnable = preferences.getBoolean("enabled", true);
        if (isEnable) {
          FloatingSprite.getInstance(getApplicationContext()).show();
        }
      }
    }, 1000);
  }

  @Override protected void onPause() {
    // A null token removes every pending callback and message on this handler, not just the
    // one-second task.
    mHandler.removeCallbacksAndMessages(null);
    super.onPause();
  }

  @Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    Log.d("permission", "onActivityResult: " + requestCode + " " + resultCode);

    // Results for request code 1200 are consumed here and never reach the superclass. The sprite
    // is shown only if "enabled" (default true) and overlay permission both hold.
    if (requestCode == 1200) {
      SharedPreferences preferences = AppConfig.PrefsProvider.getSettings(getApplicationContext());
      if (preferences.getBoolean("enabled", true) && AppUtils.canDrawOverlays(
          getApplicationContext())) {
        FloatingSprite.getInstance(getApplicationContext()).show();
      }
      return;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

  @Override public void onPageScrollStateChanged(int state) {}

  private final class TabPagerAdapter extends FragmentPagerAdapter {

    /**
     * Both fragments are created once with the adapter, and getCount returns 2, so the pager asks
     * only for indexes 0 and 1.
     */
    private Fragment[] pages = new Fragment[2];

    public TabPagerAdapter(FragmentManager fm) {
      super(fm);
      pages[0] = new MainFragment();
      pages[1] = new ThemeFragment();
    }

    @Override public Fragment getItem(int position) {
      return pages[position];
    }

    @Override public int getCount() {
      return pages.length;
    }
  }
}
