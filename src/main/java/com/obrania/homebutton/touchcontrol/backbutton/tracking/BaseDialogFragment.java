package com.obrania.homebutton.touchcontrol.backbutton.tracking;

import android.support.v4.a.g;

/**
 * Declares no members of its own; all behavior comes from g.
 */
public class BaseDialogFragment extends g {
}
