package com.obrania.homebutton.touchcontrol.backbutton.tracking;

import android.support.v4.app.DialogFragment;

/**
 * Declares no members of its own; all behavior comes from DialogFragment.
 */
public class BaseDialogFragment extends DialogFragment {
}
