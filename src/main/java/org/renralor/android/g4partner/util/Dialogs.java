package org.renralor.android.g4partner.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * One progress dialog at a time for the background tasks of the card screens.
 */
public class Dialogs {

    private static Dialogs defaultInstance;

    private ProgressDialog progressDialog;

    public static Dialogs getDefaultInstance() {
        if (defaultInstance == null) {
            defaultInstance = new Dialogs();
        }
        return defaultInstance;
    }

    /**
     * Replaces the dialog shown before, if any.
     */
    public void showProgressDialog(Context context, String title, String message, boolean cancelable,
                                   DialogInterface.OnCancelListener cancelListener) {
        hideProgressDialog();
        progressDialog = ProgressDialog.show(context, title, message, true, cancelable, cancelListener);
    }

    public void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
