/*
 * Stand-in for Google Play services GCM (com.google.android.gms.gcm.GcmListenerService), which no
 * registry serves: a Service that hands each message GcmReceiver starts it with to onMessageReceived
 * on a worker thread, as the real one does.
 */
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(final Intent intent, int flags, final int startId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle data = new Bundle(intent.getExtras());
                String from = data.getString("from");
                data.remove("from");
                onMessageReceived(from, data);
                stopSelf(startId);
            }
        }).start();
        return START_NOT_STICKY;
    }

    /**
     * A message from the sender from, with its payload keys in data.
     */
    public void onMessageReceived(String from, Bundle data) {
    }
}
