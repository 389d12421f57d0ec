/*
 * Runs DetailActivity with Robolectric against the stub server rule's data and checks the two
 * lists it shows, event rows and alert rows, by their row count, order and text. The first test
 * reaches the event list from the road-info map's menu and the alert list from the event list's
 * own menu. It also checks which location a tap hands to the map. The second test marks a
 * catalogue category as hidden on the server and then starts the event list directly with the
 * TRAFFI extra.
 */
package org.renralor.android.g4partner.ui;

import android.content.Intent;
import android.location.Location;
import android.support.v7.widget.RecyclerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.traffipax.Road;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DetailActivityTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * findViewHolderForAdapterPosition only returns holders for rows that are laid out. For any
     * other row it gives null, so the positions read here are the first rows on screen.
     */
    private static String text(RecyclerView list, int position, int id) {
        return Road.text(list.findViewHolderForAdapterPosition(position).itemView, id);
    }

    /**
     * J18: the road-info map's list of active events and the alerts list, nearest first; a tap opens
     * the map at the event.
     */
    @Test
    public void eventListsNearestFirstOpenTheMap() throws Exception {
        Road.user(false);
        Road.bindableService();
        TraffiActivity map = Robolectric.buildActivity(TraffiActivity.class).setup().get();
        // The fix comes after the map is set up and before any list is opened, so the
        // nearest-first order asserted below is measured from this position.
        Road.fix(47.5451, 19.0701, 0);

        shadowOf(map).clickMenuItem(R.id.menuTraffiList);
        // The menu click only records a start intent; the activity is built from that recorded
        // intent so it gets the same extras the map passed.
        DetailActivity traffis = Robolectric.buildActivity(DetailActivity.class, Road.started(DetailActivity.class)).setup().get();
        RecyclerView list = (RecyclerView) traffis.findViewById(R.id.rvDetailList);
        assertEquals(14, list.getAdapter().getItemCount());
        assertEquals("Budapest, Váci út 150.", text(list, 0, R.id.tvAddress));
        assertEquals("Rendőrségi ellenőrzés", text(list, 0, R.id.tvTraffiType));
        assertEquals("Budapest, Árpád híd", text(list, 1, R.id.tvAddress));
        // Tapping the second row starts TraffiActivity with a Location extra holding that event's
        // coordinates, compared with a 1e-9 tolerance.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Location at = Road.started(TraffiActivity.class).getParcelableExtra("location");
        assertEquals(47.535, at.getLatitude(), 1e-9);
        assertEquals(19.055, at.getLongitude(), 1e-9);

        // The alert list is the same DetailActivity class, started from the event list's menu with
        // a different intent.
        shadowOf(traffis).clickMenuItem(R.id.menuAlertList);
        Intent alertsIntent = Road.started(DetailActivity.class);
        RecyclerView alerts = (RecyclerView) Robolectric.buildActivity(DetailActivity.class, alertsIntent).setup().get().findViewById(R.id.rvDetailList);
        assertEquals(2, alerts.getAdapter().getItemCount());
        assertEquals("M3 autópálya, Mogyoród", text(alerts, 0, R.id.tvAddress));
        assertEquals("M0 autóút, Budapest-Csepel", text(alerts, 1, R.id.tvAddress));
    }

    /**
     * J18 while a category is hidden in the catalogue and an event of it is still on: the event is
     * listed with its address and no category name.
     */
    @Test
    public void eventOfHiddenCategoryIsListed() throws Exception {
        // Setting mutat to 0 on catalogue row 9 must happen before the activity loads its data, or
        // the category would still be shown.
        server.getServer().table("traffikat").get(9).getAsJsonObject().addProperty("mutat", 0);
        Road.user(false);
        // Started directly with the TRAFFI extra, with no map in between, unlike the first test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra(DetailActivity.TRAFFI, true);
        RecyclerView list = (RecyclerView) Robolectric.buildActivity(DetailActivity.class, intent).setup().get().findViewById(R.id.rvDetailList);
        assertEquals("Budapest, Lánchíd", text(list, 0, R.id.tvAddress));
        assertEquals("", text(list, 0, R.id.tvTraffiType));
    }
}
