/*
 * Robolectric tests drive the registration, login, logout and data-change forms reached from
 * MainActivity's drawer against the stub server, checking toasts, PrefsSaveUtil values, the local
 * card database and the server's users table. A test either starts logged out or calls loggedIn to
 * preset the prefs before launching. send fills fields given as id/text pairs, presses btnLogin,
 * which every form here uses to submit, and waits for the expected toast. Fields keep their text
 * between sends, so consecutive calls build on values typed earlier unless they overwrite them.
 */
package org.renralor.android.g4partner.ui.fragment.registration;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.widget.CheckBox;
import android.widget.EditText;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J30 registration, J31 login (with the user's cards) and logout, J32 change of data, each from the drawer; then each
 * refusal of the server.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationAndLoginFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);
    private MainActivity activity;
    /**
     * Drawer whose item 4 is the login/logout entry and item 5 an entry shown only when logged in,
     * as the tests check.
     */
    private NavigationView drawer;

    /**
     * Marks the terms accepted and the first start done before each launch.
     */
    @Before
    public void termsSeen() {
        prefs.setAszfAccepted();
        prefs.setFirstStartFalse();
    }

    private void launchAndTap(int drawerItem) {
        activity = MainActivityTest.launch();
        drawer = (NavigationView) activity.findViewById(R.id.navigation);
        // Runs the item's action as a tap would; flags 0 asks for no special behaviour.
        drawer.getMenu().performIdentifierAction(drawerItem, 0);
        idleMainLooper();
    }

    private void loggedIn() {
        // Writes a logged-in state directly, bypassing the form; called before launchAndTap so the
        // activity starts with it.
        prefs.setUserId(1);
        prefs.setToken("a1b2c3d4e5");
        prefs.setAmpegoUsername("teszt");
        prefs.setAmpegoEmail("teszt@pelda.hu");
    }

    /** Fills the given fields (id, text, ...), sends the form and waits for the answer's toast. */
    private void send(String toast, Object... fields) throws Exception {
        // Pairs are read two at a time, so send(t, R.id.etUsername, "teszt", R.id.etPassword, "x")
        // makes two setText calls; an odd count would throw at fields[i + 1].
        for (int i = 0; i < fields.length; i += 2) {
            ((EditText) activity.findViewById((Integer) fields[i])).setText((String) fields[i + 1]);
        }
        // Reset so a toast with the same text from an earlier send cannot end the wait.
        ShadowToast.reset();
        activity.findViewById(R.id.btnLogin).performClick();
        WaitFor.until(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject user(int index) {
        // Rows by position: index 0 is the seeded user with id 1; the server starts with two
        // users, so a new registration is index 2.
        return stub.getServer().table("users").get(index).getAsJsonObject();
    }

    @Test
    public void registrationLogsTheNewUserIn() throws Exception {
        launchAndTap(R.id.login_logout);
        // Switches the login form to the registration form.
        activity.findViewById(R.id.tvGoToLogin).performClick();
        idleMainLooper();
        send("Sikeres regisztráció", R.id.etUsername, "anna", R.id.etEmail, "anna@pelda.hu", R.id.etPassword, "titok123", R.id.etPassword2, "titok123");

        // The two seeded users take ids 1 and 2, so the new user gets 3 and the token stored on
        // its server row.
        assertEquals(3, prefs.getUserId());
        assertEquals(user(2).get("token").getAsString(), prefs.getToken());
        assertEquals("anna@pelda.hu", prefs.getAmpegoEmail());
        assertEquals("Kijelentkezés", drawer.getMenu().getItem(4).getTitle());
        assertTrue(drawer.getMenu().getItem(5).isVisible());
    }

    @Test
    public void loginStoresUserTokenAndCardsAndLogoutForgetsThem() throws Exception {
        launchAndTap(R.id.login_logout);
        send("Sikeres bejelentkezés", R.id.etUsername, "teszt", R.id.etPassword, "jelszo123");
        assertEquals(1, prefs.getUserId());
        assertEquals("a1b2c3d4e5", prefs.getToken());
        List<Card> cards = new DatabaseActions(app).getCards();
        // Login also fetches the user's cards into the local database, marked uploaded.
        assertEquals("Zöld Drogéria kártya", cards.get(0).getName());
        assertTrue(cards.get(1).isUploaded());
        assertEquals("Kijelentkezés", drawer.getMenu().getItem(4).getTitle());

        // Tapping the same item again logs out: token null, user id 0, item 5 hidden.
        drawer.getMenu().performIdentifierAction(R.id.login_logout, 0);
        assertNull(prefs.getToken());
        assertEquals(0, prefs.getUserId());
        assertEquals("Bejelentkezés", drawer.getMenu().getItem(4).getTitle());
        assertFalse(drawer.getMenu().getItem(5).isVisible());
    }

    @Test
    public void dataChangeSendsEachFieldUnderItsOwnName() throws Exception {
        loggedIn();
        launchAndTap(R.id.changeData);
        assertEquals("teszt@pelda.hu", ((EditText) activity.findViewById(R.id.etEmail)).getText().toString());
        ((CheckBox) activity.findViewById(R.id.cbNewletter)).setChecked(true);
        // Family name goes to lastname, given name to firstname, and the checked newsletter box is
        // sent as 1.
        send("Sikeres adatmódosítás", R.id.etFamilyName, "Kovács", R.id.etName, "Anna", R.id.etEmail, "anna@pelda.hu", R.id.etPasswordCurrent, "jelszo123", R.id.etPassword, "ujjelszo1", R.id.etPassword2, "ujjelszo1");

        assertEquals("Kovács", user(0).get("lastname").getAsString());
        assertEquals("Anna", user(0).get("firstname").getAsString());
        assertEquals("anna@pelda.hu", user(0).get("email").getAsString());
        assertEquals(1, user(0).get("newsletter").getAsInt());
        assertEquals("anna@pelda.hu", prefs.getAmpegoEmail());
        assertEquals("Anna", prefs.getAmpegoName());
    }

    @Test
    public void registrationAndLoginRefusalsAreToldAndStoreNothing() throws Exception {
        launchAndTap(R.id.login_logout);
        // A wrong password is refused with a toast.
        send("Rossz felhasználónév vagy jelszó", R.id.etUsername, "teszt", R.id.etPassword, "rossz123");

        activity.findViewById(R.id.tvGoToLogin).performClick();
        idleMainLooper();
        send("A felhasználónév már foglalt", R.id.etUsername, "teszt", R.id.etEmail, "uj@pelda.hu", R.id.etPassword, "titok123", R.id.etPassword2, "titok123");
        // The password fields typed in the previous send are kept, so only the email conflict is
        // left.
        send("Az email cím már foglalt", R.id.etUsername, "uj", R.id.etEmail, "teszt@pelda.hu");
        // Username "uj" stays from the previous send; now only the short password is wrong.
        send("A jelszó túl rövid", R.id.etEmail, "uj@pelda.hu", R.id.etPassword, "abc", R.id.etPassword2, "abc");

        // Still the two seeded users, and nothing stored in the prefs.
        assertEquals(2, stub.getServer().table("users").size());
        assertNull(prefs.getToken());
        assertNull(prefs.getAmpegoUsername());
    }

    @Test
    public void loginAgainKeepsTheStoredEmail() throws Exception {
        loggedIn();
        launchAndTap(R.id.login_logout);
        // Logs out first; logging in again must keep the email stored earlier.
        drawer.getMenu().performIdentifierAction(R.id.login_logout, 0);
        idleMainLooper();
        send("Sikeres bejelentkezés", R.id.etUsername, "teszt", R.id.etPassword, "jelszo123");
        assertEquals("teszt@pelda.hu", prefs.getAmpegoEmail());
    }

    @Test
    public void loginAndRegistrationWithoutTheServerAreToldAsFailed() throws Exception {
        launchAndTap(R.id.login_logout);
        // Nothing listens on port 1, so each request fails; a failed login gets the same toast as
        // a wrong password.
        ConnUtils.setServerUrl("http://localhost:1");
        send("Rossz felhasználónév vagy jelszó", R.id.etUsername, "teszt", R.id.etPassword, "jelszo123");
        activity.findViewById(R.id.tvGoToLogin).performClick();
        idleMainLooper();
        send("Sikertelen regisztráció", R.id.etUsername, "anna", R.id.etEmail, "anna@pelda.hu", R.id.etPassword, "titok123", R.id.etPassword2, "titok123");
        assertNull(prefs.getToken());
    }

    @Test
    public void registrationReachedFromALoginPromptFinishesTheActivity() throws Exception {
        // An activity started with the login extra shows the login form directly, and a
        // registration from there finishes the activity.
        activity = MainActivityTest.launch(new Intent(app, MainActivity.class).putExtra(MainActivity.INTENT_EXTRA_LOGIN, true));
        activity.findViewById(R.id.tvGoToLogin).performClick();
        idleMainLooper();
        send("Sikeres regisztráció", R.id.etUsername, "anna", R.id.etEmail, "anna@pelda.hu", R.id.etPassword, "titok123", R.id.etPassword2, "titok123");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void leavingTheLoginBeforeItsAnswerKeepsTheApp() throws Exception {
        launchAndTap(R.id.login_logout);
        List<Runnable> requests = new ArrayList<>();
        // The login request is collected instead of run, so the form can be left before its
        // answer.
        ShadowPausedAsyncTask.overrideExecutor(requests::add);
        ((EditText) activity.findViewById(R.id.etUsername)).setText("teszt");
        ((EditText) activity.findViewById(R.id.etPassword)).setText("jelszo123");
        activity.findViewById(R.id.btnLogin).performClick();
        activity.onBackPressed();
        // Lets one second of delayed main-looper work pass after leaving the form.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Runs the collected request on its own thread; get() waits for it and rethrows any
        // failure before the result is delivered on the main looper.
        FutureTask<Void> login = new FutureTask<>(requests.get(0), null);
        new Thread(login).start();
        login.get();
        idleMainLooper();
        assertEquals("a1b2c3d4e5", prefs.getToken());
        // The token and the user's two server cards are stored even though the form was left.
        assertEquals(2, new DatabaseActions(app).getCards().size());
    }

    @Test
    public void dataChangeRefusalsAreToldAndChangeNothing() throws Exception {
        loggedIn();
        launchAndTap(R.id.changeData);
        send("A jelenlegi jelszó hibás", R.id.etName, "Anna", R.id.etPasswordCurrent, "rossz123");
        // The first name "Anna" stays from the previous send; the current password is now right
        // but the email is taken.
        send("Az email cím már foglalt", R.id.etPasswordCurrent, "jelszo123", R.id.etEmail, "masik@pelda.hu");
        send("A jelszó túl rövid", R.id.etEmail, "teszt@pelda.hu", R.id.etPassword, "abc", R.id.etPassword2, "abc");

        // After all three refusals the server row and the stored name are unchanged.
        assertEquals("Elek", user(0).get("firstname").getAsString());
        assertEquals("jelszo123", user(0).get("password").getAsString());
        assertNull(prefs.getAmpegoName());
    }
}
