package com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker;

public class ColorPickerStyles {
    /**
     * This is the only style, and the builder's style() ignores its argument.
     */
    public enum ColorPickerStyle {
        /** Rings of colour dots around the centre */
        FLOWER
    }
}
