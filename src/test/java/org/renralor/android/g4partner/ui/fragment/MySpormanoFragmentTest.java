/*
 * Robolectric tests of the club screen against a stub server: its four tabs, login and logout
 * through the toolbar menu, the query buttons, and the club's refusals. Each test launches the
 * main activity, opens the club screen from a home tile or the drawer, and then acts through views
 * and dialogs. Credentials live in the shared preferences, which tests either set directly or read
 * back after a login. Helpers take the URL a web view last loaded and fetch it, or post forms to
 * it, over HttpURLConnection, and the stub's tables show what was stored. Toasts and dialogs are
 * awaited with WaitFor.until because the club's answers arrive asynchronously.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J34 My Ampego with its tabs, J35 the club login and logout, J36 the club queries; then the
 * club's refusals. Robolectric's web views fetch nothing, so the pages that the tabs and the
 * virtual card load are fetched from the stub server here, as a web view would.
 */
@RunWith(RobolectricTestRunner.class)
public class MySpormanoFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These are the preferences the app reads, so credentials set here are the ones the screen
     * uses.
     */
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);
    /**
     * Each test sets this before any helper below looks up views through it.
     */
    private MainActivity activity;

    /**
     * Runs before each test, so every launch starts with the terms accepted and the first start
     * done.
     */
    @Before
    public void termsSeen() {
        prefs.setAszfAccepted();
        prefs.setFirstStartFalse();
    }

    private void openFromDrawer() {
        activity = MainActivityTest.launch();
        openClubFromDrawer();
    }

    private void openClubFromDrawer() {
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_item_spormano, 0);
        // Idling lets the fragment transaction commit before views are looked up.
        idleMainLooper();
    }

    private String webOfficeUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.wvClub)).getLastLoadedUrl();
    }

    /**
     * Shows the third tab and takes the URL its web view last loaded.
     */
    private String shoppingUrl() {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.viewpager);
        pager.setCurrentItem(2);
        idleMainLooper();
        WebView shopping = (WebView) ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(2).getView().findViewById(R.id.wvClub);
        return shadowOf(shopping).getLastLoadedUrl();
    }

    /**
     * Shows the fourth tab, opens the virtual card dialog, checks its title, and takes the URL of
     * the web view that is the first child of the dialog's custom frame.
     */
    private String virtualCardUrl() {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleMainLooper();
        activity.findViewById(R.id.btnVirtualCard).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Az ön virtuális kártyája", ((TextView) card.findViewById(R.id.alertTitle)).getText().toString());
        return shadowOf((WebView) ((ViewGroup) card.findViewById(R.id.custom)).getChildAt(0)).getLastLoadedUrl();
    }

    /** Fetches a page of the club site, or posts a form to it. */
    private static String page(String url, String contentType, String form) throws IOException {
        // A non-null form turns the request into a POST with the given content type; with no form
        // it is a plain GET. An error status makes getInputStream throw, so a refused request
        // fails the test with an IOException.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        if (form != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", contentType);
            connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static String page(String url) throws IOException {
        return page(url, null, null);
    }

    private static String register(String url, String form) throws IOException {
        return page(url, "application/x-www-form-urlencoded", form);
    }

    /** Posts the purchase form with a receipt photo, as the web view's file field sends it. */
    private static String purchase(String url, String amount) throws IOException {
        // Three parts with boundary b: shop, amount, and a receipt file whose body is the four
        // bytes JPEG. That is why the stored row later shows 4 as the receipt size.
        return page(url, "multipart/form-data; boundary=b",
                "--b\r\nContent-Disposition: form-data; name=\"shop\"\r\n\r\nPékség\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"amount\"\r\n\r\n" + amount + "\r\n"
                + "--b\r\nContent-Disposition: form-data; name=\"receipt\"; filename=\"nyugta.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\nJPEG\r\n--b--\r\n");
    }

    private Menu menu() {
        return ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu();
    }

    /** Logs in to the club through the menu's dialog and waits for the answer's toast. */
    private void clubLogin(String username, String password, String toast) throws Exception {
        menu().performIdentifierAction(R.id.menuLogin, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText(username);
        ((EditText) dialog.findViewById(R.id.etPassword)).setText(password);
        // Clearing the toasts first stops an earlier toast with the same text from ending the
        // wait.
        ShadowToast.reset();
        dialog.findViewById(R.id.btnLogin).performClick();
        WaitFor.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a button of the queries tab and gives the text of the dialog it brings up. */
    private String query(int button) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleMainLooper();
        // The dialog shown before the tap is kept, so the wait ends only when a new one appears.
        Dialog before = ShadowDialog.getLatestDialog();
        activity.findViewById(button).performClick();
        WaitFor.until(() -> ShadowDialog.getLatestDialog() != before);
        TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        return message.getText().toString();
    }

    @Test
    public void homeTileOpensFourTabsWithNewsAndTheClubsRegistrationPage() throws Exception {
        activity = MainActivityTest.launch();
        activity.findViewById(R.id.itemMenuMyAmpego).performClick();
        idleMainLooper();
        TabLayout tabs = (TabLayout) activity.findViewById(R.id.tabs);
        // The queries tab is the fourth, at index 3.
        assertEquals(4, tabs.getTabCount());
        assertEquals("Lekérdezések", tabs.getTabAt(3).getText().toString());
        TextView newsTitle = (TextView) activity.findViewById(R.id.tvNewsTitle);
        // The news title shown must be the one in the stub's first news row.
        String title = stub.getServer().table("news").get(0).getAsJsonObject().get("title").getAsString();
        WaitFor.until(() -> title.equals(newsTitle.getText().toString()));
        // Before login, the web office tab loads the registration page and the menu offers login.
        assertTrue(webOfficeUrl().endsWith("/spormanomain/webiroda/regisztracio.php"));
        assertTrue(menu().findItem(R.id.menuLogin).isVisible());

        // The club's registration form: a taken name or an empty field is told, a new member can log in.
        assertTrue(page(webOfficeUrl()).contains("<input type=\"password\" name=\"password\">"));
        // The registration answers come in order: a name already taken, an empty password, and
        // then a new account that can log in and is named on the web office page.
        assertTrue(register(webOfficeUrl(), "username=klubtag&password=uj2025").contains("Ez a felhasználónév már foglalt!"));
        assertTrue(register(webOfficeUrl(), "username=ujtag&password=").contains("Minden mező kitöltése kötelező!"));
        assertTrue(register(webOfficeUrl(), "username=ujtag&password=uj2025").contains("Sikeres regisztráció"));
        clubLogin("ujtag", "uj2025", "Sikeres bejelentkezés!");
        assertTrue(page(webOfficeUrl()).contains("Felhasználó: <b>ujtag</b>"));
    }

    @Test
    public void clubLoginStoresCredentialsAndFillsTheTabsAndLogoutForgetsThem() throws Exception {
        openFromDrawer();
        clubLogin("klubtag", "klub2024", "Sikeres bejelentkezés!");
        // A successful login stores the name and password, and the tab URLs carry them as query
        // parameters.
        assertArrayEquals(new String[]{"klubtag", "klub2024"}, prefs.getCredentials());
        assertTrue(webOfficeUrl().endsWith("/spormanomain/webiroda/index.php?username=klubtag&password=klub2024"));
        assertFalse(menu().findItem(R.id.menuLogin).isVisible());
        assertTrue(page(webOfficeUrl()).contains("Felhasználó: <b>klubtag</b></p><p>Forgalmi pontok: <b>1250</b>"));

        // The purchase form; an empty amount is refused, a purchase is stored with the member.
        String shopping = shoppingUrl();
        assertTrue(shopping.endsWith("/spormanomain/webiroda/vasarlas.php?username=klubtag&password=klub2024"));
        assertTrue(page(shopping).contains("<input type=\"file\" name=\"receipt\""));
        // The empty amount is refused and stores nothing, so after the 4590 purchase the table
        // holds exactly one row.
        assertTrue(purchase(shopping, "").contains("Az összeg megadása kötelező!"));
        assertTrue(purchase(shopping, "4590").contains("Összeg: 4590 Ft"));
        JsonObject stored = stub.getServer().table("purchases").get(0).getAsJsonObject();
        // In the stored row, strings are quoted, the amount is a number, and the receipt size is 4
        // for the four-byte body that purchase sends.
        assertEquals("\"klubtag\" \"Pékség\" 4590 \"nyugta.jpg\" 4", stored.get("username") + " " + stored.get("shop") + " "
                + stored.get("amount") + " " + stored.get("receipt") + " " + stored.get("receiptBytes"));
        assertEquals(1, stub.getServer().table("purchases").size());

        // Logout clears the stored credentials and offers login again.
        menu().performIdentifierAction(R.id.menuLogout, 0);
        assertNull(prefs.getCredentials());
        assertTrue(menu().findItem(R.id.menuLogin).isVisible());
    }

    @Test
    public void queriesShowThePointsAndTheVirtualCard() throws Exception {
        // Credentials are stored before launch, so the queries work without logging in through the
        // dialog.
        prefs.setCredentials("klubtag", "klub2024");
        openFromDrawer();
        assertEquals("Önnek 1250 forgalmi pontja van.", query(R.id.btnForgalmiPont));
        String card = virtualCardUrl();
        // The card URL starts with the server URL and carries the credentials, and the page behind
        // it shows the card number.
        assertTrue(card.startsWith(ConnUtils.getServerUrl() + "/mobilapp/vonalkod.php?username=klubtag&password=klub2024"));
        assertTrue(page(card).contains("Kártyaszám: <b>2900012345678</b>"));
    }

    @Test
    public void pointsOfALoginWhosePasswordHoldsAColonComeWithTheLoginInAHeader() throws Exception {
        // The stub account's password is changed first, so the password with a colon is the
        // correct one.
        stub.getServer().table("clubAccounts").get(0).getAsJsonObject().addProperty("password", "klub:2024");
        openFromDrawer();
        clubLogin("klubtag", "klub:2024", "Sikeres bejelentkezés!");
        assertEquals("Önnek 1250 forgalmi pontja van.", query(R.id.btnForgalmiPont));
    }

    @Test
    public void leavingTheQueriesBeforeThePointsArriveKeepsTheApp() throws Exception {
        prefs.setCredentials("klubtag", "klub2024");
        openFromDrawer();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleMainLooper();
        List<Runnable> requests = new ArrayList<>();
        // AsyncTask work is collected here instead of run, so the points request is held until the
        // screen has been left.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        activity.findViewById(R.id.btnForgalmiPont).performClick();
        // Back leaves the club screen while the request waits, and then a second of looper time
        // passes.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The held request runs on its own thread while get() waits for it; idling then delivers
        // its result to the main thread after the screen is gone.
        FutureTask<Void> query = new FutureTask<>(requests.get(0), null);
        new Thread(query).start();
        query.get();
        idleMainLooper();
        // The button being gone shows the screen was left; the test passing shows the late result
        // did not crash the activity.
        assertNull(activity.findViewById(R.id.btnForgalmiPont));
    }

    @Test
    public void clubRefusalsAreToldAndLeaveNoCredentials() throws Exception {
        openFromDrawer();
        // An unknown name and a wrong password each get their own toast, and neither one stores
        // credentials.
        clubLogin("senki", "klub2024", "Nincs ilyen felhasználó!");
        clubLogin("klubtag", "rossz", "Helytelen jelszó!");
        assertNull(prefs.getCredentials());

        // The queries ask for the login first; stored credentials that no longer hold are told.
        ShadowToast.reset();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleMainLooper();
        // With no credentials, the query shows a toast and opens the login dialog.
        activity.findViewById(R.id.btnForgalmiPont).performClick();
        WaitFor.until(() -> "Nincs bejelentkezve!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
        // Stored credentials with a wrong password, which the query reports.
        prefs.setCredentials("klubtag", "regi");
        assertEquals("Hibás jelszó!", query(R.id.btnForgalmiPont));
        // Reopening the club screen reloads its web views with the stale credentials, and each
        // page they point to refuses them.
        openClubFromDrawer();
        for (String url : new String[]{webOfficeUrl(), shoppingUrl(), virtualCardUrl()}) {
            assertTrue(url, page(url).contains("Hibás felhasználónév vagy jelszó!"));
        }
        // A purchase with the stale login is refused and leaves the table empty.
        assertTrue(purchase(shoppingUrl(), "4590").contains("Hibás felhasználónév vagy jelszó!"));
        assertEquals(0, stub.getServer().table("purchases").size());
        // An unknown stored name gets its own answer.
        prefs.setCredentials("senki", "klub2024");
        assertEquals("Nincs ilyen felhasználó!", query(R.id.btnForgalmiPont));
    }
}
