/*
 * Central access to the private "settings" SharedPreferences, from which the activity and service
 * read flags such as "enabled".
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.content.Context;
import android.content.SharedPreferences;

public class AppConfig {

  public static final class PrefsProvider {
    public static SharedPreferences getSettings(Context context) {
      return context.getSharedPreferences("settings", Context.MODE_PRIVATE);
    }
  }
}
