/*
 * Base fragment whose back-press hook returns false unless a subclass overrides it.
 */
package org.renralor.android.g4partner.ui;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

    public boolean onBackPressed() {
        return false;
    }
}
