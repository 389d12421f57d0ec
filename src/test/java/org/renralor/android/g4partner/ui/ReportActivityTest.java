/*
 * Robolectric tests that drive the report screen through its views against a stub server: a place
 * proposal started from the drawer, and road-event reports with and without a registered user.
 * Each test taps views, then uses Road.waitFor to wait for the asynchronous results, such as
 * markers, looked-up addresses, dialogs and server rows. ReportActivity is built from the intent
 * that Road.started gives for it, so it gets the extras the earlier screen put there. Each outcome
 * is checked against the row the stub server added to a named table, as a space-joined string of
 * JSON fields in which strings print quoted and numbers bare.
 */
package org.renralor.android.g4partner.ui;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.CompletionInfo;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.androidmapsextensions.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.traffipax.ExtendedMapFragment;
import org.renralor.android.g4partner.traffipax.Road;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.renralor.android.g4partner.traffipax.TraffipaxService;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Finds the map fragment in the report container, takes its map and waits for at least one
     * marker, so callers can read getMarkers().get(0) at once.
     */
    private static GoogleMap map(ReportActivity activity) throws InterruptedException {
        GoogleMap map = Road.map((ExtendedMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.reportContainer));
        Road.waitFor(() -> !map.getMarkers().isEmpty());
        return map;
    }

    /**
     * J12: from the drawer, the proposal starts at the current location; a tap, a drag and a typed
     * address move it, the address following; then title, description and category are sent.
     */
    @Test
    public void proposePoiFromDrawer() throws Exception {
        // Marks the terms accepted before the main activity is launched.
        new PrefsSaveUtil(app).setAszfAccepted();
        MainActivity main = MainActivityTest.launch();
        ((NavigationView) main.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.send_poi, 0);
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, Road.started(ReportActivity.class)).setup().windowFocusChanged(true).get();
        GoogleMap map = map(activity);
        AutoCompleteTextView address = (AutoCompleteTextView) activity.findViewById(R.id.actvAddress);
        // The first address is the looked-up address of the starting location, so the proposal
        // begins there.
        Road.waitFor(() -> address.getText().toString().equals("Budapest, Vörösmarty tér 1."));

        // Each marker move, by tap or by drag, starts a new address lookup, and the test waits for
        // the field to follow it.
        map.performMapClick(new LatLng(47.5081, 19.0661));
        Road.waitFor(() -> address.getText().toString().equals("Budapest, Andrássy út 60."));
        Marker marker = map.getMarkers().get(0);
        map.performMarkerDrag(marker, new LatLng(47.4931, 19.0531));
        Road.waitFor(() -> address.getText().toString().equals("Budapest, Belgrád rakpart 10."));

        address.requestFocus();
        address.setText("hungária");
        // Typing part of a name loads suggestions from the stub; waiting for exactly one means the
        // commit at position 0 picks that address.
        Road.waitFor(() -> address.getAdapter().getCount() == 1);
        address.showDropDown();
        address.onCommitCompletion(new CompletionInfo(0, 0, null));
        assertEquals("Budapest, Hungária körút 40.", address.getText().toString());
        // Choosing the address moves the marker to its coordinates, and these are the coordinates
        // sent later.
        Road.waitFor(() -> map.getMarkers().get(0).getPosition().equals(new LatLng(47.503, 19.098)));

        // The first send tap comes before the title and description are filled in; idling lets its
        // result settle before the fields are set.
        activity.findViewById(R.id.btnSendReport).performClick();
        idleMainLooper();
        ((EditText) activity.findViewById(R.id.etPoiTitle)).setText("Sarki pékség");
        ((EditText) activity.findViewById(R.id.etPoiDescription)).setText("Friss kenyér reggel hattól");
        // The category picker lists categories from the local database, so they must have arrived
        // before it is opened.
        Road.waitFor(() -> !new DatabaseActions(app).getAll(PoiKat.class).isEmpty());
        activity.findViewById(R.id.btnSelectPoiKat).performClick();
        ListView categories = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // Scans the picker for the expected name; if the name is absent, getItem runs past the end
        // and the test fails there.
        int cafe = 0;
        while (!categories.getAdapter().getItem(cafe).toString().equals("Kávézó")) cafe++;
        shadowOf(categories).performItemClick(cafe);
        idleMainLooper();
        activity.findViewById(R.id.btnSendReport).performClick();

        Road.waitFor(activity::isFinishing);
        JsonObject poi = server.getServer().table("poiProposals").get(0).getAsJsonObject();
        // Lat and lon come from the chosen address, title and description print quoted, and the
        // category chosen by name is stored as number 2.
        assertEquals("47.503 19.098 \"Sarki pékség\" \"Friss kenyér reggel hattól\" 2",
                poi.get("lat") + " " + poi.get("lon") + " " + poi.get("cim") + " " + poi.get("leiras") + " " + poi.get("poikat"));
    }

    /**
     * J15: a category of the road-info grid with a note opens the report at the map's fix; an
     * unregistered user is asked to log in or register first; a registered user's report becomes an
     * event that the warning service fetches at once.
     */
    @Test
    public void reportEventFromRoadInfoGrid() throws Exception {
        // The user starts unregistered, to check that sending is refused until login.
        Road.user(false);
        TraffipaxService service = Road.bindableService();
        TraffiActivity map = Robolectric.buildActivity(TraffiActivity.class).setup().get();
        Road.fix(47.5451, 19.0701, 10);
        idleMainLooper();
        ((EditText) map.findViewById(R.id.etAdditionalInfoTraffi)).setText("Két autó a belső sávban");
        RecyclerView grid = (RecyclerView) map.findViewById(R.id.recyclerView);
        // The grid binds only rows in view, so position 6 is scrolled in before its holder is
        // clicked.
        grid.scrollToPosition(6);
        Road.waitFor(() -> grid.findViewHolderForAdapterPosition(6) != null);
        grid.findViewHolderForAdapterPosition(6).itemView.performClick();
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, Road.started(ReportActivity.class)).setup().get();
        map(activity);

        // Row count before sending; a new report is appended at this index.
        int rows = server.getServer().table("traffipax").size();
        activity.findViewById(R.id.btnSendReport).performClick();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        // Accepting the prompt starts the main activity with the login flag and sends nothing, as
        // the next two asserts check.
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(Road.started(MainActivity.class).getBooleanExtra("intent_extra_login", false));
        assertEquals(rows, server.getServer().table("traffipax").size());

        Road.user(true);
        activity.findViewById(R.id.btnSendReport).performClick();
        // The thank-you dialog is a framework AlertDialog, not the support one, hence the
        // different cast below.
        Road.waitFor(() -> "Köszönjük!".equals(shadowOf(ShadowDialog.getLatestDialog()).getTitle()));
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertTrue(activity.isFinishing());
        JsonObject row = server.getServer().table("traffipax").get(rows).getAsJsonObject();
        // Grid position 6 is sent as category 7, and the street is the looked-up address of the
        // fix.
        assertEquals("7 \"Két autó a belső sávban\" \"teszt@example.hu\" \"Budapest, Váci út 150.\"",
                row.get("traffikat") + " " + row.get("additional_info") + " " + row.get("email") + " " + row.get("utca"));
        // The warning service must list the new event's id, which shows that it fetched the
        // report.
        Road.waitFor(() -> service.getTraffipaxes().stream().anyMatch(t -> t.getId() == row.get("id").getAsInt()));
    }

    /**
     * J15 sent at once, while the map is still loading: the report is made at the location it was
     * opened with.
     */
    @Test
    public void reportSentBeforeTheMapLoads() throws Exception {
        Road.user(true);
        Intent intent = new Intent(app, ReportActivity.class).putExtra(ReportActivity.CATEGORY, "8")
                .putExtra(ReportActivity.LOCATION, Road.location(47.5451, 19.0701));
        // Built without setup() and with no wait for markers, so the send happens while the map is
        // still loading.
        ReportActivity activity = Robolectric.buildActivity(ReportActivity.class, intent).create().start().resume().get();
        int rows = server.getServer().table("traffipax").size();
        activity.findViewById(R.id.btnSendReport).performClick();
        Road.waitFor(() -> server.getServer().table("traffipax").size() > rows);
        JsonObject row = server.getServer().table("traffipax").get(rows).getAsJsonObject();
        // The coordinates are those of the intent's location, and the category is the string extra
        // 8.
        assertEquals("8 47.5451 19.0701", row.get("traffikat") + " " + row.get("lat") + " " + row.get("lon"));
    }
}
