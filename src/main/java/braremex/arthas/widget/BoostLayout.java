package braremex.arthas.widget;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.obrania.homebutton.touchcontrol.backbutton.R;

/**
 * Inflates layout_boost without attaching, then adds it once as this layout's only child.
 */
public class BoostLayout extends RelativeLayout {
    public BoostLayout(Context context) {
        super(context);
        init();
    }

    View boostView;
    void init(){
        // Hardware layer for the whole container, matching the layer BoostView uses.
        setLayerType(LAYER_TYPE_HARDWARE, new Paint());
        boostView = LayoutInflater.from(getContext()).inflate(R.layout.layout_boost, this, false);
        addView(boostView);
    }
}
