/*
 * Tests the parking start screen, ParkingMainFragment, inside MainActivity with the stub server
 * behind it. Before each test the terms are accepted, a carrier name is set and the last known GPS
 * location is placed at 47.4981, 19.0441, whose zone is 0501. The helpers open the parking tile
 * and wait for that zone, fetch the GoogleMap so taps can be played, and drain started activities
 * so that only the last one is checked. The tests cover starting by SMS in a tapped zone, deleting
 * a car from the list and the input checks, a start refused before the map is ready, and an
 * unknown carrier, where the provider is asked once and used for both texts.
 */
package org.renralor.android.g4partner.parking.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.parking.model.Parking;
import org.renralor.android.g4partner.ui.DetailActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ParkingMainFragmentTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shared by the helpers; a test may launch the activity itself before calling openParking,
     * which then reuses it.
     */
    private MainActivity activity;

    @Before
    public void standAtVorosmartyTer() {
        new PrefsSaveUtil(app).setAszfAccepted();
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Telekom HU");
        placeAt(47.4981, 19.0441);
    }

    /** The device's last known location, as the platform location service gives it. */
    public static void placeAt(double lat, double lng) {
        // Static and public so the parking service and in-progress tests can place the device
        // before launch too.
        Application app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(lat);
        here.setLongitude(lng);
        here.setTime(System.currentTimeMillis());
        // Both the enabled state and the last fix are set on the GPS provider the app reads.
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    /** Opens the parking tile and waits until the zone under the last known place is shown. */
    private void openParking() throws InterruptedException {
        // The activity is launched only if the test has not already done so, which lets a test
        // seed data or wait on launch first.
        if (activity == null) {
            activity = MainActivityTest.launch();
        }
        activity.findViewById(R.id.itemMenuParking).performClick();
        idleMainLooper();
        // 0501 is the zone under the place set before each test; the zone arrives from background
        // work, hence the wait.
        WaitFor.until(() -> text(R.id.tvZoneId).equals("0501"));
    }

    /** The map stand-in of the parking screen, which plays the user's taps. */
    private GoogleMap map() {
        // A one-slot array lets the lambda hand the map out; the callback runs only once the main
        // looper is idled.
        final GoogleMap[] map = new GoogleMap[1];
        ParkingMainFragment fragment = (ParkingMainFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((SupportMapFragment) fragment.getChildFragmentManager().findFragmentById(R.id.map)).getMapAsync(googleMap -> map[0] = googleMap);
        idleMainLooper();
        return map[0];
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The last activity started, after draining the ones started before. */
    static Intent lastStarted() {
        Intent last = null;
        // Returns null when nothing was started since the last drain; calling it once before an
        // action clears older starts.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            last = i;
        }
        return last;
    }

    @Test
    public void startsParkingInTheZoneOfTheTappedPlaceBySms() throws Exception {
        DatabaseActions db = new DatabaseActions(app);
        db.saveParkingCar(new Car("ABC123", "H", 1000));
        // Two cars with times 1000 and 2000; the screen fills in XYZ789, the one with the later
        // time, as the checks below show.
        db.saveParkingCar(new Car("XYZ789", "D", 2000));
        // The home screen's catalogue sync brings the parking lots (category 221) the map shows.
        activity = MainActivityTest.launch();
        // The local database is polled rather than the screen, since the catalogue sync after
        // launch runs in the background.
        WaitFor.until(() -> !db.getPoiByCategory(new PrefsSaveUtil(app).getCurrentLocation(), 221).isEmpty());
        openParking();
        assertEquals("Ár: 525 Ft/óra, Fizető idősáv: H-P 8-20, Szo 8-12", text(R.id.tvZoneInfo));
        assertEquals("XYZ789", text(R.id.etPlate));
        assertEquals("D", text(R.id.etCarNation));
        GoogleMap map = map();
        // The loop keeps the last marker with this title; lot stays null if no marker has it.
        Marker lot = null;
        for (Marker marker : map.getMarkers()) {
            lot = "Szervita téri parkolóház".equals(marker.getTitle()) ? marker : lot;
        }
        // Drains earlier starts so that only the detail screen opened by the info-window tap is
        // read.
        lastStarted();
        // The info-window tap opens DetailActivity with that place as a parcelable extra.
        map.performInfoWindowClick(lot);
        Intent detail = lastStarted();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("Szervita téri parkolóház", ((PoiReszletek) detail.getParcelableExtra(DetailActivity.POI)).getCim());

        // A tap in Szentendre: the city changes, its zones are loaded and the tapped zone is picked.
        map.performMapClick(new LatLng(47.6695, 19.0755));
        // Zone 2001 is shown only after the new city's zones have loaded in the background.
        WaitFor.until(() -> text(R.id.tvZoneId).equals("2001"));

        // The car icon opens a list dialog; choosing item 0 puts ABC123 in the plate field, as
        // checked below.
        activity.findViewById(R.id.ivParkinCars).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        idleMainLooper();
        assertEquals("ABC123", text(R.id.etPlate));
        // 60 minutes give an end time exactly 3600000 ms after the start, as checked below.
        type(R.id.etParkingMins, "60");
        lastStarted();
        // Start asks for confirmation before the SMS intent is started.
        activity.findViewById(R.id.btnStartParking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        Intent sms = lastStarted();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms", sms.getData().getScheme());
        // The number ends in 2001, the zone of the tapped place, not the 0501 of the device's
        // place.
        assertEquals("+36307632001", sms.getData().getSchemeSpecificPart());
        // The body is plate, nation and minutes, separated by spaces.
        assertEquals("ABC123 H 60", sms.getStringExtra("sms_body"));
        assertEquals("ABC123", db.getLastCar().getPlate());
        // Starting with ABC123 makes it the last car without adding a third entry.
        assertEquals(2, db.getCars().size());
        Parking parking = new PrefsSaveUtil(app).getCurrentParking();
        assertEquals("2001", parking.getZoneId());
        // The parking stores the tapped latitude, not the device's.
        assertEquals(47.6695, parking.getLat(), 1e-9);
        assertEquals(60 * 60000, parking.getEndTime() - parking.getStartTime());
        assertFalse(parking.isUntilStop());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof ParkingInProgressFragment);
    }

    @Test
    public void carListDeletesOnLongPressAndStartChecksZoneMinutesAndPlate() throws Exception {
        DatabaseActions db = new DatabaseActions(app);
        db.saveParkingCar(new Car("ABC123", "H", 1000));
        db.saveParkingCar(new Car("XYZ789", "D", 2000));
        openParking();
        activity.findViewById(R.id.ivParkinCars).performClick();
        ListView list = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // A long press on position 1 asks to delete that car; once this is confirmed, one car is
        // left and the car icon is hidden.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 1);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals("ABC123", db.getLastCar().getPlate());
        assertEquals(View.GONE, activity.findViewById(R.id.ivParkinCars).getVisibility());

        type(R.id.etCarNation, "h");
        // The plate has five characters while the other fields are valid, so only the plate rule
        // can refuse.
        type(R.id.etPlate, "abc12");
        type(R.id.etParkingMins, "60");
        assertRefused("A rendszámnak legalább 6 karakter hosszúságúnak kell lennie");
        type(R.id.etPlate, "abc123");
        // 14 is one below the 15-minute minimum, and an empty field gets the same toast.
        type(R.id.etParkingMins, "14");
        assertRefused("A minimális parkolási idő 15 perc");
        type(R.id.etParkingMins, "");
        assertRefused("A minimális parkolási idő 15 perc");

        // A place outside every zone has no zone until one is typed.
        map().performMapClick(new LatLng(47.47, 19.12));
        ((CheckBox) activity.findViewById(R.id.cbUntilStop)).setChecked(true);
        // Ticking until-stop disables the minutes field, so the minutes no longer hold the start
        // back and the missing zone becomes the reason for refusal.
        assertFalse(activity.findViewById(R.id.etParkingMins).isEnabled());
        assertRefused("Ezen a helyen nem található parkolózóna.");
        // A typed zone is used when the tapped place lies in none.
        type(R.id.etCustomZone, "0902");
        lastStarted();
        activity.findViewById(R.id.btnStartParking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        Intent sms = lastStarted();
        assertEquals("+36307630902", sms.getData().getSchemeSpecificPart());
        // An until-stop start sends plate and nation without minutes and stores the parking with
        // end time 0.
        assertEquals("ABC123 H", sms.getStringExtra("sms_body"));
        Parking parking = new PrefsSaveUtil(app).getCurrentParking();
        assertTrue(parking.isUntilStop());
        assertEquals(0, parking.getEndTime());
        assertEquals("0902", parking.getZoneId());
    }

    @Test
    public void startBeforeTheMapIsReadyIsRefusedForWantOfAPlace() throws Exception {
        activity = MainActivityTest.launch();
        activity.findViewById(R.id.itemMenuParking).performClick();
        // Attaches the fragment without running the queued main-looper tasks, so the map callback
        // has not yet arrived.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Only the task the tap queued first (ButterKnife's click re-enabling) runs: the map is not ready.
        shadowOf(Looper.getMainLooper()).runOneTask();
        type(R.id.etPlate, "ABC123");
        type(R.id.etParkingMins, "60");
        type(R.id.etCustomZone, "0501");
        Dialog before = ShadowDialog.getLatestDialog();
        // There is no idling before the checks: the refusal toast comes from the click itself, and
        // no confirmation dialog is shown.
        activity.findViewById(R.id.btnStartParking).performClick();
        assertEquals("Ezen a helyen nem található parkolózóna.", ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
        // Runs the remaining queued tasks before the test ends.
        idleMainLooper();
    }

    @Test
    public void unknownCarrierAsksTheProviderOnceAndBothSmsGoToIt() throws Exception {
        // Replaces the carrier name set in the method that runs before each test.
        shadowOf((TelephonyManager) app.getSystemService(TelephonyManager.class)).setNetworkOperatorName("Yettel HU");
        openParking();
        type(R.id.etPlate, "ABC123");
        type(R.id.etParkingMins, "60");
        lastStarted();
        // After the confirmation, the unknown carrier makes the screen ask which provider to use.
        activity.findViewById(R.id.btnStartParking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        // Item 0 of the provider list is chosen, and the start SMS goes to its number.
        idleMainLooper();
        assertEquals("+36207630501", lastStarted().getData().getSchemeSpecificPart());

        // The stop text goes to the same number without the provider list appearing again, so the
        // earlier choice is kept.
        activity.findViewById(R.id.btnStopParking).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent stop = lastStarted();
        assertEquals("+36207630501", stop.getData().getSchemeSpecificPart());
        assertEquals("STOP", stop.getStringExtra("sms_body"));
    }

    /**
     * A refusal shows the given toast and opens no new dialog; comparing with the dialog seen
     * before catches a confirmation opening.
     */
    private void assertRefused(String toast) {
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(R.id.btnStartParking).performClick();
        idleMainLooper();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
        assertSame(before, ShadowDialog.getLatestDialog());
    }
}
