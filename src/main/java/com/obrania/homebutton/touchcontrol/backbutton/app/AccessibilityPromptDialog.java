/*
 * Shows a dialog asking the user to turn on the app's accessibility service. Cancel only closes
 * it, and the positive button opens the system accessibility settings.
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseDialogFragment;

public class AccessibilityPromptDialog extends BaseDialogFragment {
    @Override
    public android.app.Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setTitle(R.string.accessibility_service_title);
        builder.setMessage(R.string.setup_accessibility_message_new);
        // A null listener on Cancel lets the dialog dismiss itself with no further action.
        builder.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.to_enable, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The intent opens the general accessibility list rather than this app's entry, so
                // the user must find and switch on the service there.
                Intent a11ySettingIntent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                startActivity(a11ySettingIntent);
            }
        });
        return builder.create();
    }
}
