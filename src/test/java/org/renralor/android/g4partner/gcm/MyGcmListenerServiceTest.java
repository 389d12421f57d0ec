/*
 * Drives MyGcmListenerService along the path a real push takes. A RECEIVE broadcast reaches the
 * app's GCM receiver, which starts a service intent that must resolve to MyGcmListenerService;
 * that service is then built and run. One test checks that a message push is acknowledged to the
 * stub server, stored, counted and shown as notification 1001, whose open intent carries
 * intent_message. The other checks that a road alert, sent while TraffiActivity is marked as
 * running, is shown as notification 1002 and is neither stored nor counted.
 */
package org.renralor.android.g4partner.gcm;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.gson.JsonArray;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Push;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J28: a GCM push, delivered as the system does to the GCM receiver, which hands it to the app's
 * listener service.
 */
@RunWith(RobolectricTestRunner.class)
public class MyGcmListenerServiceTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE));

    private void push(Intent payload) {
        // The receiver runs on the main looper, so the looper is idled before the service it
        // started is read.
        app.sendBroadcast(payload.setAction("com.google.android.c2dm.intent.RECEIVE"));
        idleMainLooper();
        Intent started = shadowOf(app).getNextStartedService();
        ResolveInfo service = app.getPackageManager().resolveService(started, 0);
        // Resolving through the package manager checks that the manifest routes this intent to the
        // listener service, not merely that some service was started.
        assertEquals(MyGcmListenerService.class.getName(), service.serviceInfo.name);
        // Robolectric only records the start, so the service is built and started by hand.
        Robolectric.buildService(MyGcmListenerService.class, started).create().startCommand(0, 1);
    }

    @Test
    public void messagePushIsStoredCountedAcknowledgedAndNotified() throws Exception {
        push(new Intent().putExtra("push_id", "55").putExtra("newMessage", "Új ajánlat érkezett"));
        JsonArray acks = stub.getServer().table("pushAcks");
        // The wait covers both the server acknowledgement and the notification, so none of the
        // checks below races the service's work.
        WaitFor.until(() -> acks.size() == 1 && notifications.getNotification(1001) != null);

        // The push_id extra arrives as the text 55; it comes back as the number pushid on the
        // server and as the stored Push row's id.
        assertEquals(55, acks.get(0).getAsJsonObject().get("pushid").getAsInt());
        assertEquals(55, new DatabaseActions(app).getAll(Push.class).get(0).getId());
        assertEquals(1, new PrefsSaveUtil(app).getMessagesNumber());
        Intent open = shadowOf(notifications.getNotification(1001).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("intent_message", false));
    }

    @Test
    public void roadAlertPushNearbyIsNotifiedWhileRoadInfoRunsAndNotStored() throws Exception {
        // The static flag is set before the push and cleared in finally, so a failed wait does not
        // leave it true for later tests in the same process.
        TraffiActivity.isTraffiActivityRunning = true;
        try {
            // lat, lon and utca are all text extras; the street name ends up in brackets at the
            // end of the notification text.
            push(new Intent().putExtra("roadAlert", "7").putExtra("lat", "47.508").putExtra("lon", "19.066").putExtra("utca", "Andrássy út"));
            WaitFor.until(() -> notifications.getNotification(1002) != null);
        } finally {
            TraffiActivity.isTraffiActivityRunning = false;
        }
        assertEquals("Az ön 100 km-es környezetében Balesetet jelentettek (Andrássy út)",
                shadowOf(notifications.getNotification(1002)).getContentText());
        // A road alert leaves no Push row and no message count, and notification 1001, the one
        // used for messages, stays absent.
        assertTrue(new DatabaseActions(app).getAll(Push.class).isEmpty());
        assertEquals(0, new PrefsSaveUtil(app).getMessagesNumber());
        assertNull(notifications.getNotification(1001));
    }
}
