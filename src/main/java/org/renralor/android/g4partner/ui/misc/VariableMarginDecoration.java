package org.renralor.android.g4partner.ui.misc;

import android.content.Context;

/**
 * A MarginDecoration with the margin given in dp; a negative value keeps the default 4 dp.
 */
public class VariableMarginDecoration extends MarginDecoration {

    public VariableMarginDecoration(Context context, int marginDp) {
        super(context, marginDp < 0 ? 4 : marginDp);
    }
}
