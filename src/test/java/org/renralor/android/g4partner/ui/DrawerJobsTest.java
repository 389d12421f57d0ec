/*
 * Checks the jobs reached from MainActivity's navigation drawer and drawer header, plus its first
 * start. The tests launch through MainActivityTest.launch and assert on fragments, dialogs, values
 * read back through PrefsSaveUtil, and the intents the shadow application records. launchHome puts
 * a user past the terms, the info dialog and the wizard. drawer and header trigger the items, and
 * nextView pops the next started activity after checking that it is a VIEW intent. idleMainLooper
 * runs after each action so that posted fragment transactions and dialog callbacks have finished
 * before the asserts. One test changes the default Locale, and resetLocale puts it back.
 */
package org.renralor.android.g4partner.ui;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.design.widget.NavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.ui.ampego.mainmenu.MainFragmentAmpego;
import org.renralor.android.g4partner.ui.fragment.AszfWebviewFragment;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.renralor.android.g4partner.util.SettingsActivity;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Locale;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * Jobs of MainActivity's drawer and its first start: terms (J02), information (J03), settings (J38),
 * emergency numbers (J39), external links (J40) and the rate prompt on exit (J41).
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerJobsTest {

    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is made, before any test body runs, so it is the default the
     * test started with.
     */
    private final Locale locale = Locale.getDefault();

    @After
    public void resetLocale() {
        // infoShowsOnce… sets the default to Hungarian; without this reset, later tests in the
        // same JVM would read Hungarian texts.
        Locale.setDefault(locale);
    }

    @Test
    public void termsComeBackOnEveryResumeUntilAccepted() {
        // A fresh launch has not accepted the terms, so the terms fragment is on top with its
        // accept button shown.
        MainActivity activity = MainActivityTest.launch();
        assertTerms(activity, true);

        // A resume while the terms are unaccepted leaves three back-stack entries. After
        // acceptance below, only the single home entry remains.
        pauseAndResume(activity);
        assertEquals(3, activity.getSupportFragmentManager().getBackStackEntryCount());

        // The click stores the acceptance in preferences and, after the looper runs, leaves the
        // home fragment on top.
        activity.findViewById(R.id.btnAccept).performClick();
        idleMainLooper();
        assertTrue(new PrefsSaveUtil(app).isAszfAccepted());
        assertTrue(top(activity) instanceof MainFragmentAmpego);
        assertEquals(1, activity.getSupportFragmentManager().getBackStackEntryCount());

        // Once accepted, a resume no longer brings the terms back.
        pauseAndResume(activity);
        assertTrue(top(activity) instanceof MainFragmentAmpego);

        // From the drawer the terms can be read again, with no accept button.
        drawer(activity, R.id.navigation_item_aszf);
        assertTerms(activity, false);
    }

    @Test
    public void infoShowsOnceOnFirstStartAndFromTheDrawerInThePhonesLanguage() {
        MainActivity activity = MainActivityTest.launch();
        // Right after the first launch, the latest dialog is the info dialog, in the test's
        // default language.
        AlertDialog info = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(message(info).startsWith("Dear User!"));
        info.dismiss();

        // A resume does not show it again, so the once-only state outlives the dismissal.
        pauseAndResume(activity);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // The locale changes only before the drawer item, so the text is chosen when the dialog is
        // shown, not at launch.
        Locale.setDefault(new Locale("hu", "HU"));
        drawer(activity, R.id.navigation_item_info);
        assertTrue(message((AlertDialog) ShadowDialog.getLatestDialog()).startsWith("Kedves Felhasználó!"));
    }

    @Test
    public void settingsFromTheDrawerChangeWhatTheAppReads() {
        MainActivity activity = launchHome();
        drawer(activity, R.id.navigation_item_settings);
        // The settings screen is built from the intent that the drawer item recorded.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();

        // Picking position 1 in the radius list is read back below as a search distance of 10.
        // Position 1 in the alert-type list is read back as type 1.
        choose(settings, "partnerSearchRadius", 1);
        choose(settings, "traffiAlertType", 1);
        android.app.AlertDialog dialog = open(settings, "pushTypes");
        // Two clicks toggle the first two entries of the multi-choice list. The stored
        // comma-separated value is compared as a set, so the order of the nine values 3 to 11 does
        // not matter.
        for (int i : new int[]{0, 1}) {
            dialog.getListView().performItemClick(null, i, i);
        }
        // The positive button commits the multi-choice selection; the looper run lets its listener
        // store the value.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        PrefsSaveUtil prefs = new PrefsSaveUtil(app);
        assertEquals(10, prefs.getSearchDistance());
        assertEquals(1, prefs.getTraffiAlertType());
        assertEquals(new HashSet<>(Arrays.asList("3", "4", "5", "6", "7", "8", "9", "10", "11")),
                new HashSet<>(Arrays.asList(prefs.getPushTypes().split(","))));
    }

    /** The settings screen stores its defaults when it opens: they must be the ones the app read before. */
    @Test
    public void openingSettingsKeepsWhatTheAppReads() {
        PrefsSaveUtil prefs = new PrefsSaveUtil(app);
        String before = readSettings(prefs);
        // Only setup, with no interaction, so any difference can only come from defaults the
        // screen writes when it opens.
        Robolectric.buildActivity(SettingsActivity.class).setup();
        assertEquals(before, readSettings(prefs));
    }

    private static String readSettings(PrefsSaveUtil prefs) {
        // Builds one string from every setting the app reads. Both type collections go through
        // TreeSet, so the comparison depends on their content and not on the stored order.
        return Arrays.asList(prefs.canReceivePush(), new TreeSet<>(Arrays.asList(prefs.getPushTypes().split(","))),
                prefs.getSearchDistance(), prefs.getPoikAtmekKereseiTavolsaga(), prefs.getKozutiEsemyenekKeresesiTavolsaga(),
                prefs.getTraffiAlertType(), prefs.getAlertDistancePopulated(), prefs.getAlertDistance(),
                prefs.getPopulatedOrNot(), prefs.getRoadAlertDist(), new TreeSet<>(prefs.getAlertTypes())).toString();
    }

    @Test
    public void emergencyNumbersDialAndOpenTheirPage() {
        MainActivity activity = launchHome();
        for (String number : new String[]{"112", "116000"}) {
            // Each number has its own header view, and both open the same dialog layout with call
            // and more-info buttons.
            header(activity, number.equals("112") ? R.id.tv112 : R.id.tv116000).performClick();
            AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
            dialog.findViewById(R.id.btnCall).performClick();
            // The call button starts ACTION_DIAL with a tel: URI holding exactly the number,
            // without placing the call.
            Intent dial = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_DIAL, dial.getAction());
            assertEquals("tel:" + number, dial.getDataString());
            // Both numbers' more-info buttons lead to the same page.
            dialog.findViewById(R.id.btnMoreInfo).performClick();
            assertEquals("http://europa.eu/youreurope/citizens/travel/safety/emergency/index_hu.htm", nextView());
        }
    }

    @Test
    public void websiteFacebookAndRateOpenTheirTargets() {
        MainActivity activity = launchHome();
        // With no Facebook app and no activity check, each link opens its plain target: the site
        // from the drawer, the page and the store entry from the header.
        drawer(activity, R.id.navigation_item_website);
        assertEquals("http://www.app-website.example/", nextView());
        header(activity, R.id.facebookButton).performClick();
        assertEquals("https://www.facebook.com/examplepage", nextView());
        header(activity, R.id.btn_vote_app).performClick();
        assertEquals("market://details?id=org.renralor.android.g4partner", nextView());
    }

    @Test
    public void linksUseTheFacebookAppWhenInstalledAndTheWebWithoutAStore() {
        MainActivity activity = launchHome();
        // Once a package with the Facebook app's name is installed, the page link switches to the
        // app's own scheme, which wraps the page address.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(app.getPackageManager()).installPackage(facebook);
        header(activity, R.id.facebookButton).performClick();
        assertEquals("fb://facewebmodal/f?href=https://www.facebook.com/examplepage", nextView());

        String web = "http://play.google.com/store/apps/details?id=org.renralor.android.g4partner";
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = shadowOf(app.getPackageManager()).addActivityIfNotPresent(new ComponentName("browser", "browser.Browser"));
        // With checkActivities(true), Robolectric makes starting an unresolved intent throw. Only
        // the web store link resolves here, to the added browser, so the rate button ends up
        // opening that web link instead of the market one.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(web)), browser);
        shadowOf(app).checkActivities(true);
        header(activity, R.id.btn_vote_app).performClick();
        assertEquals(web, nextView());
    }

    @Test
    public void backOnTheHomeScreenAsksToRateAndRatingClosesTheApp() {
        MainActivity activity = launchHome();
        // Back on the home screen shows the rate prompt. Its positive button stores RATE, opens
        // the store entry and finishes the activity.
        activity.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(PrefsSaveUtil.RateState.RATE, new PrefsSaveUtil(app).getRateState());
        assertEquals("market://details?id=org.renralor.android.g4partner", nextView());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void onlyRatingOrNeverStopTheRatePrompt() {
        MainActivity activity = launchHome();
        // Neutral stores NOT_RATED and still finishes the activity. The relaunch below prompts
        // again, as answerRatePrompt checks the message.
        answerRatePrompt(activity, AlertDialog.BUTTON_NEUTRAL);
        assertEquals(PrefsSaveUtil.RateState.NOT_RATED, new PrefsSaveUtil(app).getRateState());
        assertTrue(activity.isFinishing());

        activity = MainActivityTest.launch();
        // Negative stores NEVER, so the next launch's back must leave without a prompt.
        answerRatePrompt(activity, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(PrefsSaveUtil.RateState.NEVER, new PrefsSaveUtil(app).getRateState());
        assertTrue(activity.isFinishing());

        activity = MainActivityTest.launch();
        // Shown dialogs are counted before back; an unchanged count proves no rate prompt
        // appeared.
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void backStepsBackFirstAndLeavesALoginOnlyStartWithoutAsking() {
        MainActivity activity = launchHome();
        // With the terms opened from the drawer on top, back pops to home and does not finish or
        // prompt.
        drawer(activity, R.id.navigation_item_aszf);
        int dialogs = ShadowDialog.getShownDialogs().size();
        activity.onBackPressed();
        idleMainLooper();
        assertTrue(top(activity) instanceof MainFragmentAmpego);
        assertFalse(activity.isFinishing());

        // A start with the login extra finishes on back. The dialog count, taken before the first
        // back, stays the same across both activities.
        MainActivity login = MainActivityTest.launch(new Intent(app, MainActivity.class).putExtra(MainActivity.INTENT_EXTRA_LOGIN, true));
        login.onBackPressed();
        assertTrue(login.isFinishing());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    private static void answerRatePrompt(MainActivity activity, int button) {
        activity.onBackPressed();
        // The message is asserted before the click so each answer is given to the rate prompt and
        // not to some other dialog.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ha elégedett vagy a Ampegoval, kérjük, értékeld az alkalmazást!", message(prompt));
        prompt.getButton(button).performClick();
        idleMainLooper();
    }

    private static void choose(SettingsActivity settings, String key, int index) {
        // Opens the preference's list dialog and clicks the given position; idling lets the
        // preference store the choice.
        open(settings, key).getListView().performItemClick(null, index, index);
        idleMainLooper();
    }

    private static android.app.AlertDialog open(SettingsActivity settings, String key) {
        ListView list = settings.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the row whose adapter item is the same Preference object as the one found by
            // key. If no row matches, nothing is clicked and the returned dialog is whatever was
            // shown last.
            if (list.getAdapter().getItem(i) == settings.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        idleMainLooper();
        // Preference dialogs are framework dialogs, so the cast is to android.app.AlertDialog, not
        // the support one.
        return (android.app.AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** A user who accepted the terms, past the first start's dialogs and wizard. */
    private MainActivity launchHome() {
        // Accepting the terms before launch keeps the terms fragment off the home screen; the info
        // dialog is then dismissed.
        new PrefsSaveUtil(app).setAszfAccepted();
        MainActivity activity = MainActivityTest.launch();
        ShadowDialog.getLatestDialog().dismiss();
        // Drains every recorded start, the wizard included, so later nextView calls only see
        // intents caused by the test's own clicks.
        while (shadowOf(app).getNextStartedActivity() != null) {
            // the wizard of the first start
        }
        return activity;
    }

    private String nextView() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    private static String message(AlertDialog dialog) {
        // Asserting that the dialog is showing first makes a dismissed or never-shown dialog fail
        // here and not through a misleading text compare.
        assertTrue(dialog.isShowing());
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    private static View header(MainActivity activity, int id) {
        // The header views live in the first header view of the navigation view and are looked up
        // from there.
        return ((NavigationView) activity.findViewById(R.id.navigation)).getHeaderView(0).findViewById(id);
    }

    private static void assertTerms(MainActivity activity, boolean accept) {
        assertTrue(top(activity) instanceof AszfWebviewFragment);
        WebView webView = (WebView) activity.findViewById(R.id.webView);
        // Both the first-start and the drawer view of the terms load the same local asset; only
        // the accept button's visibility differs.
        assertEquals("file:///android_asset/aszf.html", shadowOf(webView).getLastLoadedUrl());
        assertEquals(accept, activity.findViewById(R.id.btnAccept).getVisibility() == View.VISIBLE);
    }

    private static void pauseAndResume(MainActivity activity) {
        // Pause then resume through the instrumentation, as a real return to the app would; idling
        // runs the work that onResume posts.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idleMainLooper();
    }

    private static Fragment top(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static void drawer(MainActivity activity, int itemId) {
        NavigationView navigationView = (NavigationView) activity.findViewById(R.id.navigation);
        // performIdentifierAction runs the item's handler as if the user had picked it in the
        // drawer.
        navigationView.getMenu().performIdentifierAction(itemId, 0);
        idleMainLooper();
    }
}
