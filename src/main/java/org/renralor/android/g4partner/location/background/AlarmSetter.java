package org.renralor.android.g4partner.location.background;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Arms the message poll alarm in five minutes and stops. It is the same PendingIntent that
 * MessageManagerIntentService re-arms after each poll, so one alarm replaces the other.
 */
public class AlarmSetter extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setAction(AlarmReceiver.ACTION_UPDATE_MESSAGES);
        PendingIntent operation = PendingIntent.getBroadcast(this, 1112, alarmIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        ((AlarmManager) getSystemService(ALARM_SERVICE)).set(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + 5 * 60 * 1000, operation);
        stopSelf();
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
