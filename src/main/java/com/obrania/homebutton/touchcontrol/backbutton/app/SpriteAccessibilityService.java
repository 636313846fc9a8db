/*
 * Accessibility service that ignores every event. Once connected, it registers itself with the
 * FloatingSprite singleton and starts the sprite service if AppUtils reports accessibility
 * enabled.
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.accessibilityservice.AccessibilityService;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;
import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;

public class SpriteAccessibilityService extends AccessibilityService {
  @Override public void onAccessibilityEvent(AccessibilityEvent event) {}

  @Override public void onInterrupt() {
    Log.i("sprite", "onInterrupt");
  }

  @Override protected void onServiceConnected() {
    super.onServiceConnected();

    Log.d("sprite", "onServiceConnected() called with: " + "");

    FloatingSprite.getInstance(getApplicationContext()).setService(this);

    // This check runs after registration, so when it passes the sprite already holds this service.
    if (AppUtils.isAccessibilityServiceEnabled(getApplicationContext())) {
       AppUtils.startSpriteService(getApplicationContext());
    }
  }
}
