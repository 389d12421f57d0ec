/*
 * Handles incoming GCM pushes on one of two paths, chosen by whether the bundle has a "roadAlert"
 * key. A road alert becomes a notification only when it lies within the saved alert distance of
 * the saved current location, its type is among the saved alert types, and TraffiActivity is
 * running. Any other push is treated as a message: it is stored through DatabaseActions, counted
 * in the preferences, shown on the launcher badge and acknowledged to the server in a background
 * task. It then gets a notification if pushes are enabled in settings.
 */
package org.renralor.android.g4partner.gcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.RingtoneManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GcmListenerService;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.connection.RestEndpointInterface;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Push;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import retrofit.RetrofitError;

/**
 * This service will be triggered, when a g4Partner push arrives
 */
public class MyGcmListenerService extends GcmListenerService {


    /**
     * Called for each push, with the payload keys read as strings from data.
     */
    @Override
    public void onMessageReceived(String from, final Bundle data) {
        Logger.d("push received!!!!!");
        Logger.d("Push received: id=" + data.getString("push_id") + "    message: " + data.getString("uzenet"));

        // road alert received
        if (data.getString("roadAlert") != null) {
            // These parses sit outside any try, so a missing or non-numeric "lat", "lon" or
            // "roadAlert" value throws out of this method instead of being logged.
            Location alertLocation = new Location("roadAlert");
            alertLocation.setLatitude(Double.parseDouble(data.getString("lat")));
            alertLocation.setLongitude(Double.parseDouble(data.getString("lon")));
            int alertType = Integer.parseInt(data.getString("roadAlert"));
            // distanceTo gives metres, so the saved alert distance is compared as metres; the
            // notification text divides the same value by 1000 to show kilometres.
            final PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(this);
            //Check whether received road alert is to be shown...
            if (alertLocation.distanceTo(prefsSaveUtil.getCurrentLocation()) < prefsSaveUtil.getRoadAlertDist() &&
                    new PrefsSaveUtil(this).getAlertTypes().contains(alertType) &&
                    TraffiActivity.isTraffiActivityRunning) {
                // Send the road alert notification...
                sendNotificationRoadAlert(alertType, data.getString("utca"), alertLocation);
            }
        } else {

            try {

                // The stored push is marked with mutat 1, takes its text from "newMessage" and its
                // id from "push_id", and is timestamped in whole seconds. For example,
                // 1,700,000,000,000 ms becomes 1,700,000,000 s, which still fits in an int.
                Push push = new Push();
                push.setMutat(1);
                push.setMessage(data.getString("newMessage"));
                push.setId(Integer.parseInt(data.getString("push_id")));
                push.setTime((int) (System.currentTimeMillis() / 1000L));

                // store the push message in the database
                (new DatabaseActions(this)).insertPushMessage(push);
                // The counter is raised before the badge reads getMessagesNumber, so the badge
                // already includes this message.
                PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(this);
                prefsSaveUtil.increaseMessage();

                //update android app shortcut badge
                ShortcutBadger.with(getApplicationContext()).count(new PrefsSaveUtil(this).getMessagesNumber());


                // send feedback: push received
                new AsyncTask<Void, Void, Void>() {
                    // Runs on a background thread because the feedback is a network call. A
                    // RetrofitError is only logged and the feedback is not retried, so the stored
                    // message and notification do not depend on it.
                    @Override
                    protected Void doInBackground(Void... voids) {
                        RestEndpointInterface restEndpointInterface = ConnUtils.getRestEndpointInterface();
                        try {
                            restEndpointInterface.sendPushReceivedFeedback(push.getId());
                        } catch (RetrofitError e) {
                            Logger.e("Retrofit error: " + e.getMessage() + " url: " + e.getUrl());
                        }
                        return null;
                    }
                }.execute();


                // Send push Notification if not disabled in Settings activity
                if (new PrefsSaveUtil(this).canReceivePush() == true)
                    sendNotification();

            } catch (Exception e) {
                // Any failure while storing or notifying is swallowed, and only logged.
                Logger.e(e);
            }

        }
    }

    /**
     * Opens MainActivity with the "intent_message" extra set to true. FLAG_ACTIVITY_CLEAR_TOP
     * reuses an existing MainActivity by closing the activities above it.
     */
    private void sendNotification() {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(
                Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, MainActivity.class);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("intent_message", true);


        // Request code 1112 with FLAG_CANCEL_CURRENT replaces any earlier pending intent for
        // message notifications, so only the newest extras are delivered.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1112,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);



        Notification notification;


        // From Android O, a notification is built with the "ampego" channel id; older versions use
        // NotificationCompat without a channel, and both branches set the same content.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, "ampego")
                    .setContentTitle("Ampego")
                    .setContentText(getString(R.string.new_message_arrived))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        } else {

            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Ampego")
                    .setContentText(getString(R.string.new_message_arrived))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        }


        // The fixed id 1001 makes each new message notification replace the previous one instead
        // of stacking.
        mNotificationManager.notify(1001, notification);
    }

    /**
     * Turns the numeric alert type into a Hungarian phrase for the notification text. Types 1 to
     * 14 each have a phrase; any other type leaves alertDescription empty, and the sentence is
     * still built.
     */
    private void sendNotificationRoadAlert(int alertType, String utca, Location alertLocation) {
        String alertDescription ="";
        switch (alertType) {
            case 1:
                alertDescription = "Fix traffipaxot";
                break;
            case 2:
                alertDescription = "Kamion ellenőrzést";
                break;
            case 3:
                alertDescription = "Mobil traffipaxot";
                break;
            case 4:
                alertDescription = "Rendőrségi ellenőrzést";
                break;
            case 5:
                alertDescription = "Piroslámpa figyelést";
                break;
            case 6:
                alertDescription = "Piroslámpa figyelést és traffipaxot";
                break;
            case 7:
                alertDescription = "Balesetet";
                break;
            case 8:
                alertDescription = "Kis torlódást";
                break;
            case 9:
                alertDescription = "Nagy torlódást";
                break;
            case 10:
                alertDescription = "Tartós torlódást";
                break;
            case 11:
                alertDescription = "Útlezárást";
                break;
            case 12:
                alertDescription = "Veszélyt";
                break;
            case 13:
                alertDescription = "Police.hu jelentést";
                break;
            case 14:
                alertDescription = "Gyakori helyek jelentést";
                break;
        }

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(this, TraffiActivity.class);
        // The alert's Location travels to TraffiActivity as a Parcelable extra.
        notificationIntent.putExtra("location", alertLocation);
        // Request code 1111 differs from the 1112 used for messages, so the two kinds of
        // notification keep separate pending intents and extras.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1111,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        Notification notification;

        // The radius comes from the same preference used in the distance check, divided by 1000 so
        // it reads in kilometres. The street name from the push is appended in parentheses.
        String message =  "Az ön "+(new PrefsSaveUtil(this).getRoadAlertDist()/1000)+" km-es környezetében " + alertDescription+ " jelentettek (" + utca + ")";
        // BigTextStyle lets the long alert sentence expand instead of being cut to one line.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(this, "ampego")
                    .setContentTitle("Ampego")
                    .setContentText(message)
                    .setStyle(new Notification.BigTextStyle().bigText(message))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        } else {

            notification = new NotificationCompat.Builder(this)
                    .setContentTitle("Ampego")
                    .setContentText(message)
                    .setStyle(new android.support.v4.app.NotificationCompat.BigTextStyle().bigText(message))
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        }

        // Id 1002 is separate from the message id 1001, so a road alert replaces only the previous
        // road alert and never a message notification.
        mNotificationManager.notify(1002,
                notification);
    }
}
