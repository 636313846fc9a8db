package com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.builder;

import android.content.DialogInterface;

public interface ColorSelectedCallback {
    void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors);
}
