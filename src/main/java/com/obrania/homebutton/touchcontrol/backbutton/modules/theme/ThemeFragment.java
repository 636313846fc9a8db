/*
 * Lets the user pick the three colors of the floating button and reset two of them. initViews
 * reads the foreground, background and touched colors from the PrefsProvider settings and shows
 * each one as a swatch. Tapping a swatch opens a flower-style color picker seeded with the stored
 * value. Confirming writes the new color, asks the shared FloatingSprite's view to refreshColors,
 * and repaints the swatch. The reset button goes through LoadDefaultDialog, which calls back into
 * this fragment through its target fragment.
 */
package com.obrania.homebutton.touchcontrol.backbutton.modules.theme;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obrania.homebutton.touchcontrol.backbutton.R;
import com.obrania.homebutton.touchcontrol.backbutton.app.AppConfig.PrefsProvider;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseDialogFragment;
import com.obrania.homebutton.touchcontrol.backbutton.tracking.BaseFragment;
import com.obrania.homebutton.touchcontrol.backbutton.modules.sprite.FloatingSprite;
import com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.ColorChangeListener;
import com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.ColorPickerStyles.ColorPickerStyle;
import com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.builder.ColorPickerBuilder;
import com.obrania.homebutton.touchcontrol.backbutton.util.colorpicker.builder.ColorSelectedCallback;

public class ThemeFragment extends BaseFragment implements View.OnClickListener {

    /**
     * The swatch views are kept as fields so the picker callbacks can repaint them after a choice.
     */
    private ImageView foregroundView;
    private ImageView backgroundView;
    private ImageView touchView;

