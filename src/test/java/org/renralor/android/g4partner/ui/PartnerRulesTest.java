/*
 * Robolectric tests of the rules behind the partner lists: the search radius and distance order,
 * which categories a category list gathers, rebinding of cards and free-text search. They reuse
 * the static helpers of PartnerJobsTest, so each test starts from the same synced home screen.
 * Server tables and preferences are changed before home(), because the sync inside it copies them
 * into the database the lists read. An empty result shows as the single card NOT_FOUND.
 */
package org.renralor.android.g4partner.ui;

import android.app.Application;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.back;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.bind;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.click;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.home;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.names;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.searchTab;
import static org.renralor.android.g4partner.ui.PartnerJobsTest.tapRow;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The rules the partner lists rest on: the radius and distance order of the nearest list, the
 * categories a category list adds, and the free-text search.
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerRulesTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * An empty result is not an empty list: it binds as one card with this text.
     */
    private static final List<String> NOT_FOUND = Collections.singletonList("Nincs találat");

    @After
    public void resetLocale() {
        Locale.setDefault(Locale.US);
    }

    @Test
    public void nearestListKeepsToTheRadiusNearestFirstAndWidensUntilItFindsOne() {
        // The radius is stored as a string and written with commit, which is synchronous, so the
        // value is in place before home() and the first list read it.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("partnerSearchRadius", "5").commit();
        MainActivity activity = home();
        click(activity, R.id.itemMenuStores);
        List<String> near = names(activity);
        // With a 5 km radius the stores list drops from 22 to 13 partners, nearest first: it ends
        // with Látó Optika and leaves out the Üllői út station.
        assertEquals(13, near.size());
        assertEquals(Arrays.asList("Duna Bank – Belvárosi fiók", "Tisza Bank – Lipótvárosi fiók", "Régi Posta Kávéház"), near.subList(0, 3));
        assertEquals("Látó Optika", near.get(12));
        assertFalse(near.contains("Üllői úti Töltőállomás"));
        back(activity);

        // East of Debrecen nothing lies within 5 km: the box grows until the one station there.
        Location east = new Location("");
        east.setLatitude(47.53);
        east.setLongitude(22.2);
        // The location is saved after the first list was shown, so the list reads the current
        // location again each time it opens.
        new PrefsSaveUtil(app).saveCurrentLocation(east);
        click(activity, R.id.itemMenuStores);
        assertEquals(Collections.singletonList("Debreceni Töltőállomás"), names(activity));
    }

    @Test
    public void categoryListsAddTobaccoShopsAndTheAtmsOfBanksOnly() {
        JsonArray poi = server.getServer().table("poi");
        // Each copy of the first server row gets its own id, Partner_azonosito and poikat, and a
        // cim of "Kat n" that names it in the expected lists. Traced: category 100 shows only the
        // 500 copy and 199 only the 599 copy, while 99 and 200 show nothing.
        for (int kat : new int[]{499, 500, 599, 600}) {
            JsonObject row = poi.get(0).getAsJsonObject().deepCopy();
            row.addProperty("id", 1000 + kat);
            row.addProperty("Partner_azonosito", 2000 + kat);
            row.addProperty("poikat", kat);
            row.addProperty("cim", "Kat " + kat);
            poi.add(row);
        }
        MainActivity activity = home();
        assertEquals(NOT_FOUND, category(activity, 99));
        assertEquals(Collections.singletonList("Kat 500"), category(activity, 100));
        assertEquals(Collections.singletonList("Kat 599"), category(activity, 199));
        assertEquals(NOT_FOUND, category(activity, 200));
        assertEquals(Collections.singletonList("Kőbányai Trafik"), category(activity, 601));

        // The all-banks list counts 9: the 7 bank entries plus the copies with poikat 500 and 599.
        activity.replaceFragment(SearchPartnerFragment.getInstanceAllBank());
        idleMainLooper();
        List<String> banks = names(activity);
        assertEquals(9, banks.size());
        assertTrue(banks.containsAll(Arrays.asList("Kat 500", "Kat 599")));
    }

    private static List<String> category(MainActivity activity, int id) {
        // Only the id is set on the PoiKat. The fragment replaces the container directly, without
        // the menu, and the looper is idled before the names are read.
        PoiKat poiKat = new PoiKat();
        poiKat.setId(id);
        activity.replaceFragment(SearchPartnerFragment.getInstance(poiKat));
        idleMainLooper();
        return names(activity);
    }

    @Test
    public void aCardBoundAgainShowsNoImageOrDescriptionOfTheEarlierPartner() throws Exception {
        // Removing the leiras field of one server row before the sync leaves a partner without a
        // description in the list.
        server.getServer().table("poi").get(12).getAsJsonObject().remove("leiras");
        MainActivity activity = home();
        click(activity, R.id.itemMenuStores);
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scrollableview);
        RecyclerView.ViewHolder card = bind(list, 2);
        ImageView image = (ImageView) card.itemView.findViewById(R.id.image);
        TextView description = (TextView) card.itemView.findViewById(R.id.tvDescription);
        // The card's image loads asynchronously, so the test waits for a drawable before rebinding
        // the same holder.
        WaitFor.until(() -> image.getDrawable() != null);
        assertEquals("Klasszikus kávéház friss süteményekkel.", description.getText().toString());

        // Rebinding the holder to position 0 must clear the earlier partner's description and
        // image, not leave them visible.
        list.getAdapter().bindViewHolder(card, 0);
        assertEquals("Duna Bank – Belvárosi fiók", ((TextView) card.itemView.findViewById(R.id.tvName)).getText().toString());
        assertEquals("", description.getText().toString());
        assertNull(image.getDrawable());
    }

    @Test
    public void freeTextSearchMatchesAnyFieldOfShownPartnersAndAnEmptyResultSaysSo() {
        MainActivity activity = home();
        // The lower-case town name and a phone fragment each find one partner, so the search
        // covers more fields than the name and ignores case.
        searchTab(activity, 2, "gödöllő");
        assertEquals(Collections.singletonList("Királydombi Szálló"), names(activity));
        back(activity);
        searchTab(activity, 2, "555 0019");
        assertEquals(Collections.singletonList("Tisza Bank ATM – Szentendre"), names(activity));
        back(activity);

        // Only a partner no longer shown has this text.
        searchTab(activity, 2, "Megszűnt");
        assertEquals(NOT_FOUND, names(activity));
        // Tapping the not-found card must not open a detail: the container still holds the
        // SearchPartnerFragment.
        tapRow(activity, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchPartnerFragment);
    }
}
