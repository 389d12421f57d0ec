/*
 * Polls the server for new messages on a chain of alarms. Each run first books the next run five
 * minutes later through AlarmReceiver. It then fetches messages for the location saved in
 * preferences, sending the locally held message ids and the push types, and stores the batch in
 * the database. For a non-empty batch it raises the saved message counter once per message, sets
 * the launcher badge from that counter, posts one notification per message when push is allowed,
 * and reports each message back to the server. Any exception is printed and dropped, so the next
 * alarm is the only retry.
 */
package org.renralor.android.g4partner.service;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import java.util.List;
import java.util.Random;

import me.leolin.shortcutbadger.ShortcutBadger;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.location.background.AlarmReceiver;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class MessageManagerIntentService extends IntentService {

    public MessageManagerIntentService() {
        super("MessageManagerIntentService");
    }

    @Override
    protected void onHandleIntent(Intent in) {
        // Schedule the next message update in five minutes
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(this, AlarmReceiver.class);
        intent.setAction(AlarmReceiver.ACTION_UPDATE_MESSAGES);
        // The alarm is booked before the network call, so a failure below still leaves the next
        // poll queued. The fixed request code 1112 with FLAG_UPDATE_CURRENT yields the same
        // PendingIntent each time, so set replaces the pending alarm rather than adding a second
        // one.
        PendingIntent operation = PendingIntent.getBroadcast(this, 1112, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()
                + 5 * 60 * 1000, operation);
        PrefsSaveUtil prefsSaveUtil = new PrefsSaveUtil(this);
        DatabaseActions dbActions = new DatabaseActions(this);
        try {
            // onHandleIntent runs on the IntentService worker thread, so this blocking call is
            // allowed here. The saved location is read twice, once for each coordinate.
            List<Message> msgList = ConnUtils.getRestEndpointInterface().getMessagesFromServer(prefsSaveUtil.getCurrentLocation().getLatitude(), prefsSaveUtil.getCurrentLocation().getLongitude(), dbActions.getMessageIdsForQuery(), prefsSaveUtil.getPushTypes());
            if (msgList != null && !msgList.isEmpty()) {
                dbActions.saveMessages(msgList);
                // Counted once per message of the batch.
                for (Message message : msgList) {
                    prefsSaveUtil.increaseMessage();
                }
                // The badge shows the running total kept in preferences, not the batch size: 3
                // earlier messages plus a batch of 2 shows 5.
                ShortcutBadger.with(this).count(prefsSaveUtil.getMessagesNumber());
                if(prefsSaveUtil.canReceivePush()){
                    for (Message message : msgList) {
                        showNotification(this, message);
                    }
                }
                // Feedback is sent only after saving and notifying. If one call throws, the catch
                // below skips the feedback calls for the rest of the batch.
                for (Message message : msgList) {
                    ConnUtils.getRestEndpointInterface().sendMessageFeedbackToServer(message.getAccountId(), message.getId());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds and posts one notification with the message subject as its text. Tapping it opens
     * MainActivity with the intent_message extra set to true and no message id.
     */
    private void showNotification(Context context, Message message) {
        Notification notification;
        NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        Intent notificationIntent = new Intent(context, MainActivity.class);

        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        notificationIntent.putExtra("intent_message", true);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 1112,
                notificationIntent, PendingIntent.FLAG_CANCEL_CURRENT);
        // From Android 8.0 the builder needs a channel id, and the ampego channel is passed. Older
        // versions use the compat builder without one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(context, "ampego")
                    .setContentTitle("Ampego")
                    .setContentText(message.getSubject())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        } else {
            notification = new NotificationCompat.Builder(context)
                    .setContentTitle("Ampego")
                    .setContentText(message.getSubject())
                    .setContentIntent(contentIntent)
                    .setAutoCancel(true)
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                    .build();
        }
        Random r = new Random();
        int high = 3000;
        int low = 1001;
        // nextInt(3000 - 1001) gives 0..1998, and adding 1001 gives ids 1001..2999. Separate
        // messages therefore get separate notifications unless two draws collide, in which case
        // the later one replaces the earlier.
        int id = r.nextInt(high - low) + low;
        mNotificationManager.notify(id, notification);

    }

}
