/*
 * Shows a custom dialog about the draw-over-other-apps permission. Tapping its grant button opens
 * the system overlay permission screen for this package and then closes the dialog.
 */
package com.obrania.homebutton.touchcontrol.backbutton.app;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseDialogFragment;

public class OverlayPermissionDialog extends BaseDialogFragment implements View.OnClickListener {
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = new Dialog(getActivity());
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.layout_grant_dialog);
        // Outside taps do not close it, so the user has to press the grant button or back.
        dialog.setCanceledOnTouchOutside(false);
        dialog.findViewById(R.id.btn_grant).setOnClickListener(this);
        return dialog;
    }

    /**
     * ACTION_MANAGE_OVERLAY_PERMISSION exists only from Android M, hence the target API
     * annotation.
     */
    @Override
    @TargetApi(Build.VERSION_CODES.M)
    public void onClick(View v) {
        if (v.getId() == R.id.btn_grant) {
            Intent permissionIntent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
            // The package: URI opens the screen for this app directly instead of the list of all
            // apps.
            permissionIntent.setData(Uri.parse("package:" + getActivity().getPackageName()));
            // Started from the activity, so the result arrives in the activity's onActivityResult
            // under request code 1200, not in this fragment, which is dismissed right after.
            getActivity().startActivityForResult(permissionIntent, 1200);
            dismiss();
        }
    }
}
