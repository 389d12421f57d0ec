/*
 * Tests ParkingService, the foreground service built from the parking stored through
 * PrefsSaveUtil. A fixed parking with time left gives foreground notification 157 showing the
 * remaining time. Its open action brings MainActivity to ParkingInProgressFragment, its stop
 * action opens a confirmation dialog, and its third action navigates to the car. A fixed parking
 * already past its end posts notification 158, clears the parking, stops the service and returns
 * to ParkingMainFragment. An until-stop parking counts elapsed time and posts reminder 159. The
 * terms are marked accepted before each test so that launch does not stop at them.
 */
package org.renralor.android.g4partner.parking;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.parking.model.Parking;
import org.renralor.android.g4partner.parking.ui.ParkingInProgressFragment;
import org.renralor.android.g4partner.parking.ui.ParkingMainFragment;
import org.renralor.android.g4partner.parking.ui.ParkingMainFragmentTest;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ParkingServiceTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);

    @Before
    public void acceptTerms() {
        prefs.setAszfAccepted();
    }

    private static String text(Notification n) {
        // Reads the body text from the notification's extras; a notification without EXTRA_TEXT
        // makes toString throw.
        return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** The home screen, with a running fixed parking that ends so many ms from now. */
    private MainActivity launchWithParking(long end) {
        // The activity is launched before the parking is saved, so launch itself sees no parking;
        // the service and the screens opened later read it.
        MainActivity activity = MainActivityTest.launch();
        long now = System.currentTimeMillis();
        // The parking starts ten minutes ago (600000 ms) and ends end ms from now in zone 0501;
        // false marks a fixed parking rather than an until-stop one.
        prefs.setCurrentParking(new Parking(47.4981, 19.0441, new Car("ABC123", "H", now), now - 600000, now + end, false, "0501"));
        return activity;
    }

    private static void deliver(MainActivity activity, PendingIntent pendingIntent) {
        // MainActivity is singleTop: a notification's intent reaches the running activity here.
        ReflectionHelpers.callInstanceMethod(activity, "onNewIntent",
                ReflectionHelpers.ClassParameter.from(Intent.class, shadowOf(pendingIntent).getSavedIntent()));
        // Runs what onNewIntent posted, such as the fragment change or the dialog.
        idleMainLooper();
    }

    @Test
    public void runningParkingNotificationOpensStopsAndNavigates() {
        // 50 min 30 s left: the extra 30 s absorbs the milliseconds that pass before the service
        // reads the clock, so the minutes still read 50 and the text shows 0 óra 50 perc.
        MainActivity activity = launchWithParking(50 * 60000 + 30000);
        ParkingService service = Robolectric.buildService(ParkingService.class).create().get();
        Notification running = shadowOf(service).getLastForegroundNotification();
        assertEquals(157, shadowOf(service).getLastForegroundNotificationId());
        assertEquals("A parkolásból visszamaradt idő:  0 óra 50 perc", text(running));

        deliver(activity, running.contentIntent);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingInProgressFragment);
        // The dialog seen before the stop action is kept so the check below can tell that a new
        // dialog appeared.
        Dialog before = ShadowDialog.getLatestDialog();
        assertEquals("Parkolás leállítása", running.actions[0].title);
        deliver(activity, running.actions[0].actionIntent);
        assertNotSame(before, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // The third action is only inspected, not delivered: it is a view intent whose daddr is
        // the parking's latitude and longitude.
        Intent navigate = shadowOf(running.actions[1].actionIntent).getSavedIntent();
        assertEquals(Intent.ACTION_VIEW, navigate.getAction());
        assertEquals("http://maps.google.com/maps?daddr=47.4981,19.0441", navigate.getDataString());
    }

    @Test
    public void fixedParkingEndsWithNotificationClearedParkingAndTheStartScreen() throws Exception {
        // The location is set before launch so the parking screen shown at the end can find zone
        // 0501.
        ParkingMainFragmentTest.placeAt(47.4981, 19.0441);
        // The end is one second in the past, so the service finds the parking already over as soon
        // as it is created.
        MainActivity activity = launchWithParking(-1000);
        // With a parking stored, this tile opens the in-progress screen, which the ended parking
        // must replace with ParkingMainFragment.
        activity.findViewById(R.id.itemMenuParking).performClick();
        idleMainLooper();
        ParkingService service = Robolectric.buildService(ParkingService.class).create().get();
        // Runs what the service posted to the main thread on creation.
        idleMainLooper();
        Notification ended = shadowOf((NotificationManager) app.getSystemService(NotificationManager.class)).getNotification(158);
        assertEquals("A parkolási időd lejárt, siess vissza az autódhoz!", text(ended));
        assertNull(prefs.getCurrentParking());
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingMainFragment);
        // ParkingMainFragment looks up the zone in the background, so its text is awaited rather
        // than read at once.
        WaitFor.until(() -> ((TextView) activity.findViewById(R.id.tvZoneId)).getText().toString().equals("0501"));
    }

    @Test
    public void untilStopParkingCountsUpAndRemindsOnTheHalfHour() {
        long now = System.currentTimeMillis();
        // Started 30 min 20 s ago with end 0 and untilStop true; the elapsed time shows as 30
        // minutes, the half-hour mark at which reminder 159 is posted.
        prefs.setCurrentParking(new Parking(47.4981, 19.0441, new Car("ABC123", "H", now), now - 30 * 60000 - 20000, 0, true, "0501"));
        ParkingService service = Robolectric.buildService(ParkingService.class).create().get();
        assertEquals("A parkolás indítása óta eltelt idő:  0 óra 30 perc", text(shadowOf(service).getLastForegroundNotification()));
        NotificationManager manager = (NotificationManager) app.getSystemService(NotificationManager.class);
        assertEquals("Ne felejtsd el leállítani, ha végeztél!", text(shadowOf(manager).getNotification(159)));
        // Unlike a fixed parking past its end, an until-stop parking keeps the service running.
        assertFalse(shadowOf(service).isStoppedBySelf());
    }
}
