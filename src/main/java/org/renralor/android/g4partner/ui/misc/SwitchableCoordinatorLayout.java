package org.renralor.android.g4partner.ui.misc;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.util.AttributeSet;
import android.view.View;

/**
 * A CoordinatorLayout whose nested scrolling can be switched off, so a collapsed app bar is not
 * scrolled open by the list below it.
 */
public class SwitchableCoordinatorLayout extends CoordinatorLayout {

    private boolean allowForScrool = true;

    public SwitchableCoordinatorLayout(Context context) {
        super(context);
    }

    public SwitchableCoordinatorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAllowForScrool(boolean allowForScrool) {
        this.allowForScrool = allowForScrool;
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes, int type) {
        return allowForScrool && super.onStartNestedScroll(child, target, axes, type);
    }
}
