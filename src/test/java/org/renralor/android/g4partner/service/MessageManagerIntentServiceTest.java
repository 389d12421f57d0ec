/*
 * Tests the message poll run by MessageManagerIntentService. Each poll fetches messages from the
 * stub server and stores the ones to show in the app database. It also raises the message count in
 * PrefsSaveUtil, broadcasts a badge count, may post a notification and writes a feedback row to
 * the server per new message. The poll also arms a five-minute RTC_WAKEUP alarm whose firing
 * starts the service again. The chosen types come from the "pushTypes" set in default shared
 * preferences, which the tests change between polls.
 */
package org.renralor.android.g4partner.service;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J27: the message poll started at launch and again by its alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class MessageManagerIntentServiceTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    /** Runs the poll as the started IntentService does, on the calling thread. */
    private void poll(Intent intent) {
        // onHandleIntent is called directly after create, so all of the poll's writes are done by
        // the time poll returns.
        Robolectric.buildIntentService(MessageManagerIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    private List<Integer> shownIds() {
        List<Integer> ids = new ArrayList<>();
        for (Message message : new DatabaseActions(app).getAllMessagesToShow()) {
            ids.add(message.getId());
        }
        return ids;
    }

    @Test
    public void pollSavesCountsNotifiesAnswersAndRearmsItsAlarm() throws Exception {
        // Limits the fetched types to "1" before launch, so the first poll stores only message 1.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("pushTypes", Collections.singleton("1")).commit();
        MainActivityTest.launch();
        Intent intent;
        // The launch starts other services as well. Each pass drops one started service until the
        // poll's own intent comes up, which is then run here.
        while (!(intent = shadowOf(app).getNextStartedService()).getComponent().getClassName().equals(MessageManagerIntentService.class.getName())) {
        }
        poll(intent);

        assertEquals(Collections.singletonList(1), shownIds());
        assertEquals(1, prefs.getMessagesNumber());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The newest broadcast carries the same count, 1, as its badge.
        assertEquals(1, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", 0));
        assertEquals(1, notifications.size());
        assertEquals("Nyári akció a Duna-parti Bisztróban", shadowOf(notifications.getAllNotifications().get(0)).getContentText());
        JsonObject feedback = stub.getServer().table("messageFeedback").get(0).getAsJsonObject();
        assertEquals(1, feedback.get("messageId").getAsInt());
        // The server gets one feedback row per message, naming the message and the user.
        assertEquals(7, feedback.get("userId").getAsInt());

        // In five minutes the alarm's receiver starts the poll again.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Application.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        // The trigger time must lie within 10 s of now plus 5 × 60 × 1000 = 300000 ms.
        assertTrue(Math.abs(alarm.triggerAtTime - System.currentTimeMillis() - 5 * 60 * 1000) < 10000);
        alarm.operation.send();
        // Sending the PendingIntent only queues the receiver. Idling the main looper runs it, and
        // it starts the service.
        idleMainLooper();
        assertEquals(MessageManagerIntentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void onlyUnknownMessagesOfTheChosenTypesAroundAreFetchedAndEachMessageCounts() throws Exception {
        // Nothing is put in pushTypes here, so the default types decide what is fetched.
        Intent intent = new Intent(app, MessageManagerIntentService.class);
        poll(intent);
        // Message 3 is of type 12, not among the default types; message 4 is meant for Debrecen only.
        assertEquals(Arrays.asList(2, 1), shownIds());
        poll(intent);
        // The second poll sees the same messages. The count and the feedback rows stay at 2,
        // because each message counts only once.
        assertEquals(2, prefs.getMessagesNumber());
        assertEquals(2, stub.getServer().table("messageFeedback").size());

        // A deleted message stays known; a new one comes in a new batch, without a notification
        // once the user turned them off.
        new DatabaseActions(app).deleteMessage(new DatabaseActions(app).getAllMessagesToShow().get(0));
        // Copies the stub's second message row as id 5 with a current send time, so the next poll
        // sees it as new.
        JsonObject added = stub.getServer().table("messages").get(1).getAsJsonObject().deepCopy();
        added.addProperty("id", 5);
        added.addProperty("sendTime", StubServer.now());
        stub.getServer().table("messages").add(added);
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("pushTypes", new HashSet<>(Arrays.asList("3", "12"))).commit();
        prefs.setPushReceive(false);
        int shown = notifications.size();
        poll(intent);
        // Message 2 stays out after its deletion because it is already known. Messages 5 and 3
        // come in, so the count goes from 2 to 4 with one feedback row each.
        assertEquals(Arrays.asList(5, 3, 1), shownIds());
        assertEquals(4, prefs.getMessagesNumber());
        assertEquals(4, stub.getServer().table("messageFeedback").size());
        assertEquals(shown, notifications.size());
    }
}
