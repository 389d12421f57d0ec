/*
 * Robolectric tests that drive the partner screens of MainActivity against the server run by
 * StubServerRule, one job per test: lists and search, the search tabs, the ATM filter, the map,
 * the detail rows and the rating vote. Each test starts from home(), which fixes the locale,
 * accepts the terms and syncs the catalogue into the database before the activity launches. The
 * static helpers click, read or bind through fresh view holders and idle the main looper after
 * every action, so each assertion sees settled UI. PartnerRulesTest imports several of them.
 * Because home() changes the JVM default locale, resetLocale restores it after every test.
 */
package org.renralor.android.g4partner.ui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.JsonObject;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.database.DatabaseConnectionUtil;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.traffipax.ExtendedMapFragment;
import org.renralor.android.g4partner.traffipax.TraffipaxService;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The partner jobs from the home screen, on the catalogue the sync brought from the stub server:
 * lists (J06), search tabs and the tobacco item (J07), ATMs (J08), the map (J09), the detail (J10)
 * and rating (J11).
 */
@RunWith(RobolectricTestRunner.class)
public class PartnerJobsTest {

    /**
     * JUnit makes a new test instance, and so a new rule, for each test. Tests that edit a server
     * table must do it before home(), because the sync inside home() is what copies the tables
     * into the local database.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    /**
     * All helpers and assertions share this one Robolectric application, which holds the
     * preferences, database, clipboard and the started-activity queue.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void resetLocale() {
        // Locale.setDefault is JVM-wide, so without this reset the Hungarian or English locale set
        // by a test would carry into the next one.
        Locale.setDefault(Locale.US);
    }

    /** The home screen of a Hungarian user who accepted the terms, after the catalogue sync. */
    static MainActivity home() {
        // The order matters: the locale and the accepted-terms flag must be in place before
        // launch, and updateAll fills the database from the server so that the lists opened later
        // have data.
        Locale.setDefault(new Locale("hu", "HU"));
        Application app = RuntimeEnvironment.getApplication();
        new PrefsSaveUtil(app).setAszfAccepted();
        new DatabaseActions(app).updateAll();
        MainActivity activity = MainActivityTest.launch();
        // Flushes work the launch posted to the main looper, so the returned activity already
        // shows its home fragment.
        idleMainLooper();
        return activity;
    }