    private RelativeLayout rootAdView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_theme, container, false);

        initViews(rootView);

        return rootView;
    }

    private void initViews(View rootView) {
        SharedPreferences preferences = PrefsProvider.getSettings(getContext());
        // These defaults must match the ones in the picker methods and resetColors. Otherwise a
        // color that was never saved would look different in the swatch and in the picker.
        int foregroundColor = preferences.getInt("foreground_color", Color.WHITE);
        int backgroundColor = preferences.getInt("background_color", 805306368);
        int touchedColor = preferences.getInt("touched_color", -1610612736);

        foregroundView = rootView.findViewById(R.id.foreground_color_view);
        foregroundView.setImageDrawable(new ColorDrawable(foregroundColor));
        foregroundView.setOnClickListener(this);

        backgroundView = rootView.findViewById(R.id.color_view_background);
        backgroundView.setImageDrawable(new ColorDrawable(backgroundColor));
        backgroundView.setOnClickListener(this);

        touchView = rootView.findViewById(R.id.color_view_touch);
        touchView.setImageDrawable(new ColorDrawable(touchedColor));
        touchView.setOnClickListener(this);

        // initViews also runs from resetColors, which re-reads the preferences and attaches the
        // same listeners again.
        rootView.findViewById(R.id.btn_load_default).setOnClickListener(this);

        rootAdView = rootView.findViewById(R.id.root_theme_ad);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        loadAd();
    }

    @Override
    public void onClick(View view) {
        // Dispatches by view id; any id other than the four wired up in initViews is ignored.
        switch (view.getId()) {
            case R.id.foreground_color_view:
                showForegroundColorPicker();
                break;
            case R.id.color_view_background:
                showBackgroundColorPicker();
                break;
            case R.id.btn_load_default:
                showLoadDefaultDialog();
                break;
            case R.id.color_view_touch:
                showTouchColorPicker();
                break;
        }
    }

    private void showTouchColorPicker() {
        SharedPreferences preferences = PrefsProvider.getSettings(getContext());
        int touchedColor = preferences.getInt("touched_color", -1610612736);

        // The change listener is empty, so moving through the picker previews nothing on the
        // overlay; only OK and Cancel touch the sprite view.
        ColorPickerBuilder.with(getContext())
                .title(getString(R.string.touch_color))
                .selectedColor(touchedColor)
                .style(ColorPickerStyle.FLOWER)
                .density(12)
                .changeListener(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {

                    }
                })
                .positiveButton(getString(R.string.ok), new ColorSelectedCallback() {
                    @Override
                    public void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        // The color is saved with apply(), which updates the in-memory preferences
                        // at once and writes to disk in the background. The save happens before
                        // the overlay is refreshed and the swatch repainted.
                        PrefsProvider.getSettings(getContext()).edit().putInt("touched_color", selectedColor).apply();
                        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
                        touchView.setImageDrawable(new ColorDrawable(selectedColor));
                    }
                })
                .negativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Cancel stores nothing but still refreshes the overlay from its current
                        // settings.
                        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
                    }
                }).build().show();
    }

    /**
     * Resets only foreground and background; touched_color keeps its stored value. Relies on
     * getView() returning the fragment's current view.
     */
    private void resetColors() {
        PrefsProvider.getSettings(getContext()).edit()
                .putInt("foreground_color", Color.WHITE)
                .putInt("background_color", 805306368).apply();

        // Rebuilding the swatches from preferences makes them show the reset values.
        initViews(getView());
        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
    }

    private void showBackgroundColorPicker() {
        SharedPreferences preferences = PrefsProvider.getSettings(getContext());
        // The picker starts on the stored background color, or on the same default that initViews
        // uses.
        int backgroundColor = preferences.getInt("background_color", 805306368);

        ColorPickerBuilder.with(getContext())
                .title(getString(R.string.background_color))
                .selectedColor(backgroundColor)
                .style(ColorPickerStyle.FLOWER)
                .density(12)
                .changeListener(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {
                    }
                })
                .positiveButton(getString(R.string.ok), new ColorSelectedCallback() {
                    @Override
                    public void onColorSelected(DialogInterface dialogInterface, int selectedColor, Integer[] allColors) {
                        // Same order as the touch picker: save the color, refresh the overlay,
                        // then repaint the swatch.
                        PrefsProvider.getSettings(getContext()).edit().putInt("background_color", selectedColor).apply();
                        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
                        backgroundView.setImageDrawable(new ColorDrawable(selectedColor));
                    }
                })
                .negativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
                    }
                }).build().show();
    }

    private void showForegroundColorPicker() {
        SharedPreferences preferences = PrefsProvider.getSettings(getContext());
        // Defaults to white when no foreground color was saved, matching initViews and
        // resetColors.
        int foregroundColor = preferences.getInt("foreground_color", Color.WHITE);


        ColorPickerBuilder.with(getContext())
                .title(getString(R.string.foreground_color))
                .selectedColor(foregroundColor)
                .style(ColorPickerStyle.FLOWER)
                .density(12)
                .changeListener(new ColorChangeListener() {
                    @Override
                    public void onColorChanged(int selectedColor) {

                    }
                })
                .positiveButton(getString(R.string.ok), new ColorSelectedCallback() {
                    @Override
                    public void onColorSelected(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                        PrefsProvider.getSettings(getContext()).edit().putInt("foreground_color", selectedColor).apply();
                        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
                        foregroundView.setImageDrawable(new ColorDrawable(selectedColor));
                    }
                })
                .negativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        FloatingSprite.getInstance(getContext()).getSpriteView().refreshColors();
                    }
                }).build().show();
    }


    private void showLoadDefaultDialog() {
        LoadDefaultDialog dialog = new LoadDefaultDialog();
        // The target fragment is how the dialog reaches resetColors, so it must be this
        // ThemeFragment.
        dialog.setTargetFragment(this, 0);
        dialog.show(getFragmentManager(), LoadDefaultDialog.class.getName());
    }

    /**
     * Public and static so the fragment manager can recreate it without an outer instance. Its
     * only link back to ThemeFragment is the target fragment.
     */
    public static class LoadDefaultDialog extends BaseDialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            return new AlertDialog.Builder(getContext())
                    .setMessage(R.string.load_default_message)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        // Casts the target back to ThemeFragment; a target of another type would
                        // throw ClassCastException. The Cancel button has a null listener, so it
                        // only dismisses the dialog.
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            ((ThemeFragment) getTargetFragment()).resetColors();
                        }
                    }).create();
        }
    }

    private void loadAd() {
        Log.d("native_ad", "loadAd: ");
    }
}
