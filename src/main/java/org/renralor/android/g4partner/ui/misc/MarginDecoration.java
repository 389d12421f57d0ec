/*
 * Adds one fixed margin to all four sides of each RecyclerView item, converting the dp value to
 * pixels once when the decoration is built.
 */
package org.renralor.android.g4partner.ui.misc;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * The same 4 dp margin on every side of every item.
 */
public class MarginDecoration extends RecyclerView.ItemDecoration {

    private final int margin;

    public MarginDecoration(Context context) {
        this(context, 4);
    }

    protected MarginDecoration(Context context, int marginDp) {
        // For example, 4 dp at density 2.0 gives 8 px, with UIHelper rounding to the nearest
        // pixel.
        margin = UIHelper.convertDpToPixels(marginDp, context);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Neighbouring items each add their own margin, so the gap between two items is twice the
        // margin: 8 dp with the default.
        outRect.set(margin, margin, margin, margin);
    }
}
