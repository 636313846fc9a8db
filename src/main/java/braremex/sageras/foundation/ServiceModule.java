/*
 * Base for modules that CornerstoneService notifies on create, each start command and each hourly
 * tick; every hook does nothing until overridden.
 */
package braremex.sageras.foundation;

import android.content.Context;
import android.content.Intent;

public abstract class ServiceModule {

    protected Context context;

    public ServiceModule(Context context) {
        this.context = context;
    }

    public void onCreate() {

    }

    public void onHourlyTick() {

    }

    public void onServiceCommand(Intent intent, int flags, int startId) {

    }

}
