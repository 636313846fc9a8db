package braremex.sageras;

import android.content.Context;

/**
 * Receives names already prefixed with the app version by EventHub.
 */
public interface EventListener {
    void onEvent(Context context, String name);
}
