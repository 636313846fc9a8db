package braremex.sageras;

import android.content.Context;
import android.content.SharedPreferences;

/*
 * Settings preference
 */

public class SettingsPrefs {
    /**
     * One private file holds the boost flags, remote config values and VIP state.
     */
    public static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("sageras_settings", Context.MODE_PRIVATE);
    }
}
