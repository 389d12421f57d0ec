package org.renralor.android.g4partner.ui.fragment;

import android.app.Application;
import android.app.Dialog;
import android.support.design.widget.NavigationView;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J34 My Ampego with its tabs, J35 the club login and logout, J36 the club queries; then the
 * club's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class MySpormanoFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);
    private MainActivity activity;

    @Before
    public void termsSeen() {
        prefs.setAszfAccepted();
        prefs.setFirstStartFalse();
    }

    private void openFromDrawer() {
        activity = MainActivityTest.launch();
        ((NavigationView) activity.findViewById(R.id.navigation)).getMenu().performIdentifierAction(R.id.navigation_item_spormano, 0);
        idleMainLooper();
    }

    private String webOfficeUrl() {
        return shadowOf((WebView) activity.findViewById(R.id.wvClub)).getLastLoadedUrl();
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
        ShadowToast.reset();
        dialog.findViewById(R.id.btnLogin).performClick();
        WaitFor.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** Taps a button of the queries tab and gives the text of the dialog it brings up. */
    private String query(int button) throws Exception {
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleMainLooper();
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
        assertEquals(4, tabs.getTabCount());
        assertEquals("Lekérdezések", tabs.getTabAt(3).getText().toString());
        TextView newsTitle = (TextView) activity.findViewById(R.id.tvNewsTitle);
        String title = stub.getServer().table("news").get(0).getAsJsonObject().get("title").getAsString();
        WaitFor.until(() -> title.equals(newsTitle.getText().toString()));
        assertTrue(webOfficeUrl().endsWith("/spormanomain/webiroda/regisztracio.php"));
        assertTrue(menu().findItem(R.id.menuLogin).isVisible());
    }

    @Test
    public void clubLoginStoresCredentialsAndFillsTheTabsAndLogoutForgetsThem() throws Exception {
        openFromDrawer();
        clubLogin("klubtag", "klub2024", "Sikeres bejelentkezés!");
        assertArrayEquals(new String[]{"klubtag", "klub2024"}, prefs.getCredentials());
        assertTrue(webOfficeUrl().endsWith("/spormanomain/webiroda/index.php?username=klubtag&password=klub2024"));
        assertFalse(menu().findItem(R.id.menuLogin).isVisible());

        menu().performIdentifierAction(R.id.menuLogout, 0);
        assertNull(prefs.getCredentials());
        assertTrue(menu().findItem(R.id.menuLogin).isVisible());
    }

    @Test
    public void queriesShowThePointsAndTheVirtualCard() throws Exception {
        prefs.setCredentials("klubtag", "klub2024");
        openFromDrawer();
        assertEquals("Önnek 1250 forgalmi pontja van.", query(R.id.btnForgalmiPont));

        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        activity.findViewById(R.id.btnVirtualCard).performClick();
        Dialog card = ShadowDialog.getLatestDialog();
        assertEquals("Az ön virtuális kártyája", ((TextView) card.findViewById(R.id.alertTitle)).getText().toString());
        WebView page = (WebView) ((ViewGroup) card.findViewById(R.id.custom)).getChildAt(0);
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("vonalkod.php?username=klubtag&password=klub2024"));
    }

    @Test
    public void clubRefusalsAreToldAndLeaveNoCredentials() throws Exception {
        openFromDrawer();
        clubLogin("senki", "klub2024", "Nincs ilyen felhasználó!");
        clubLogin("klubtag", "rossz", "Helytelen jelszó!");
        assertNull(prefs.getCredentials());

        // The queries ask for the login first; stored credentials that no longer hold are told.
        ShadowToast.reset();
        ((ViewPager) activity.findViewById(R.id.viewpager)).setCurrentItem(3);
        idleMainLooper();
        activity.findViewById(R.id.btnForgalmiPont).performClick();
        WaitFor.until(() -> "Nincs bejelentkezve!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.etPassword) != null);
        prefs.setCredentials("klubtag", "regi");
        assertEquals("Hibás jelszó!", query(R.id.btnForgalmiPont));
        prefs.setCredentials("senki", "klub2024");
        assertEquals("Nincs ilyen felhasználó!", query(R.id.btnForgalmiPont));
    }
}
