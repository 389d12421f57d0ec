package org.renralor.android.g4partner.ui.misc;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The image slider of the app; its nested Transformer and PresetIndicators come from the library.
 */
public class SliderLayout extends com.daimajia.slider.library.SliderLayout {

    public SliderLayout(Context context) {
        super(context);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SliderLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
