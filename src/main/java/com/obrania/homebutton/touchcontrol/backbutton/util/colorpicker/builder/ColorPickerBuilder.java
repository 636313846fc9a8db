/*
 * Collects dialog options through chained setters; build() then places the dots in a FrameLayout
 * by margins and wraps them in an AlertDialog. The current selection is shared state.
 * selectedColor starts as the colour passed in, and each dot click moves the black ring from
 * selectedDot to the tapped dot and updates selectedColor. The positive button reports whatever
 * selectedColor holds at that moment.
 */
package com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.builder;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.obrania.homebutton.touchcontrol.backbutton.util.AppUtils;
import com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.ColorChangeListener;
import com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.ColorPickerStyles.ColorPickerStyle;

import java.util.Locale;

/**
 * Builds a dialog of colour dots. FLOWER lays them in rings around a white centre, density dots to
 * a ring and density / 2 rings: the hue turns around each ring, the saturation grows over the
 * inner half of the rings and the value falls over the outer half.
 */
public class ColorPickerBuilder {
    private final Context context;
    private String title;
    private int selectedColor;
    /**
     * Dots per ring: build() makes density / 2 rings, so the default 12 gives 6 rings of 12 dots
     * plus the centre, 73 dots in all.
     */
    private int density = 12;
    private ColorChangeListener changeListener;
    private String positiveText;
    private ColorSelectedCallback positiveCallback;
    private String negativeText;
    private DialogInterface.OnClickListener negativeListener;

    /**
     * The dot drawn with the ring, or null until a dot whose colour equals selectedColor is added
     * or clicked.
     */
    private View selectedDot;

    private ColorPickerBuilder(Context context) {
        this.context = context;
    }

    public static ColorPickerBuilder with(Context context) {
        return new ColorPickerBuilder(context);
    }

    public ColorPickerBuilder title(String title) {
        this.title = title;
        return this;
    }

    public ColorPickerBuilder selectedColor(int selectedColor) {
        this.selectedColor = selectedColor;
        return this;
    }

    /**
     * FLOWER is the only style.
     */
    public ColorPickerBuilder style(ColorPickerStyle style) {
        // The style is not stored, and build() draws the flower layout whatever is passed.
        return this;
    }

    public ColorPickerBuilder density(int density) {
        this.density = density;
        return this;
    }

    public ColorPickerBuilder changeListener(ColorChangeListener changeListener) {
        this.changeListener = changeListener;
        return this;
    }

    public ColorPickerBuilder positiveButton(String text, ColorSelectedCallback callback) {
        this.positiveText = text;
        this.positiveCallback = callback;
        return this;
    }

    public ColorPickerBuilder negativeButton(String text, DialogInterface.OnClickListener listener) {
        this.negativeText = text;
        this.negativeListener = listener;
        return this;
    }

    public AlertDialog build() {
        // Integer division: density 7 gives 3 rings, and a density of 1 or less gives none, which
        // leaves only the white centre.
        int rings = density / 2;
        int dot = AppUtils.dpToPx(context, 16);
        int step = AppUtils.dpToPx(context, 18);
        // The centre sits rings * step from the top-left corner, so the outermost dot at angle pi
        // lands exactly at margin 0.
        int center = rings * step;

        FrameLayout flower = new FrameLayout(context);
        addDot(flower, Color.WHITE, center, center, dot);
        for (int ring = 1; ring <= rings; ring++) {
            float half = rings / 2f;
            // With 6 rings, half is 3: saturation runs 1/3, 2/3 and 1 over rings 1 to 3 and stays
            // at 1 beyond them.
            float saturation = Math.min(1f, ring / half);
            // Past the middle, value falls by (ring - half) / (half + 1). With 6 rings, rings 4, 5
            // and 6 get 0.75, 0.5 and 0.25, so the outer ring never reaches black.
            float value = ring <= half ? 1f : 1f - (ring - half) / (half + 1);
            for (int i = 0; i < density; i++) {
                // Dot i sits at angle 2πi/density and turns clockwise on screen, since y grows
                // downward; its hue is the same fraction of 360. With 12 dots, dot 3 is straight
                // below the centre with hue 90.
                double angle = 2 * Math.PI * i / density;
                int color = Color.HSVToColor(new float[]{360f * i / density, saturation, value});
                addDot(flower, color, center + (int) (ring * step * Math.cos(angle)),
                        center + (int) (ring * step * Math.sin(angle)), dot);
            }
        }

        FrameLayout content = new FrameLayout(context);
        // The flower is made 2 * center + dot square so that the far dots, whose top-left corner
        // can reach 2 * center, fit whole; it is then centred in an outer frame.
        content.addView(flower, new FrameLayout.LayoutParams(2 * center + dot, 2 * center + dot, Gravity.CENTER));

        return new AlertDialog.Builder(context)
                .setTitle(title)
                .setView(content)
                .setPositiveButton(positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        positiveCallback.onColorSelected(dialog, selectedColor, new Integer[]{selectedColor});
                    }
                })
                .setNegativeButton(negativeText, negativeListener)
                .create();
    }

    /**
     * A dot is a clickable view whose content description is its colour, as #AARRGGBB.
     */
    private void addDot(FrameLayout flower, final int color, int x, int y, int size) {
        final View view = new View(context);
        view.setContentDescription(String.format(Locale.US, "#%08X", color));
        view.setBackground(dotDrawable(color, color == selectedColor));
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the ring on the previous dot by redrawing it in selectedColor, which
                // still holds that dot's colour at this point, so selectedColor must be updated
                // only after this step.
                if (selectedDot != null) {
                    selectedDot.setBackground(dotDrawable(selectedColor, false));
                }
                selectedDot = v;
                v.setBackground(dotDrawable(color, true));
                selectedColor = color;
                changeListener.onColorChanged(color);
            }
        });
        // Marks the initially selected dot so its ring can be cleared on the first click; when
        // several dots share that colour, the last one added is kept.
        if (color == selectedColor) {
            selectedDot = view;
        }
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        params.leftMargin = x;
        params.topMargin = y;
        flower.addView(view, params);
    }

    private GradientDrawable dotDrawable(int color, boolean selected) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        if (selected) {
            drawable.setStroke(AppUtils.dpToPx(context, 3), Color.BLACK);
        }
        return drawable;
    }
}
