package org.renralor.android.g4partner.ui.misc;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.TypedValue;

public class UIHelper {

    /**
     * Rounds to the nearest pixel: 10 dp at density 2.75 gives 28 px.
     */
    public static int convertDpToPixels(float dp, Context context) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The height left for content: the visible window without the status bar, less one action bar.
     */
    public static int getContentHeight(Activity activity) {
        Rect visible = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visible);
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (activity.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, activity.getResources().getDisplayMetrics());
        }
        return visible.height() - actionBarHeight;
    }
}
