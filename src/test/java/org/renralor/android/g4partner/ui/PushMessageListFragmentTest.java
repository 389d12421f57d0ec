/*
 * Robolectric tests of the message inbox and a message's page. Before each test, polledMessages
 * accepts the terms, clears the first-start flag and runs MessageManagerIntentService once against
 * the rule's server. Launching MainActivity then shows the unread prompt or drawer mark that the
 * tests drive. clickAndGetStarted clicks a view and returns the activity intent the click started,
 * so each link on a message page can be checked in one line.
 */
package org.renralor.android.g4partner.ui;

import android.app.Application;
import android.content.Intent;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.service.MessageManagerIntentService;
import org.renralor.android.g4partner.ui.fragment.PushMessageListFragment;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * J29: the message inbox and a message's page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessageListFragmentTest {

    @Rule
    public StubServerRule stub = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * These preferences hold the unread-message count that the inbox and drawer tests read and
     * change.
     */
    private final PrefsSaveUtil prefs = new PrefsSaveUtil(app);

    @Before
    public void polledMessages() throws Exception {
        prefs.setAszfAccepted();
        prefs.setFirstStartFalse();
        // Flags 0 and start id 1 run one poll. When the server's messageFeedback table has two
        // rows, the poll has finished and both messages are available to the tests.
        Robolectric.buildIntentService(MessageManagerIntentService.class).create().startCommand(0, 1);
        WaitFor.until(() -> stub.getServer().table("messageFeedback").size() == 2);
    }

    private Intent clickAndGetStarted(View view) {
        // Idling before reading the started-activity queue lets a start that the click posted be
        // recorded.
        view.performClick();
        idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void unreadPromptOpensTheInboxNewestFirstWhereMessagesAreDeletedAndShown() {
        MainActivity activity = MainActivityTest.launch();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Olvastlan üzeneteid vannak!", ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();

        ListView list = (ListView) activity.findViewById(R.id.lvMessages);
        // Both polled messages are listed, the newer road-closure message first, and opening the
        // inbox resets the unread count to 0.
        assertEquals(2, list.getCount());
        assertEquals("Útlezárás a Váci úton", ((Message) list.getItemAtPosition(0)).getSubject());
        assertEquals(0, prefs.getMessagesNumber());

        // A long click on row 0 asks to confirm deletion; after the positive button, both the list
        // and the database hold one message.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        assertEquals(1, list.getCount());
        assertEquals(1, new DatabaseActions(app).getAllMessagesToShow().size());

        // With the first message deleted, row 0 is now the bistro offer, whose page carries the
        // video, web, phone, Facebook, email and place links.
        list.performItemClick(null, 0, 0);
        idleMainLooper();
        assertEquals("Nyári akció a Duna-parti Bisztróban", ((TextView) activity.findViewById(R.id.tvSubject)).getText().toString());
        assertEquals("https://www.youtube.com/watch?v=bisztro01", clickAndGetStarted(activity.findViewById(R.id.tvVideo)).getDataString());
        assertEquals("http://www.bisztro.example", clickAndGetStarted(activity.findViewById(R.id.cvWeb)).getDataString());
        assertEquals("tel:+3612345678", clickAndGetStarted(activity.findViewById(R.id.cvPhone)).getDataString());
        assertEquals("https://www.facebook.com/bisztro.example", clickAndGetStarted(activity.findViewById(R.id.cvFacebook)).getDataString());
        // The email link starts a chooser, so the mailto target is read from the wrapped intent
        // under EXTRA_INTENT.
        Intent mail = clickAndGetStarted(activity.findViewById(R.id.cvEmail)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("info@bisztro.example", mail.getData().getSchemeSpecificPart());

        // The place: "no" to the speed-camera watch opens directions only.
        activity.findViewById(R.id.cvPlace).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.app.AlertDialog.BUTTON_NEGATIVE).performClick();
        idleMainLooper();
        assertEquals("http://maps.google.com/maps?daddr=47.493,19.053", shadowOf(app).getNextStartedActivity().getDataString());
    }

    @Test
    public void aMessageWithAShortVideoLinkAndAnEmptyImageFirstIsShown() throws Exception {
        // The copy gets a new id, and a send time of now so that it is listed first. It also gets
        // a youtu.be short link and an empty entry before its image URLs.
        JsonObject added = stub.getServer().table("messages").get(0).getAsJsonObject().deepCopy();
        added.addProperty("id", 5);
        added.addProperty("sendTime", StubServer.now());
        added.addProperty("videoUrl", "https://youtu.be/bisztro01");
        added.addProperty("images", "|" + added.get("images").getAsString());
        stub.getServer().table("messages").add(added);
        // A second poll picks up the added message, and three feedback rows show that it was
        // processed.
        Robolectric.buildIntentService(MessageManagerIntentService.class).create().startCommand(0, 1);
        WaitFor.until(() -> stub.getServer().table("messageFeedback").size() == 3);

        MainActivity activity = MainActivityTest.launch();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idleMainLooper();
        ((ListView) activity.findViewById(R.id.lvMessages)).performItemClick(null, 0, 0);
        idleMainLooper();
        // The video row starts the short link unchanged, and the slide at position 1 must open the
        // viewer on kep_2.png despite the empty entry before it.
        assertEquals("https://youtu.be/bisztro01", clickAndGetStarted(activity.findViewById(R.id.tvVideo)).getDataString());

        SliderLayout slider = (SliderLayout) activity.findViewById(R.id.slider);
        slider.setCurrentPosition(1, false);
        Intent viewer = clickAndGetStarted(slider.getCurrentSlider().getView());
        String shown = viewer.getStringArrayExtra("urls")[viewer.getIntExtra("pos", -1)];
        assertTrue(shown, shown.endsWith("/files/images/kep_2.png"));
    }

    @Test
    public void unreadMarksFollowTheCountUntilTheInboxIsOpened() {
        MainActivity activity = MainActivityTest.launch();
        ShadowDialog.getLatestDialog().dismiss();
        NavigationView drawer = (NavigationView) activity.findViewById(R.id.navigation);
        // While messages are unread, the second drawer item carries the "(ÚJ)" mark.
        assertEquals("Üzenetek (ÚJ)", drawer.getMenu().getItem(1).getTitle());
        shadowOf(activity).clickMenuItem(R.id.menuNewMessage);
        // Robolectric only records the intent the menu item starts, so the test delivers it back
        // through onNewIntent as the activity would receive it.
        activity.onNewIntent(shadowOf(app).getNextStartedActivity());
        idleMainLooper();
        assertEquals("Üzenetek", drawer.getMenu().getItem(1).getTitle());
        assertEquals(0, prefs.getMessagesNumber());
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        // The last broadcast sets the launcher badge to 0, and the -1 default would show if the
        // extra were missing.
        assertEquals(0, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", -1));

        // A message arriving later marks the drawer again at the next resume; the drawer item opens the inbox.
        prefs.increaseMessage();
        // The pause and resume cycle makes the activity read the raised count again and restore
        // the mark; opening the inbox from the drawer then clears the mark and the count together.
        activity.onPause();
        activity.onResume();
        assertEquals("Üzenetek (ÚJ)", drawer.getMenu().getItem(1).getTitle());
        drawer.getMenu().performIdentifierAction(R.id.navigation_item_push, 0);
        idleMainLooper();
        assertEquals("Üzenetek", drawer.getMenu().getItem(1).getTitle());
        assertEquals(0, prefs.getMessagesNumber());
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.container) instanceof PushMessageListFragment);
    }
}
