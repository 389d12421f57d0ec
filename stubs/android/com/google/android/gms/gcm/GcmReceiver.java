/*
 * Stand-in for Google Play services GCM (com.google.android.gms.gcm.GcmReceiver), which no registry
 * serves: the receiver the manifest names for com.google.android.c2dm.intent.RECEIVE. It passes each
 * message with its extras to the app's own service for the same action, its GcmListenerService.
 */
package com.google.android.gms.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GcmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.startService(new Intent(intent.getAction())
                .setPackage(context.getPackageName())
                .putExtras(intent));
    }
}
