package org.renralor.android.g4partner.traffipax;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.support.v4.content.LocalBroadcastManager;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.StubServerRule;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TraffipaxServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /** Fixes the service has finished checking (it broadcasts the closest event after each). */
    private int checked;
    private volatile int played;

    @Before
    public void setUp() {
        Road.user(true);
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                checked++;
            }
        }, new IntentFilter(TraffipaxService.TRAFFIPAX_TO_ALERT));
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            played++;
            return new ShadowMediaPlayer.MediaInfo(1000, 0);
        });
    }

    private ServiceController<TraffipaxService> start(Intent intent) throws InterruptedException {
        ServiceController<TraffipaxService> controller = Robolectric.buildService(TraffipaxService.class, intent).create().startCommand(0, 1);
        Road.waitFor(() -> controller.get().getTraffipaxes() != null);
        return controller;
    }

    /** A fix the given metres west of the point, once the service has checked it and warned. */
    private void fixWestOf(double lat, double lon, double metres) throws InterruptedException {
        int before = checked;
        Road.fix(lat, lon - metres / (111320 * Math.cos(Math.toRadians(lat))), 20);
        Road.waitFor(() -> checked > before);
        backgroundDone();
        Road.waitFor(() -> true);
    }

    /** Waits for the background work queued so far (AsyncTask's serial executor). */
    private static void backgroundDone() throws InterruptedException {
        CountDownLatch queued = new CountDownLatch(1);
        AsyncTask.SERIAL_EXECUTOR.execute(queued::countDown);
        queued.await();
    }

    private static MaterialDialog warning() {
        return ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing()
                ? (MaterialDialog) ShadowDialog.getLatestDialog() : null;
    }

    private ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * J14, started with the Stop button (as from a navigate dialog), and J16 from its warning: towards
     * the reported accident on the M0, out of range and the first reading in range say nothing;
     * closing in shows the category and speaks, the second radius warns again; accepting confirms
     * it on the server; Stop ends the service.
     */
    @Test
    public void warnsApproachingEventOnTheSameRoad() throws Exception {
        TraffipaxService service = start(new Intent(app, TraffipaxService.class).putExtra("btn", true)).get();
        fixWestOf(47.41, 19.02, 1500);
        fixWestOf(47.41, 19.02, 900);
        assertEquals(null, warning());
        fixWestOf(47.41, 19.02, 600);
        Road.waitFor(() -> warning() != null && warning().getContentView().getText().toString().startsWith("Baleset"));
        MaterialDialog first = warning();
        assertEquals(1, played);
        fixWestOf(47.41, 19.02, 150);
        assertTrue(warning() != first);
        assertEquals(2, played);

        warning().getActionButton(DialogAction.POSITIVE).performClick();
        JsonObject row = server.getServer().table("traffipax").get(5).getAsJsonObject();
        Road.waitFor(() -> row.has("megerosit"));

        notifications().getNotification(101).actions[0].actionIntent.send();
        Road.waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    /** J14's spoken warning: the clip's player is released once the clip has played. */
    @Test
    public void spokenWarningReleasesItsPlayer() throws Exception {
        List<ShadowMediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        start(new Intent(app, TraffipaxService.class));
        for (int metres : new int[]{1500, 900, 600}) {
            fixWestOf(47.41, 19.02, metres);
        }
        assertEquals(1, played);
        Road.waitFor(() -> players.get(0).getState() == ShadowMediaPlayer.State.END);
    }

    /**
     * Populated or not, towards the camera on Üllői út (whose places have house numbers): populated
     * warns at the second fix, not populated at the fourth, automatic (from the geocoder) at the
     * third. The alert type chooses the dialog, the spoken clip or both.
     */
    @Test
    public void populatedModeChoosesTheRadius() throws Exception {
        String[][] cases = {{"1", "1", "2"}, {"2", "3", "4"}, {"0", "2", "3"}};
        for (String[] c : cases) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("popOrNot", c[0]).putString("traffiAlertType", c[1]).commit();
            ShadowDialog.reset();
            played = 0;
            ServiceController<TraffipaxService> controller = start(new Intent(app, TraffipaxService.class));
            int fixes = 0;
            while (warning() == null && played == 0 && fixes < 4) {
                fixes++;
                fixWestOf(47.47, 19.12, 2000 - 400 * fixes);
            }
            assertEquals(c[0], Integer.parseInt(c[2]), fixes);
            assertEquals(!c[1].equals("1"), played > 0);
            assertEquals(!c[1].equals("3"), warning() != null);
            controller.destroy();
        }
    }

    /**
     * J17: a new road alert of a chosen category within the alert distance gives a notification that
     * opens the map there; another category or a far alert gives none.
     */
    @Test
    public void roadAlertNearbyNotifiesAndOpensTheMap() throws Exception {
        Road.bindableService();
        Thread.sleep(1100);
        Object[][] alerts = {{7, 47.52, 19.06, "Budapest, Váci út 1."}, {3, 47.5, 19.05, "Budapest"}, {12, 47.53, 21.63, "Debrecen"}};
        for (Object[] a : alerts) {
            JsonObject row = server.getServer().table("traffipax").get(0).getAsJsonObject().deepCopy();
            row.addProperty("traffikat", (Integer) a[0]);
            row.addProperty("lat", (Double) a[1]);
            row.addProperty("lon", (Double) a[2]);
            row.addProperty("utca", (String) a[3]);
            row.addProperty("modositva", StubServer.now());
            server.getServer().table("alerts").add(row);
        }
        Road.waitFor(() -> notifications().size() > 1);
        backgroundDone();
        assertEquals(2, notifications().size());
        Notification alert = notifications().getAllNotifications().get(0);
        if (alert == notifications().getNotification(101)) alert = notifications().getAllNotifications().get(1);
        assertEquals("Az ön 100 km-es környezetében Balesetet jelentettek (Budapest, Váci út 1.)",
                alert.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        TraffiActivity activity = Robolectric.buildActivity(TraffiActivity.class, shadowOf(alert.contentIntent).getSavedIntent()).setup().get();
        assertEquals(47.52, Road.map(activity.mapFragment).getCameraPosition().target.latitude, 1e-9);
    }
}
