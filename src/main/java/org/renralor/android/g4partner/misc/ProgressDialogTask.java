package org.renralor.android.g4partner.misc;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

/**
 * AsyncTask that shows a progress dialog while it runs. Started from a service there is no window
 * to show it in, so it runs without one.
 */
public abstract class ProgressDialogTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result> {

    private ProgressDialog progressDialog;

    public ProgressDialogTask(Context context, String message, boolean cancelable) {
        if (context instanceof Activity) {
            progressDialog = new ProgressDialog(context);
            progressDialog.setMessage(message);
            progressDialog.setCancelable(cancelable);
        }
    }

    @Override
    protected void onPreExecute() {
        if (progressDialog != null) {
            progressDialog.show();
        }
    }

    @Override
    protected void onPostExecute(Result result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