    /**
     * Clicks the view with this id in the activity and idles the main looper, so the screen the
     * click opens is in place before the next step.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        idleMainLooper();
    }

    /** The names on the cards of the shown partner list (or the rows of a detail), each bound as the list binds it. */
    static List<String> names(Activity activity) {
        // Each position gets its own freshly bound holder, so positions that are not laid out on
        // screen are counted too. For example, the stores list yields 22 names although only a few
        // cards would be attached.
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.scrollableview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            RecyclerView.ViewHolder holder = bind(list, i);
            TextView name = (TextView) holder.itemView.findViewById(R.id.tvName);
            // Partner cards carry tvName; rows without it fall back to R.id.text, and then to the
            // itemView itself, which must then be a TextView or the cast fails.
            if (name == null) {
                name = (TextView) holder.itemView.findViewById(R.id.text);
            }
            names.add((name != null ? name : (TextView) holder.itemView).getText().toString());
        }
        return names;
    }

    /**
     * Creates and binds a holder outside the RecyclerView's recycling, so the returned view shows
     * exactly what the adapter binds for this position and any click listeners set in binding are
     * attached.
     */
    static RecyclerView.ViewHolder bind(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder;
    }

    static void tapRow(Activity activity, int position) {
        // Clicking the itemView of a freshly bound holder relies on the adapter setting the row's
        // click handling during binding.
        bind((RecyclerView) activity.findViewById(R.id.scrollableview), position).itemView.performClick();
        idleMainLooper();
    }

    static AlertDialog latestDialog() {
        // Idling first lets a dialog whose show call was posted appear before Robolectric is asked
        // for the latest dialog.
        idleMainLooper();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static void chooseItem(AlertDialog dialog, String item) {
        ListView listView = dialog.getListView();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < listView.getCount(); i++) {
            items.add(listView.getItemAtPosition(i).toString());
        }
        // Asserting membership first gives a failure message that lists every offered label;
        // indexOf then picks the first match if labels repeat, and that index serves as both
        // position and id of the simulated click.
        assertTrue(item + " in " + items, items.contains(item));
        listView.performItemClick(null, items.indexOf(item), items.indexOf(item));
        idleMainLooper();
    }

    @Test
    public void storesNewStoresAndOffersWithSearchAndCardFilter() {
        MainActivity activity = home();
        click(activity, R.id.itemMenuStores);
        List<String> stores = names(activity);
        // The full catalogue list shows 22 partners, and its first three fix the order the list
        // uses.
        assertEquals(22, stores.size());
        assertEquals(Arrays.asList("Duna Bank – Belvárosi fiók", "Tisza Bank – Lipótvárosi fiók", "Régi Posta Kávéház"), stores.subList(0, 3));

        EditText search = (EditText) activity.findViewById(R.id.etSearchPartners);
        // The upper-case query still finds the two pharmacies, so the search ignores case.
        search.setText("PATIKA");
        click(activity, R.id.btnSearch);
        assertEquals(Arrays.asList("Rózsa Patika", "Budaörsi Patika"), names(activity));
        // Clearing the search and searching again restores the full list, so the card filter below
        // starts from all partners rather than the pharmacy result.
        search.setText("");
        click(activity, R.id.btnSearch);

        // Card-type filter: without EDC only the partners that take no card are left.
        shadowOf(activity).clickMenuItem(R.id.menuCards);
        chooseItem(latestDialog(), "EDC");
        assertEquals(Arrays.asList("Duna Bank – Belvárosi fiók", "Tisza Bank – Lipótvárosi fiók", "Szervita téri parkolóház",
                "Duna Bank – Újbudai fiók", "Budaörsi P+R parkoló"), names(activity));
        // The list has already changed while the choice dialog stays open, so the dialog is closed
        // by hand before leaving.
        latestDialog().dismiss();

        // back presses back twice: the first press drops the filter and the second returns home,
        // after which the new-stores and offers menu items can be clicked.
        back(activity);
        click(activity, R.id.itemMenuNewStores);
        assertEquals(Arrays.asList("Duna-parti Bisztró", "Hajvarázs Szalon", "Nemzeti Dohánybolt – Móricz Zsigmond körtér",
                "Üllői úti Töltőállomás", "Budaörsi Patika", "Érdi Cukrászda"), names(activity));
        back(activity);
        click(activity, R.id.itemMenuOffers);
        assertEquals(Arrays.asList("Duna-parti Bisztró", "Rózsa Patika", "Váci Gumiszerviz"), names(activity));
    }

    @Test
    public void aPartnerStoredWithoutImagesIsListed() {
        MainActivity activity = home();
        // The row is changed after the sync but before the offers list opens, so the list reads
        // the image-less row from the database and must still include it among the three offers.
        RuntimeExceptionDao<PoiReszletek, Integer> dao = new DatabaseConnectionUtil(app).getDao(PoiReszletek.class);
        PoiReszletek patika = dao.queryForId(6);
        patika.setService_image_1(null);
        dao.update(patika);
        click(activity, R.id.itemMenuOffers);
        assertEquals(Arrays.asList("Duna-parti Bisztró", "Rózsa Patika", "Váci Gumiszerviz"), names(activity));
    }

    @Test
    public void nearbyPartnersBeforeTheFirstSyncAreNone() throws Exception {
        // No home() call and so no sync: the nearest-partner query runs on an empty database and
        // must return an empty list.
        FutureTask<List<PoiReszletek>> nearest = new FutureTask<>(() ->
                new DatabaseActions(app).getRawPoi(new PrefsSaveUtil(app).getCurrentLocation(), DatabaseActions.POI_TYPE_NEAREST));
        Thread thread = new Thread(nearest);
        // As a daemon thread, a query that never returns cannot keep the JVM alive, and the
        // 60-second get turns such a hang into a test failure.
        thread.setDaemon(true);
        thread.start();
        assertTrue(nearest.get(60, TimeUnit.SECONDS).isEmpty());
    }

    /** On the home screen: picks the search tab, presses its button and picks the choice. */
    static void searchTab(MainActivity activity, int tab, String choice) {
        // The home fragment in the container holds the tab pages as child fragments; after a tab
        // is selected, the last child with a view and a true user-visible hint is taken as the
        // shown page.
        Fragment home = activity.getSupportFragmentManager().findFragmentById(R.id.container);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(tab).select();
        idleMainLooper();
        Fragment page = null;
        for (Fragment f : home.getChildFragmentManager().getFragments()) {
            if (f != null && f.getView() != null && f.getUserVisibleHint()) {
                page = f;
            }
        }
        // Tab 2 is the free-text tab: typing and pressing its button runs the search. The other
        // tabs open a choice dialog, and chooseItem picks the given label from it.
        if (tab == 2) {
            ((EditText) page.getView().findViewById(R.id.etTextSearch)).setText(choice);
            page.getView().findViewById(R.id.btnTextSearch).performClick();
            idleMainLooper();
        } else {
            page.getView().findViewById(R.id.btnSearchChoice).performClick();
            chooseItem(latestDialog(), choice);
        }
    }

    /** Back to home: the first press drops the list's filter, the second leaves it. */
    static void back(MainActivity activity) {
        activity.onBackPressed();
        activity.onBackPressed();
        idleMainLooper();
    }

    @Test
    public void searchTabsAndTobaccoItemOpenTheirLists() {
        MainActivity activity = home();
        List<String> tobacco = Arrays.asList("Nemzeti Dohánybolt – Nyugati tér", "Nemzeti Dohánybolt – Móricz Zsigmond körtér", "Kőbányai Trafik");
        searchTab(activity, 0, "Nemzeti Dohánybolt");
        // Choosing from tab 0 replaces home with a SearchPartnerFragment, and the tobacco menu
        // item below must give the same three shops.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof SearchPartnerFragment);
        assertEquals(tobacco, names(activity));
        back(activity);
        shadowOf(activity).clickMenuItem(R.id.menuDohanybolt);
        idleMainLooper();
        assertEquals(tobacco, names(activity));
        back(activity);

        searchTab(activity, 1, "Budaörs");
        assertEquals(Arrays.asList("Budaörsi P+R parkoló", "Budaörsi Patika"), names(activity));
        back(activity);
        searchTab(activity, 2, "autó");
        assertEquals(Arrays.asList("Üllői úti Töltőállomás", "Csepeli Autójavító", "Debreceni Töltőállomás"), names(activity));
        back(activity);
        searchTab(activity, 3, "Tisza Bank");
        assertEquals(Arrays.asList("Tisza Bank – Lipótvárosi fiók", "Tisza Bank ATM – Blaha Lujza tér", "Tisza Bank ATM – Szentendre"), names(activity));
        back(activity);
        // The all-banks choice gives 7 entries, the same count as the unfiltered ATM list in the
        // next test.
        searchTab(activity, 3, "Összes bank és ATM");
        assertEquals(7, names(activity).size());
    }

    @Test
    public void atmListFollowsTheBanksChosenInTheDialog() {
        MainActivity activity = home();
        click(activity, R.id.itemMenuBankAtm);
        // Unfiltered, the list mixes the branches and ATMs of both banks, seven in all.
        assertEquals(Arrays.asList("Duna Bank – Belvárosi fiók", "Tisza Bank – Lipótvárosi fiók", "Duna Bank ATM – Deák tér",
                "Tisza Bank ATM – Blaha Lujza tér", "Duna Bank – Újbudai fiók", "Duna Bank ATM – Budaörs", "Tisza Bank ATM – Szentendre"), names(activity));

        shadowOf(activity).clickMenuItem(R.id.menuFilter);
        idleMainLooper();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("atmDialog");
        RecyclerView banks = (RecyclerView) dialog.getView().findViewById(R.id.recyclerView);
        // Position 1 of the dialog's bank list is Tisza Bank, which the assertion checks before
        // the click deselects it; OK then applies the choice.
        RecyclerView.ViewHolder tisza = bind(banks, 1);
        assertEquals("Tisza Bank", ((TextView) tisza.itemView).getText().toString());
        tisza.itemView.performClick();
        dialog.getView().findViewById(R.id.btnOk).performClick();
        idleMainLooper();

        List<String> duna = Arrays.asList("Duna Bank – Belvárosi fiók", "Duna Bank ATM – Deák tér", "Duna Bank – Újbudai fiók",
                "Duna Bank ATM – Budaörs");
        assertEquals(duna, names(activity));
        // Only the remaining bank's id, 120, is stored as the ids to show. Reopening the ATM list
        // after going home therefore still shows only the Duna entries.
        assertEquals(Arrays.asList(120), new PrefsSaveUtil(app).getAtmIdsToShow());
        back(activity);
        click(activity, R.id.itemMenuBankAtm);
        assertEquals(duna, names(activity));
    }

    @Test
    public void listFabShowsThePartnersOnTheMapAndAnInfoWindowOpensTheDetail() {
        MainActivity activity = home();
        click(activity, R.id.itemMenuOffers);
        click(activity, R.id.fab);
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building ShowPoisActivity from the intent the fab started gives the map the same
        // partners the offers list held.
        ShowPoisActivity map = Robolectric.buildActivity(ShowPoisActivity.class, intent).setup().get();
        // A one-element array lets the anonymous callback hand the map back to the test; the idle
        // below is what delivers the callback.
        final GoogleMap[] googleMap = new GoogleMap[1];
        ((ExtendedMapFragment) map.getSupportFragmentManager().findFragmentById(R.id.mapFragment)).getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap ready) {
                googleMap[0] = ready;
            }
        });
        idleMainLooper();
        List<String> titles = new ArrayList<>();
        for (Marker marker : googleMap[0].getMarkers()) {
            titles.add(marker.getTitle());
        }
        // Marker titles equal the list names in the same order, so the map places one marker per
        // listed partner.
        assertEquals(names(activity), titles);

        // Marker 2 is the third offer, Váci Gumiszerviz; its info-window click must start
        // DetailActivity, whose first row shows that name.
        Marker marker = googleMap[0].getMarkers().get(2);
        googleMap[0].performMarkerClick(marker);
        assertTrue(marker.isInfoWindowShown());
        googleMap[0].performInfoWindowClick(marker);
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        DetailActivity detailActivity = Robolectric.buildActivity(DetailActivity.class, detail).setup().get();
        idleMainLooper();
        assertEquals("Váci Gumiszerviz", names(detailActivity).get(0));
    }

    @Test
    public void mapStartedWithoutItsListFinishes() {
        // Built with no intent, the map activity has no partners to show and must be finishing
        // after the first idle.
        ShowPoisActivity map = Robolectric.buildActivity(ShowPoisActivity.class).setup().get();
        idleMainLooper();
        assertTrue(map.isFinishing());
    }

    /** Opens the detail of the first offer, Duna-parti Bisztró, from the list. */
    static DetailAdapter detail(MainActivity activity) {
        click(activity, R.id.itemMenuOffers);
        tapRow(activity, 0);
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof DetailFragment);
        // The detail reuses the scrollableview RecyclerView, so its adapter is the DetailAdapter
        // whose datas list the tests inspect.
        return (DetailAdapter) ((RecyclerView) activity.findViewById(R.id.scrollableview)).getAdapter();
    }

    static int row(DetailAdapter adapter, DetailAdapter.Types type) {
        // Returns the index of the first row of the given type, so the tests find a row wherever
        // the partner's data put it. When there is no such row it throws AssertionError, which
        // fails the test with the row type named.
        for (int i = 0; i < adapter.datas.size(); i++) {
            if (adapter.datas.get(i).getType() == type) {
                return i;
            }
        }
        throw new AssertionError(type + " row missing");
    }

    @Test
    public void detailRowsAndTheirActions() throws Exception {
        MainActivity activity = home();
        DetailAdapter adapter = detail(activity);
        List<String> rows = new ArrayList<>();
        for (DetailAdapter.Data data : adapter.datas) {
            rows.add(data.getType() + " " + data.getText());
        }
        // Rows are compared as type plus text; the CARDS row's text is empty, so its string ends
        // in a space.
        assertEquals(Arrays.asList("NAME Duna-parti Bisztró", "RATE 18.0 4", "DISCOUNT Kedvezmény:\n10%", "DISCOUNT Klubkedvezmény:\n5%",
                "CARDS ", "ADDRESS Budapest, Belgrád rakpart 10.", "OPEN_HOUR H-P 8-20, Szo 9-13", "PHONE +36 1 555 0001",
                "EMAIL info@dunapartibisztró.example", "WEB http://www.dunapartibisztró.example",
                "DEAL Hétköznap 11 és 15 óra között 20% kedvezmény a menüből", "DETAIL Házias magyar konyha panorámás terasszal."), rows);

        ShadowApplication shadowApp = shadowOf(app);
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        tapRow(activity, row(adapter, DetailAdapter.Types.NAME));
        assertEquals("Duna-parti Bisztró", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        tapRow(activity, row(adapter, DetailAdapter.Types.PHONE));
        assertEquals("tel:+36 1 555 0001", shadowApp.getNextStartedActivity().getDataString());
        tapRow(activity, row(adapter, DetailAdapter.Types.EMAIL));
        // The mail intent arrives wrapped in a chooser, so the address is read from the inner
        // intent under EXTRA_INTENT.
        Intent mail = shadowApp.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@dunapartibisztró.example", mail.getData().getSchemeSpecificPart());
        tapRow(activity, row(adapter, DetailAdapter.Types.WEB));
        assertEquals("http://www.dunapartibisztró.example", shadowApp.getNextStartedActivity().getDataString());

        // Dropping services started earlier makes the next started service the one the address
        // dialog starts.
        shadowApp.clearStartedServices();
        tapRow(activity, row(adapter, DetailAdapter.Types.ADDRESS));
        // Confirming the dialog starts TraffipaxService with the btn extra set to true and also
        // opens map directions to the partner's coordinates.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        Intent service = shadowApp.getNextStartedService();
        assertEquals(TraffipaxService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra("btn", false));
        assertEquals("http://maps.google.com/maps?daddr=47.493,19.053", shadowApp.getNextStartedActivity().getDataString());

        click(activity, R.id.fab);
        Intent share = shadowApp.getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share text starts with the name, a newline, then the description.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).startsWith("Duna-parti Bisztró\nHázias magyar konyha"));

        // On a phone not set to Hungarian the description row is replaced by its translation.
        Locale.setDefault(Locale.ENGLISH);
        final DetailAdapter english = new DetailAdapter(poi(activity), activity, activity.getSupportFragmentManager());
        // Comparing with != tests object identity, so the wait ends when the DETAIL row has been
        // replaced by a new object, even if the replacement's text is unchanged. In this setup the
        // replacement's text is the Hungarian description.
        final Object description = english.datas.get(row(english, DetailAdapter.Types.DETAIL));
        WaitFor.until(() -> english.datas.get(row(english, DetailAdapter.Types.DETAIL)) != description);
        assertEquals("Házias magyar konyha panorámás terasszal.", english.datas.get(row(english, DetailAdapter.Types.DETAIL)).getText());
    }

    @Test
    public void aTappedSlideOpensItsOwnImageWhenAnEmptyUrlComesFirst() {
        JsonObject bistro = server.getServer().table("poi").get(0).getAsJsonObject();
        // The '|' prefix puts an empty entry before the first bistro's existing image URLs on the
        // server, and home() then syncs it. The slide at position 1 must open the viewer with pos
        // pointing at kep_2.png in the urls extra.
        bistro.addProperty("service_image_1", "|" + bistro.get("service_image_1").getAsString());
        MainActivity activity = home();
        detail(activity);
        SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
        slider.setCurrentPosition(1, false);
        slider.getCurrentSlider().getView().performClick();
        Intent viewer = shadowOf(app).getNextStartedActivity();
        String shown = viewer.getStringArrayExtra("urls")[viewer.getIntExtra("pos", -1)];
        assertTrue(shown, shown.endsWith("/files/images/kep_2.png"));
    }

    static PoiReszletek poi(MainActivity activity) {
        // Valid only while a DetailFragment is in the container; its arguments hold the shown
        // partner under DetailFragment.POI.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container).getArguments().getParcelable(DetailFragment.POI);
    }

    @Test
    public void ratingRowSendsTheVoteAndThanks() throws Exception {
        MainActivity activity = home();
        DetailAdapter adapter = detail(activity);
        tapRow(activity, row(adapter, DetailAdapter.Types.RATE));
        // The rate row opens a dialog fragment tagged "vote", and the rating bar inside its
        // AlertDialog holds the vote.
        AlertDialog vote = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("vote")).getDialog();
        ((RatingBar) vote.findViewById(R.id.rbVote)).setRating(4);
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The thanks dialog is checked before the server has stored anything, so it appears
        // without waiting for the server's answer.
        assertEquals("Köszönjük!", ((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString());

        // The vote reaches the server off the main thread, so the test waits until the votes table
        // has a row, then checks the partner id 1 and the value 4.0.
        WaitFor.until(() -> server.getServer().table("votes").size() == 1);
        JsonObject stored = server.getServer().table("votes").get(0).getAsJsonObject();
        assertEquals(1, stored.get("poiId").getAsInt());
        assertEquals(4.0, stored.get("voteNum").getAsDouble(), 0);
    }

    @Test
    public void aVoteTheServerNeverGetsSaysItFailed() throws Exception {
        MainActivity activity = home();
        DetailAdapter adapter = detail(activity);
        tapRow(activity, row(adapter, DetailAdapter.Types.RATE));
        AlertDialog vote = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("vote")).getDialog();
        // The server URL is changed only after the dialog is open, so the partner data came from
        // the running server and only the vote request goes to an address where nothing answers.
        // The failure title then appears asynchronously.
        ConnUtils.setServerUrl("http://localhost:1");
        vote.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        WaitFor.until(() -> "Sikertelen szavazás".equals(((TextView) latestDialog().findViewById(R.id.alertTitle)).getText().toString()));
    }
}
