/*
 * Runs a foreground service that shows and refreshes a notification for the parking stored as
 * current in PrefsSaveUtil. onCreate reads that parking once and posts the notification. It then
 * starts a Handler loop that rebuilds the notification every minute, showing elapsed time for an
 * until-stop parking or remaining time for a timed one. When a timed parking's end has passed, the
 * loop posts an ended notification, clears the stored parking, broadcasts PARKING_TIME_FINISHED
 * locally and stops the service.
 */
package org.renralor.android.g4partner.parking;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.parking.model.Parking;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class ParkingService extends Service {
    public static final String PARKING_OPEN = "parkingOpen";
    public static final String PARKING_END = "parkingEnd";
    public static final String PARKING_TIME_FINISHED = "parkingTimeFinished";
    /**
     * The same id is used for startForeground and for every refresh, so each update replaces the
     * ongoing notification instead of adding another. Ids 158 and 159 serve the ended and reminder
     * notifications.
     */
    private final int notificationId = 157;
    private Parking parking;
    private Handler mHandler;
    /**
     * Bound clients cast the binder to LocalBinder and call getServerInstance to reach this
     * instance; the cast works only within the same process.
     */
    IBinder mBinder = new LocalBinder();
    private int mInterval = 60000; // 1 minute
    DatabaseActions databaseActions;
    PrefsSaveUtil prefsSaveUtil;

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    public class LocalBinder extends Binder {
        public ParkingService getServerInstance() {
            return ParkingService.this;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means the system does not recreate the service after killing it. The
        // parking stays saved, but no notification loop runs.
        return Service.START_NOT_STICKY;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        prefsSaveUtil = new PrefsSaveUtil(this);
        databaseActions = new DatabaseActions(this);
        // The parking is read only here, and buildNotification and the loop dereference it. A
        // current parking must therefore be saved before the service is created, and later changes
        // in prefs are not picked up.
        this.parking = prefsSaveUtil.getCurrentParking();

        // buildNotification also runs getMinAsTime and may post the reminder. The first loop run
        // right after this builds the notification again.
        startForeground(this.notificationId, buildNotification());

        mHandler = new Handler();
        startRepeatingTask();
    }

    @Override
    public void onDestroy() {
        // Removes the ongoing notification, drops any pending check and cancels the reminder. The
        // ended notification 158 is left in place.
        stopForeground(true);
        stopRepeatingTask();
        NotificationManager notificationManager =
                (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(159);
        super.onDestroy();
    }

    private Notification buildNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.putExtra(PARKING_OPEN, true);
        // Distinct request codes keep the PendingIntents apart, because PendingIntent matching
        // ignores extras. FLAG_CANCEL_CURRENT replaces an earlier action intent, so its contents
        // stay current.
        PendingIntent contentIntent = PendingIntent.getActivity(this,
                1217, notificationIntent, 0);

        Intent inte = new Intent(this, MainActivity.class);
        inte.putExtra(PARKING_END, true);
        PendingIntent pi = PendingIntent.getActivity(this, 
                1211, inte, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent piNavigate = PendingIntent.getActivity(this,
                1241, getMapsNavigationIntent(), PendingIntent.FLAG_CANCEL_CURRENT);

        String message = "A parkolás indítása óta eltelt idő: ";
        if(!parking.isUntilStop())
            message = "A parkolásból visszamaradt idő: ";

        // For an until-stop parking this is the time since start; otherwise it is the time left
        // until the end. For example, 125 minutes left gives "2 óra 5 perc" after integer division
        // by 60000.
        long time;
        if(parking.isUntilStop()) {
            time = System.currentTimeMillis() - parking.getStartTime();
        } else {
            time = parking.getEndTime() - System.currentTimeMillis();
        }

        message += " "+getMinAsTime((int) (time/60000));

        Notification n;
        // From Android O the builder takes the channel "ampego"; older versions use
        // NotificationCompat without a channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n  = new Notification.Builder(this, "ampego")
                .setContentTitle("Ampego - parkolás folyamatban")
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Parkolás leállítása", pi)
                .addAction(R.drawable.ic_car_white_48dp, "Navigálás az autómhoz", piNavigate)
                .build();
        } else {
            n  = new NotificationCompat.Builder(this)
                .setContentTitle("Ampego - parkolás folyamatban")
                .setContentText(message)
                .setContentIntent(contentIntent)
                .setSmallIcon(R.mipmap.ic_launcher)
                .addAction(android.R.drawable.ic_menu_close_clear_cancel, "Parkolás leállítása", pi)
                .addAction(R.drawable.ic_car_white_48dp, "Navigálás az autómhoz", piNavigate)
                .build();
        }
        return n;
    }

    /**
     * Posted under id 158 with sound and vibration, so onDestroy, which cancels only 157 and 159,
     * leaves it showing.
     */
    private void showParkingEndedNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1269, notificationIntent, 0);
        PendingIntent piNavigate = PendingIntent.getActivity(this,
                1241, getMapsNavigationIntent(), PendingIntent.FLAG_CANCEL_CURRENT);

        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n  = new Notification.Builder(this, "ampego")
                    .setContentTitle("Ampego - parkolás végetért")
                    .setContentText("A parkolási időd lejárt, siess vissza az autódhoz!")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .addAction(R.drawable.ic_car_white_48dp, "Navigálás az autómhoz", piNavigate)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .build();
        } else {
            n  = new NotificationCompat.Builder(this)
                    .setContentTitle("Ampego - parkolás végetért")
                    .setContentText("A parkolási időd lejárt, siess vissza az autódhoz!")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .addAction(R.drawable.ic_car_white_48dp, "Navigálás az autómhoz", piNavigate)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .build();
        }

        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(158, n);
    }

    /**
     * Posts a reminder for an until-stop parking under id 159. A repeated post replaces the
     * previous reminder rather than stacking.
     */
    private void showParkingInProgressNotification() {
        Intent notificationIntent = new Intent(this, MainActivity.class);
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1271, notificationIntent, 0);

        Notification n;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            n  = new Notification.Builder(this, "ampego")
                    .setContentTitle("Ampego - parkolásod még folyamatban van")
                    .setContentText("Ne felejtsd el leállítani, ha végeztél!")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .build();
        } else {
            n  = new NotificationCompat.Builder(this)
                    .setContentTitle("Ampego - parkolásod még folyamatban van")
                    .setContentText("Ne felejtsd el leállítani, ha végeztél!")
                    .setContentIntent(contentIntent)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .build();
        }

        ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).notify(159, n);
    }

    private void updateNotification() {
        // Only a timed parking can end here; an until-stop parking always takes the refresh
        // branch.
        if (!parking.isUntilStop() && parking.getEndTime() < System.currentTimeMillis()) {
            showParkingEndedNotification();
            // Clearing the stored parking before stopSelf also makes the loop's finally block skip
            // rescheduling.
            prefsSaveUtil.setCurrentParking(null);
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(PARKING_TIME_FINISHED));
            stopSelf();
        } else {
            // Reposting under notificationId updates the foreground notification's text in place.
            Notification notification = buildNotification();
            NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(notificationId, notification);
        }
    }

    Runnable mStatusChecker = new Runnable() {
        @Override
        public void run() {
            try {
                updateNotification();
            } finally {
                // The task is rescheduled even if updateNotification throws, while a parking is
                // current: an ended parking is not checked again though a bound client keeps the
                // service alive. The removeCallbacks in onDestroy drops a pending run.
                if (prefsSaveUtil.getCurrentParking() != null) {
                    mHandler.postDelayed(mStatusChecker, mInterval);
                }
            }
        }
    };

    void startRepeatingTask() {
        // The first check runs at once on the calling thread. Later checks are posted to mHandler
        // every mInterval milliseconds.
        mStatusChecker.run();
    }

    void stopRepeatingTask() {
        mHandler.removeCallbacks(mStatusChecker);
    }

    /**
     * Splits minutes into whole hours and the minutes within the hour. For example, 125 gives
     * "2 óra 5 perc" and 0 gives the under-a-minute text.
     */
    public String getMinAsTime(int min) {
        long minutes = min % 60;   // remaining minutes within the hour
        long hours = min / 60;   // whole hours
        // For an until-stop parking, a reminder fires at minute 30 of each hour and at each whole
        // hour after the first, e.g. at 30, 60, 90 and 120 minutes. Zero minutes does not qualify,
        // because hours is 0.
        if( (minutes == 30 ||  (hours > 0 && minutes == 0 )) && parking.isUntilStop())
            showParkingInProgressNotification();

        if(hours == 0 && minutes == 0) return "kevesebb mint 1 perc";

        return hours + " óra " + minutes + " perc";
    }

    private Intent getMapsNavigationIntent() {
        // Builds a Google Maps directions URL with the parking's latitude and longitude as the
        // destination, e.g. "daddr=47.5,19.04". ACTION_VIEW lets the system choose an app to
        // handle it.
        String url = "http://maps.google.com/maps?daddr=" +parking.getLat()+","+ parking.getLng();
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }
}
