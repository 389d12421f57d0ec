/*
 * Walks through the in-progress parking screen. With the terms accepted, a location set and a
 * carrier name given, a fixed parking saved after launch is opened from the parking tile. That
 * screen shows the time left and starts ParkingService. The go-to-car button opens navigation to
 * the parked position. Confirming stop sends STOP by SMS to the zone's number, clears the stored
 * parking, stops the service and returns to ParkingMainFragment.
 */
package org.renralor.android.g4partner.parking.ui;

import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.parking.ParkingService;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.parking.model.Parking;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ParkingInProgressFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void runningParkingShowsTimeLeftLeadsToTheCarAndStopsBySms() throws Exception {
        PrefsSaveUtil prefs = new PrefsSaveUtil(app);
        prefs.setAszfAccepted();
        ParkingMainFragmentTest.placeAt(47.4981, 19.0441);
        // The SMS number depends on the network operator name, as the different carrier cases in
        // ParkingMainFragmentTest show.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Telenor HU");
        MainActivity activity = MainActivityTest.launch();
        long now = System.currentTimeMillis();
        // The parking is saved after launch, so only the tile click below sees it; the 30 s beyond
        // 50 min keep the shown minutes at 50.
        prefs.setCurrentParking(new Parking(47.4981, 19.0441, new Car("ABC123", "H", now), now - 600000,
                now + 50 * 60000 + 30000, false, "0501"));
        activity.findViewById(R.id.itemMenuParking).performClick();
        idleMainLooper();

        assertEquals("A parkolásból visszamaradt idő:  0 óra 50 perc", ((TextView) activity.findViewById(R.id.tvParkingTime)).getText().toString());
        List<String> started = new ArrayList<>();
        // Every started service is drained, since launch starts other services as well as
        // ParkingService.
        for (Intent i; (i = shadowOf(app).getNextStartedService()) != null; ) {
            started.add(i.getComponent().getClassName());
        }
        assertTrue(started.contains(ParkingService.class.getName()));

        // Earlier activity starts are drained so the next lastStarted returns only what the button
        // opens.
        ParkingMainFragmentTest.lastStarted();
        activity.findViewById(R.id.btnGoToMyCar).performClick();
        assertEquals("http://maps.google.com/maps?daddr=47.4981,19.0441", ParkingMainFragmentTest.lastStarted().getDataString());
        idleMainLooper();

        // Stop asks for confirmation first; the positive button sends the SMS and ends the
        // parking.
        activity.findViewById(R.id.btnStopParking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent sms = ParkingMainFragmentTest.lastStarted();
        // The expected number ends in the zone id 0501.
        assertEquals("+36207630501", sms.getData().getSchemeSpecificPart());
        assertEquals("STOP", sms.getStringExtra("sms_body"));
        assertNull(prefs.getCurrentParking());
        // Checks that ParkingService was stopped through stopService, not only that the parking
        // was cleared.
        assertEquals(ParkingService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingMainFragment);
        // The start screen looks up the zone again in the background, so its text is awaited.
        WaitFor.until(() -> ((TextView) activity.findViewById(R.id.tvZoneId)).getText().toString().equals("0501"));
    }
}
