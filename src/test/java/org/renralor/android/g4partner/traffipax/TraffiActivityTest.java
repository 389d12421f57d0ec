/*
 * Robolectric tests of the road-info map, TraffiActivity, against the stub server. Each test
 * prepares prefs and the user, then uses Road to create TraffipaxService and hand its binder to
 * the activity's bind. It builds the activity and waits for its map. The test then drives markers,
 * switches, buttons, GPS fixes and dialogs, and checks the map's markers, shapes and camera, the
 * text views, prefs, started activities and server rows. markers filters the map's markers by
 * DataType type. marker finds an event's marker through the service's event list. tap turns an
 * info window button into screen coordinates for a touch. image reads a marker's icon through
 * reflection.
 */
package org.renralor.android.g4partner.traffipax;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.location.Location;
import android.os.AsyncTask;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;

import com.afollestad.materialdialogs.MaterialDialog;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.misc.PoiIconDownloader;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.model.Varos;
import org.renralor.android.g4partner.traffipax.adapter.DataType;
import org.renralor.android.g4partner.ui.DetailActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.ui.ReportActivity;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.renralor.android.g4partner.traffipax.Road.text;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class TraffiActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * J13 from the home grid: the news once; a marker per active event with its info window; the
     * bike routes; speed, followed camera and the warned event's distance on fixes; drive, night and
     * populated modes; POI and ATM overlays opening their partners; back asking whether to go on.
     */
    @Test
    public void roadInfoMapFromHome() throws Exception {
        PrefsSaveUtil prefs = new PrefsSaveUtil(RuntimeEnvironment.getApplication());
        // The terms are accepted, a user is logged in and POIs are shown, all before the home
        // screen launches.
        prefs.setAszfAccepted();
        prefs.setAmpegoEmail("teszt@example.hu");
        prefs.setAmpegoUsername("teszt");
        prefs.setShowPois(true);
        MainActivity main = MainActivityTest.launch();
        // The launch's catalogue sync has written every table (the towns come last), the map's POIs too.
        Road.waitFor(() -> new DatabaseActions(main).getAll(Varos.class).size() == server.getServer().table("varos").size());
        // This must come before the activity is built, so that the activity's bind to
        // TraffipaxService receives this service's binder.
        TraffipaxService service = Road.bindableService();
        main.findViewById(R.id.itemMenuRoadInfo).performClick();
        // The activity is built from the intent the home grid's click started, so it gets the
        // extras that click put in.
        TraffiActivity activity = Robolectric.buildActivity(TraffiActivity.class, Road.started(TraffiActivity.class)).setup().get();
        GoogleMap map = Road.map(activity.mapFragment);

        // The news dialog is recognised by its title and dismissed before the markers are checked.
        Road.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.alertTitle).equals("Biztonságos utazást!"));
        ShadowDialog.getLatestDialog().dismiss();

        // The map shows 14 TRAFFI markers, one for each event in the service's list.
        Road.waitFor(() -> service.getTraffipaxes() != null && markers(map, DataType.Type.TRAFFI).size() == 14);
        map.performMarkerClick(marker(map, service, 1));
        assertEquals("M1 autópálya, Budaörs", text(map.getInfoWindowView(), R.id.tvCustomInfoWindowTitle));
        map.performMarkerClick(marker(map, service, 2));
        assertEquals(View.VISIBLE, map.getInfoWindowView().findViewById(R.id.btnCustomInfoWindowOk).getVisibility());
        // The three shapes are the bike routes, and switching sBicikli off removes all of them.
        assertEquals(3, map.getShapes().size());
        activity.sBicikli.setChecked(false);
        assertEquals(0, map.getShapes().size());

        // Along the M1 towards event 1.
        Road.fix(47.456, 18.944, 25);
        // Speed is shown in km/h: 25 m/s × 3.6 = 90.
        assertEquals("90", activity.tvSpeed.getText().toString());
        Road.fix(47.456, 18.948, 25);
        // The second fix along the road brings up the event warning as a MaterialDialog.
        Road.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog);
        Road.fix(47.456, 18.954, 20);
        // The expected text is built the same way the activity shows it, from the third fix to the
        // point 47.456, 18.956 ahead on the same latitude.
        String distance = DeviceUtil.getDistanceString(Road.location(47.456, 18.954).distanceTo(Road.location(47.456, 18.956)));
        Road.waitFor(() -> activity.tvClosestTraffiDistance.getText().toString().equals(distance));
        // The camera follows the latest fix at a 50° tilt, and drive mode flattens it to 0.
        assertEquals(new LatLng(47.456, 18.954), map.getCameraPosition().target);
        assertEquals(50, map.getCameraPosition().tilt, 0.1);
        activity.fabDrive.performClick();
        assertEquals(0, map.getCameraPosition().tilt, 0.1);
        activity.fabNightMode.performClick();
        assertEquals(View.VISIBLE, activity.nightLayer.getVisibility());
        assertTrue(prefs.isNightMode());
        activity.fabMode.performClick();
        assertEquals(1, prefs.getPopulatedOrNot());
        // J12 from the drawer: the proposal starts at the map's fix.
        activity.findViewById(R.id.btnPoiSend).performClick();
        idleMainLooper();
        // The report screen starts at the map's last fix, so it gets the third fix's longitude.
        assertEquals(18.954, ((Location) Road.started(ReportActivity.class).getParcelableExtra(ReportActivity.LOCATION)).getLongitude(), 1e-9);

        int pois = markers(map, DataType.Type.POI).size();
        activity.sAtms.setChecked(true);
        List<Marker> overlay = markers(map, DataType.Type.POI);
        // Turning ATMs on adds POI-type markers on top of those already drawn.
        assertTrue(overlay.size() > pois);
        for (Marker m : overlay) {
            // Each overlay marker's info window opens DetailActivity with a POI at the marker's
            // coordinates.
            map.performInfoWindowClick(m);
            PoiReszletek poi = Road.started(DetailActivity.class).getParcelableExtra(DetailActivity.POI);
            assertEquals(m.getPosition(), new LatLng(poi.getLat(), poi.getLon()));
        }
        activity.findViewById(R.id.btnPoiSettings).performClick();
        idleMainLooper();
        PoiDialog dialog = (PoiDialog) activity.getSupportFragmentManager().findFragmentByTag("dialog");
        dialog.btnAll.performClick();
        idleMainLooper();
        dialog.btnAll.performClick();
        idleMainLooper();
        dialog.btnSave.performClick();
        // After All is pressed twice and the choice saved, only as many POI markers remain as the
        // ATM switch added.
        assertEquals(overlay.size() - pois, markers(map, DataType.Type.POI).size());

        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertTrue(shadowOf(service).isStoppedBySelf());
        assertTrue(activity.isFinishing());
    }

    /**
     * J16 from the info window, on the map opened from the service's notification: its buttons
     * confirm and remove a reported event; once removals outnumber confirmations it leaves the map.
     */
    @Test
    public void confirmAndRemoveFromInfoWindow() throws Exception {
        Road.user(true);
        TraffipaxService service = Road.bindableService();
        // Built without the intent from the home click, as when the map is opened from elsewhere.
        TraffiActivity activity = Robolectric.buildActivity(TraffiActivity.class).setup().get();
        GoogleMap map = Road.map(activity.mapFragment);
        Road.waitFor(() -> service.getTraffipaxes() != null && markers(map, DataType.Type.TRAFFI).size() == 14);
        // Row index 1 of the stub's traffipax table is the row the test watches while event 2's
        // buttons reach the server.
        JsonObject row = server.getServer().table("traffipax").get(1).getAsJsonObject();

        tap(activity, map, marker(map, service, 2), R.id.btnCustomInfoWindowOk);
        Road.waitFor(() -> row.has("megerosit"));
        tap(activity, map, marker(map, service, 2), R.id.btnCustomInfoWindowCancel);
        Road.waitFor(() -> row.has("torol"));
        // One removal against one confirmation leaves the marker in place.
        assertEquals(14, markers(map, DataType.Type.TRAFFI).size());
        tap(activity, map, marker(map, service, 2), R.id.btnCustomInfoWindowCancel);
        // The second removal outnumbers the single confirmation, so the marker goes and the row's
        // torol count reads 2.
        Road.waitFor(() -> markers(map, DataType.Type.TRAFFI).size() == 13);
        assertEquals(2, row.get("torol").getAsInt());
    }

    /**
     * J13 opened with the ATM overlay saved as shown: its switch is on, as the ATMs drawn; two fixes
     * that come while the map is still loading move the speed, not a map that isn't there yet.
     */
    @Test
    public void savedAtmsAndFixesBeforeTheMap() throws Exception {
        Road.user(true);
        new PrefsSaveUtil(RuntimeEnvironment.getApplication()).setShowAtms(true);
        Road.bindableService();
        // The activity is only created and started, so its map is not set up yet when the fixes
        // arrive.
        ActivityController<TraffiActivity> controller = Robolectric.buildActivity(TraffiActivity.class).create().start();
        Location fix = Road.location(47.5, 19.05);
        fix.setSpeed(10);
        for (int i = 0; i < 2; i++) {
            // sendBroadcastSync delivers each fix to the registered receivers before the call
            // returns.
            LocalBroadcastManager.getInstance(controller.get()).sendBroadcastSync(new Intent(TraffipaxService.LOCATION_UPDATE).putExtra(TraffipaxService.LOCATION, fix));
        }
        TraffiActivity activity = controller.postCreate(null).resume().visible().get();
        // 10 m/s × 3.6 = 36 km/h is shown once the rest of the lifecycle has run.
        assertEquals("36", activity.tvSpeed.getText().toString());
        Road.map(activity.mapFragment);
        assertTrue(activity.sAtms.isChecked());
    }

    /**
     * J13 before J05's icons are in: the POIs show the grey pin, and once the icons are downloaded
     * the next drawing shows their category's icon.
     */
    @Test
    public void categoryIconDownloadedLaterShows() throws Exception {
        Road.user(true);
        new PrefsSaveUtil(RuntimeEnvironment.getApplication()).setShowPois(true);
        Road.bindableService();
        TraffiActivity activity = Robolectric.buildActivity(TraffiActivity.class).setup().get();
        GoogleMap map = Road.map(activity.mapFragment);
        // Before the icons are downloaded, the marker image is an Integer, a drawable's id.
        assertTrue(image(markers(map, DataType.Type.POI).get(0)) instanceof Integer);
        DatabaseActions db = new DatabaseActions(activity);
        // Runs the icon download for the synced categories, and the next line waits until the task
        // has finished.
        AsyncTask<Void, Void, Void> icons = new PoiIconDownloader(activity, db.getAllPoikatForIconDownload(), db.getAll(TraffiKat.class)).execute();
        Road.waitFor(() -> icons.getStatus() == AsyncTask.Status.FINISHED);
        activity.sPois.setChecked(false);
        // Switching POIs off and on draws them again, this time with the downloaded Bitmap.
        activity.sPois.setChecked(true);
        assertTrue(image(markers(map, DataType.Type.POI).get(0)) instanceof Bitmap);
    }

    /** What the stand-in map keeps as a marker's image: a drawable's id or a bitmap. */
    private static Object image(Marker marker) throws Exception {
        // Reads the private icon field of the marker, then the private image field of that
        // BitmapDescriptor.
        Field icon = com.google.android.gms.maps.model.Marker.class.getDeclaredField("icon");
        Field image = BitmapDescriptor.class.getDeclaredField("image");
        icon.setAccessible(true);
        image.setAccessible(true);
        return image.get(icon.get(marker));
    }

    /** A finger's tap on a button of the open info window, which the map wrapper passes on. */
    private static void tap(TraffiActivity activity, GoogleMap map, Marker marker, int button) {
        map.performMarkerClick(marker);
        View window = map.getInfoWindowView();
        View target = window.findViewById(button);
        Point anchor = map.getProjection().toScreenLocation(marker.getPosition());
        // The window sits centred above the anchor, raised by 60 dp. Worked example: anchor at
        // (500, 800), window 200 × 100, target 40 × 20 at left 10 and top 30. Then x = 500 − 100 +
        // 20 + 10 = 430, and y = 800 − 100 − 60 dp in px + 10 + 30.
        float x = anchor.x - window.getWidth() / 2f + target.getWidth() / 2f;
        float y = anchor.y - window.getHeight() - TraffiActivity.getPixelsFromDp(activity, 60) + target.getHeight() / 2f;
        // Adds the offset of the target and each parent below the window, so buttons nested in
        // inner layouts are hit too.
        for (View v = target; v != window; v = (View) v.getParent()) {
            x += v.getLeft();
            y += v.getTop();
        }
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            // Sent to mapWrapperLayout, which passes the touches on to the open info window. A
            // DOWN followed by an UP makes one click.
            activity.mapWrapperLayout.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
    }

    private static List<Marker> markers(GoogleMap map, DataType.Type type) {
        List<Marker> found = new ArrayList<>();
        for (com.google.android.gms.maps.model.Marker m : map.getMarkers()) {
            DataType data = ((Marker) m).getData();
            // Markers without data are skipped.
            if (data != null && data.getType() == type) found.add((Marker) m);
        }
        return found;
    }

    private static Marker marker(GoogleMap map, TraffipaxService service, int id) {
        for (Marker m : markers(map, DataType.Type.TRAFFI)) {
            // The marker's pos indexes the service's event list, so the marker is matched by its
            // event's id. If no marker matches, the test fails.
            if (service.getTraffipaxes().get(((DataType) m.getData()).getPos()).getId() == id) return m;
        }
        throw new AssertionError("no marker of event " + id);
    }
}
