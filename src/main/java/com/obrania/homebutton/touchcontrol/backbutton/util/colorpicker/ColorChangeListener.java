/*
 * Receives each colour dot the user taps in ColorPickerBuilder's dialog.
 */
package com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker;

public interface ColorChangeListener {
    void onColorChanged(int selectedColor);
}
