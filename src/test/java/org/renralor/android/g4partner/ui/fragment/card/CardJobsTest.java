/*
 * Robolectric tests drive MainActivity's loyalty-card screens from start to finish against the
 * stub server. Each test seeds the local card database and the token in PrefsSaveUtil, opens the
 * wallet through openWallet, then clicks views and checks grid tiles, toasts, the database and the
 * server's "cards" table. Every helper reads views through the shared activity field, which rotate
 * replaces, so views are looked up again after a rotation. rotateWhileRunning holds back the
 * AsyncTask a click starts and runs it after the recreate, so results reach the new activity.
 * Barcodes are drawn or decoded with zxing through read.
 */
package org.renralor.android.g4partner.ui.fragment.card;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.alexvasilkov.gestures.views.GestureImageView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils;
import com.karumi.dexter.DexterActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.StubServerRule;
import org.renralor.android.g4partner.WaitFor;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.ui.ImageViewerActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.MainActivityTest;
import org.renralor.android.g4partner.ui.fragment.card.detail.CardDetailFragment;
import org.renralor.android.g4partner.ui.fragment.card.detail.CropFragment;
import org.renralor.android.g4partner.util.BarcodeScannerFragment;
import org.renralor.android.g4partner.util.BarcodeUtils;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.idleMainLooper;

/**
 * The loyalty-card jobs from the home tile itemMenuMyCards: wallet (J22), add / edit (J23), show and
 * delete (J24), upload icon (J25), as user teszt (token a1b2c3d4e5) of the stub server.
 */
@RunWith(RobolectricTestRunner.class)
public class CardJobsTest {

    /**
     * Stub server whose tables the tests read through getServer().table to check what the app
     * sent.
     */
    @Rule
    public StubServerRule server = new StubServerRule();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Tests seed this store before launching, so the wallet lists those cards next to the ones it
     * fetches.
     */
    private final DatabaseActions db = new DatabaseActions(app);
    /**
     * Set by openWallet, launch and rotate; helpers always read views through it, never through an
     * older instance.
     */
    private MainActivity activity;

    /**
     * Runs before each test, so every launched activity starts with the terms already marked
     * accepted.
     */
    @Before
    public void acceptTerms() {
        new PrefsSaveUtil(app).setAszfAccepted();
    }

    /**
     * Tests build cards kept only on the phone with id 0 and uploaded false; sort gives their
     * place in the wallet's order.
     */
    private static Card card(int id, String name, int sort, boolean uploaded) {
        Card card = new Card();
        card.setId(id);
        card.setName(name);
        card.setSort(sort);
        card.setUploaded(uploaded);
        return card;
    }

    /** Opens the wallet from the home tile as user teszt, or logged out with a null token. */
    private void openWallet(String token) {
        // A null token means logged out, "a1b2c3d4e5" is the token the stub server accepts and
        // "lejart" is one it refuses, as the tests below show.
        new PrefsSaveUtil(app).setToken(token);
        activity = MainActivityTest.launch();
        activity.findViewById(R.id.itemMenuMyCards).performClick();
        // Runs the posted fragment transaction and layout, so top() and the grid's child views
        // exist afterwards.
        idleMainLooper();
    }

    private Fragment top() {
        // Tests poll this to see when save or delete has returned to CardListFragment.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The names on the tiles of a card grid, in their order. */
    private List<String> tiles(int recyclerId) {
        // Only attached child views are read, so a tile scrolled off screen would not be listed;
        // the grids in these tests hold at most three cards.
        RecyclerView grid = (RecyclerView) activity.findViewById(recyclerId);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            names.add(((TextView) grid.getChildAt(i).findViewById(R.id.tvCardName)).getText().toString());
        }
        return names;
    }

    private View tile(int recyclerId, String name) {
        // indexOf gives -1 for an absent name and getChildAt(-1) gives null, so callers first wait
        // for the name to appear.
        return ((RecyclerView) activity.findViewById(recyclerId)).getChildAt(tiles(recyclerId).indexOf(name));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private JsonObject serverCard(int id) {
        // Linear scan of the server's cards by numeric id; null when absent, which the delete
        // tests assert.
        for (JsonElement card : server.getServer().table("cards")) {
            if (card.getAsJsonObject().get("id").getAsInt() == id) {
                return card.getAsJsonObject();
            }
        }
        return null;
    }

    /** The screen turns: the activity is made anew from its saved state. */
    private void rotate() {
        // The controller comes from the shadow's private field so that recreate() runs the real
        // save-and-restore cycle; the new instance then replaces the field.
        ActivityController<MainActivity> controller = ReflectionHelpers.getField(shadowOf(activity), "controller");
        controller.recreate();
        activity = controller.get();
        // Dexter asks again for the permissions, as at every start.
        for (Intent started; (started = shadowOf(app).getNextStartedActivity()) != null; ) {
            // The loop drains every started intent; only Dexter's activity is built, run through
            // its lifecycle once and destroyed, and the others are dropped.
            if (started.getComponent() != null && started.getComponent().getClassName().equals(DexterActivity.class.getName())) {
                Robolectric.buildActivity(DexterActivity.class, started).setup().pause().stop().destroy();
            }
        }
        idleMainLooper();
    }

    /** The screen turns while the task that the click starts is still running. */
    private void rotateWhileRunning(Runnable click) {
        List<Runnable> tasks = new ArrayList<>();
        // While the executor is overridden, the AsyncTask the click starts is only collected, not
        // run; passing null ends the override before the rotation.
        ShadowPausedAsyncTask.overrideExecutor(tasks::add);
        click.run();
        ShadowPausedAsyncTask.overrideExecutor(null);
        rotate();
        // Runs the first collected task after the recreate, so its result is delivered to the new
        // activity; get(0) throws if the click started no task.
        tasks.get(0).run();
        idleMainLooper();
    }

    /** Opens the edit screen of a card kept only on the phone. */
    private void editLocalCard(String token) throws Exception {
        // One phone-only card, opened and switched to its edit screen; the token decides whether
        // save will try to upload it.
        db.saveCard(card(0, "Piros Pont kártya", 1, false));
        openWallet(token);
        WaitFor.until(() -> tiles(R.id.recycler_view).contains("Piros Pont kártya"));
        tile(R.id.recycler_view, "Piros Pont kártya").performClick();
        idleMainLooper();
        activity.findViewById(R.id.btnEdit).performClick();
        idleMainLooper();
    }

    @Test
    public void walletFetchesServerCardsKeepingTheLocalOrderFiltersAndReorders() throws Exception {
        // The user had moved server card 101 behind a card kept only on this phone.
        db.saveCard(card(0, "Piros Pont kártya", 1, false));
        db.saveCard(card(101, "Zöld Drogéria kártya", 3, true));
        openWallet("a1b2c3d4e5");

        // Server card "Kék Áruház törzskártya" is fetched and shown between the seeded cards,
        // whose sorts 1 and 3 keep their relative order; the fetched card is also stored, giving
        // three rows.
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 3);
        assertEquals(Arrays.asList("Piros Pont kártya", "Kék Áruház törzskártya", "Zöld Drogéria kártya"), tiles(R.id.recycler_view));
        assertEquals(3, db.getCards().size());

        // "drog" matches "Drogéria" despite the capital D, so the filter matches part of the name
        // regardless of case.
        type(R.id.etCardSearch, "drog");
        idleMainLooper();
        assertEquals(Arrays.asList("Zöld Drogéria kártya"), tiles(R.id.recycler_view));
        // Clearing the search restores all three tiles, so positions 0 to 2 in the drag below
        // refer to the full list.
        type(R.id.etCardSearch, "");
        idleMainLooper();

        // A drop of the first tile on the last one, as the drag manager reports it.
        RecyclerView grid = (RecyclerView) activity.findViewById(R.id.recycler_view);
        // Moving position 0 to 2 turns [Piros, Kék, Zöld] into [Kék, Zöld, Piros]; the stored
        // order read back from db.getCards must match, so the move is persisted.
        WrapperAdapterUtils.findWrappedAdapter(grid.getAdapter(), CardAdapterDraggable.class).onMoveItem(0, 2);
        idleMainLooper();
        List<String> moved = Arrays.asList("Kék Áruház törzskártya", "Zöld Drogéria kártya", "Piros Pont kártya");
        assertEquals(moved, tiles(R.id.recycler_view));
        List<String> stored = new ArrayList<>();
        for (Card card : db.getCards()) {
            stored.add(card.getName());
        }
        assertEquals(moved, stored);
    }

    @Test
    public void newCardFromATemplateWithScannedBarcodeAndCroppedPhotoIsStoredUploadedAndEdited() throws Exception {
        openWallet("a1b2c3d4e5");
        activity.findViewById(R.id.btnNewCard).performClick();
        idleMainLooper();
        // The template grid lists three templates, loaded in the background.
        WaitFor.until(() -> tiles(R.id.rvCardTemplates).size() == 3);
        tile(R.id.rvCardTemplates, "Kék Áruház törzskártya").performClick();
        idleMainLooper();
        CardDetailFragment detail = (CardDetailFragment) top();
        assertEquals("Kék Áruház törzskártya", text(R.id.etCardName));
        // The template's cover is kept as a photo of the phone, so that it gets uploaded.
        WaitFor.until(() -> detail.getCard().getCoverPhotoUrl().startsWith("file:"));
        type(R.id.etCardNumber, "KA 0042 9911");
        type(R.id.etCardComment, "Pontgyűjtő");

        // The scanner reads an EAN-13 code from the camera's preview.
        activity.findViewById(R.id.ivCamera).performClick();
        idleMainLooper();
        BarcodeScannerFragment scanner = (BarcodeScannerFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        // The camera is read from the scanner view's private field so that the test can feed it a
        // preview frame.
        Camera camera = ReflectionHelpers.getField(scanner.getView(), "camera");
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix code = new MultiFormatWriter().encode("5991234567894", BarcodeFormat.EAN_13, size.width, size.height);
        // A preview buffer of width*height luminance bytes followed by width*height/2 chroma
        // bytes, left zero; a 640×480 preview gives 307200 + 153600 = 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int i = 0; i < size.width * size.height; i++) {
            // Byte i is column i % width, row i / width; a dark module becomes luminance 0 and a
            // light one 255.
            frame[i] = code.get(i % size.width, i / size.width) ? 0 : (byte) 255;
        }
        shadowOf(camera).invokePreviewCallback(frame);
        idleMainLooper();
        assertEquals("5991234567894", text(R.id.etCardBarcode));

        // The back photo is picked from the gallery and cropped.
        File picked = new File(app.getCacheDir(), "picked.png");
        // A real image from the stub files is copied into the cache so that the picked file has a
        // file: Uri.
        Files.copy(Paths.get("stubs/server/files/cards/egyeb.png"), picked.toPath());
        activity.findViewById(R.id.btnBack).performClick();
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        // The chooser started for result is answered with the picked file's Uri, which opens the
        // crop screen.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idleMainLooper();
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        crop.getView().findViewById(R.id.btnCrop).performClick();
        idleMainLooper();
        String back = detail.getCard().getBackPhotoUrl();
        // The crop writes a file whose Uri becomes the back photo; a nonzero length proves the
        // image was saved.
        assertTrue(new File(Uri.parse(back).getPath()).length() > 0);

        activity.findViewById(R.id.btnSave).performClick();
        WaitFor.until(() -> top() instanceof CardListFragment);
        // Saving with a token uploads the card before returning to the list.
        assertEquals("A kártya sikeresen feltöltésre került a szerverre", ShadowToast.getTextOfLatestToast());
        Card stored = detail.getCard();
        JsonObject uploaded = serverCard(stored.getId());
        assertTrue(stored.isUploaded());
        assertEquals(1, uploaded.get("userId").getAsInt());
        assertEquals("KA 0042 9911", uploaded.get("card_number").getAsString());
        assertEquals("5991234567894", uploaded.get("barcode").getAsString());
        assertEquals("EAN13", uploaded.get("barcode_type").getAsString());
        assertEquals(1, uploaded.get("loyalty_cards_id").getAsInt());
        // Image addresses are stored with the ${server} placeholder and point at
        // cardimages/<id>/front.
        assertEquals("${server}/cardimages/" + stored.getId() + "/front", uploaded.get("front_image").getAsString());
        // The placeholder is replaced with ConnUtils.getServerUrl() so that the uploaded back
        // image can be downloaded and compared byte for byte with the cropped file.
        String image = uploaded.get("back_image").getAsString().replace("${server}", ConnUtils.getServerUrl());
        try (InputStream in = new URL(image).openStream()) {
            assertTrue(Arrays.equals(Files.readAllBytes(Paths.get(Uri.parse(back).getPath())), in.readAllBytes()));
        }

        // Edited from the card's own screen (a new card comes first): update_card.php changes the
        // same server card.
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 3);
        // Server row count before the edit; an equal count afterwards shows the edit changed the
        // existing row instead of adding one.
        int count = server.getServer().table("cards").size();
        ((RecyclerView) activity.findViewById(R.id.recycler_view)).getChildAt(0).performClick();
        idleMainLooper();
        activity.findViewById(R.id.btnEdit).performClick();
        idleMainLooper();
        type(R.id.etCardComment, "Pontgyűjtő, 2x pont hétfőn");
        activity.findViewById(R.id.btnSave).performClick();
        WaitFor.until(() -> top() instanceof CardListFragment);
        assertEquals(count, server.getServer().table("cards").size());
        assertEquals("Pontgyűjtő, 2x pont hétfőn", serverCard(stored.getId()).get("note").getAsString());
        // An edit that leaves the photo alone keeps the same back image address.
        assertEquals(image, serverCard(stored.getId()).get("back_image").getAsString().replace("${server}", ConnUtils.getServerUrl()));
    }

    @Test
    public void cardIsShownWithItsBarcodeAtFullBrightnessThenDeletedHereAndOnTheServer() throws Exception {
        openWallet("a1b2c3d4e5");
        // The database starts empty, so the two tiles are the server's cards.
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 2);
        tile(R.id.recycler_view, "Zöld Drogéria kártya").performClick();
        idleMainLooper();
        // Showing a card forces full window brightness, which 313 checks is released afterwards.
        assertEquals(1.0f, activity.getWindow().getAttributes().screenBrightness, 0);
        // Decodes the barcode image shown on screen and checks both its text and format.
        Result read = read(((BitmapDrawable) ((ImageView) activity.findViewById(R.id.ivBarcode)).getDrawable()).getBitmap());
        assertEquals("5990000778816", read.getText());
        assertEquals(BarcodeFormat.EAN_13, read.getBarcodeFormat());
        assertEquals("5990000778816", text(R.id.tvBarcodeNumber));
        assertEquals("Név: Zöld Drogéria kártya\nKártyaszám: ZD-778816\nJegyzetek: Szülinapi kupon márciusban",
                text(R.id.tvCardDetails));

        activity.findViewById(R.id.btnDelete).performClick();
        idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        WaitFor.until(() -> top() instanceof CardListFragment);
        // Confirming the delete removes server card 101 as well as the local row.
        assertEquals(null, serverCard(101));
        assertEquals(WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, activity.getWindow().getAttributes().screenBrightness, 0);
        WaitFor.until(() -> tiles(R.id.recycler_view).equals(Arrays.asList("Kék Áruház törzskártya")));
        assertEquals(1, db.getCards().size());
    }

    @Test
    public void uploadIconUploadsACardKeptOnlyOnThePhoneWithItsPhoto() throws Exception {
        File cover = new File(app.getCacheDir(), "cover.png");
        Files.copy(Paths.get("stubs/server/files/cards/egyeb.png"), cover.toPath());
        Card local = card(0, "Piros Pont kártya", 1, false);
        // A cover photo on the card makes the upload set front_image on the server row.
        local.setCoverPhotoUrl(Uri.fromFile(cover).toString());
        db.saveCard(local);
        openWallet("a1b2c3d4e5");
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 3);

        tile(R.id.recycler_view, "Piros Pont kártya").findViewById(R.id.ivUploaded).performClick();
        WaitFor.until(() -> "A kártya sikeresen feltöltésre került a szerverre".equals(ShadowToast.getTextOfLatestToast()));
        // After upload the local card carries the server's id, which is then used to find its
        // server row.
        Card uploaded = db.getCardsSearch("Piros").get(0);
        assertTrue(uploaded.isUploaded());
        // Still three rows, so the upload updated the local card instead of adding a second copy.
        assertEquals(3, db.getCards().size());
        assertEquals("Piros Pont kártya", serverCard(uploaded.getId()).get("name").getAsString());
        assertEquals("${server}/cardimages/" + uploaded.getId() + "/front", serverCard(uploaded.getId()).get("front_image").getAsString());

        // A second tap is answered from the uploaded flag: a toast, and the server keeps its two
        // seeded cards plus this one.
        tile(R.id.recycler_view, "Piros Pont kártya").findViewById(R.id.ivUploaded).performClick();
        assertEquals("A kártya már fel lett töltve", ShadowToast.getTextOfLatestToast());
        assertEquals(3, server.getServer().table("cards").size());
    }

    @Test
    public void withoutATokenTheWalletAsksToLogInAndNewCardsStayOnThePhone() throws Exception {
        openWallet(null);
        // Without a token, opening the wallet shows a login prompt; its neutral button closes it.
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(((TextView) prompt.findViewById(android.R.id.message)).getText().toString().startsWith("Ahhoz, hogy a feltöltött"));
        prompt.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();

        activity.findViewById(R.id.btnNewCard).performClick();
        idleMainLooper();
        WaitFor.until(() -> tiles(R.id.rvCardTemplates).size() == 3);
        tile(R.id.rvCardTemplates, "Egyéb kártya").performClick();
        // The image loader holds its targets weakly: a collection before the cover arrives loses none.
        new Handler(Looper.getMainLooper()).post(System::gc);
        idleMainLooper();
        // This template leaves the name empty for the user to type.
        assertEquals("", text(R.id.etCardName));
        WaitFor.until(() -> ((CardDetailFragment) top()).getCard().getCoverPhotoUrl().startsWith("file:"));
        type(R.id.etCardName, "Könyvtári olvasójegy");
        activity.findViewById(R.id.btnSave).performClick();
        idleMainLooper();
        // Without a token the card is saved locally only and the toast asks the user to log in.
        assertEquals("A kártya elmentésre került, de nem lett feltöltve a szerverre. A feltöltéshez jelentkezz be.",
                ShadowToast.getTextOfLatestToast());
        assertTrue(top() instanceof CardListFragment);
        WaitFor.until(() -> tiles(R.id.recycler_view).equals(Arrays.asList("Könyvtári olvasójegy")));
        assertEquals(false, db.getCards().get(0).isUploaded());

        // The upload icon does nothing without a token.
        ShadowToast.reset();
        tile(R.id.recycler_view, "Könyvtári olvasójegy").findViewById(R.id.ivUploaded).performClick();
        idleMainLooper();
        // No toast at all and the server table keeps its two seeded cards.
        assertEquals(0, ShadowToast.shownToastCount());
        assertEquals(2, server.getServer().table("cards").size());
    }

    @Test
    public void aRefusedTokenLeavesTheCardOnThePhoneNotUploaded() throws Exception {
        db.saveCard(card(0, "Piros Pont kártya", 1, false));
        openWallet("lejart");
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 1);
        tile(R.id.recycler_view, "Piros Pont kártya").findViewById(R.id.ivUploaded).performClick();
        // The stub server refuses this token, so the upload reports failure and the local card
        // stays not uploaded.
        WaitFor.until(() -> "A kártya feltöltése nem sikerült, próbálja meg később".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(false, db.getCards().get(0).isUploaded());
        assertEquals(2, server.getServer().table("cards").size());
    }

    @Test
    public void aCoverPhotoPickedWhileTheScreenTurnedIsCroppedOntoTheCover() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/server/files/cards/egyeb.png"), picked.toPath());
        editLocalCard(null);
        activity.findViewById(R.id.btnCover).performClick();
        // The chooser is started before the rotation; its result goes to the new activity under
        // the original request code.
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        rotate();
        shadowOf(activity).callOnActivityResult(chooser.requestCode, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        idleMainLooper();
        CropFragment crop = (CropFragment) activity.getSupportFragmentManager().findFragmentByTag("");
        crop.getView().findViewById(R.id.btnCrop).performClick();
        idleMainLooper();
        // The crop screen's target fragment is the detail fragment restored after rotation; the
        // crop lands on its cover and leaves the back photo null.
        Card edited = ((CardDetailFragment) crop.getTargetFragment()).getCard();
        assertTrue(new File(Uri.parse(edited.getCoverPhotoUrl()).getPath()).length() > 0);
        assertEquals(null, edited.getBackPhotoUrl());
    }

    @Test
    public void theCropScreenTakesAPictureWithNoPlaceToSaveItAndClosesOnCrop() throws Exception {
        File picked = new File(app.getCacheDir(), "picked.png");
        Files.copy(Paths.get("stubs/server/files/cards/egyeb.png"), picked.toPath());
        activity = MainActivityTest.launch();
        // Started directly with null as its second argument; the crop click must still close it.
        CropFragment crop = CropFragment.newInstance(Uri.fromFile(picked), null);
        crop.show(activity.getSupportFragmentManager(), "crop");
        idleMainLooper();
        assertTrue(((GestureImageView) crop.getView().findViewById(R.id.gestureImageView)).getDrawable() != null);
        crop.getView().findViewById(R.id.btnCrop).performClick();
        idleMainLooper();
        assertFalse(crop.isAdded());
    }

    @Test
    public void theBackPhotoOfACardWithoutACoverOpensInTheViewer() throws Exception {
        File back = new File(app.getCacheDir(), "back.png");
        Files.copy(Paths.get("stubs/server/files/cards/egyeb.png"), back.toPath());
        Card local = card(0, "Piros Pont kártya", 1, false);
        local.setBackPhotoUrl(Uri.fromFile(back).toString());
        db.saveCard(local);
        openWallet(null);
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 1);
        tile(R.id.recycler_view, "Piros Pont kártya").performClick();
        idleMainLooper();
        activity.findViewById(R.id.ivBack).performClick();
        // Tapping the back photo starts the image viewer; building it from that intent must not
        // finish it at once.
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertFalse(Robolectric.buildActivity(ImageViewerActivity.class, viewer).setup().get().isFinishing());
    }

    @Test
    public void aCardDeletedWhileTheScreenTurnsIsGoneHereAndOnTheServer() throws Exception {
        openWallet("a1b2c3d4e5");
        WaitFor.until(() -> tiles(R.id.recycler_view).size() == 2);
        tile(R.id.recycler_view, "Zöld Drogéria kártya").performClick();
        idleMainLooper();
        activity.findViewById(R.id.btnDelete).performClick();
        idleMainLooper();
        // The delete task started by the confirmation is held until after the rotation, then run;
        // both the server and the database must lose the card.
        rotateWhileRunning(() -> {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
            idleMainLooper();
        });
        assertEquals(null, serverCard(101));
        assertEquals(1, db.getCards().size());
    }

    @Test
    public void aCardUploadedWhileTheScreenTurnsReportsItsUpload() throws Exception {
        editLocalCard("a1b2c3d4e5");
        // The upload started by save finishes after the rotation and still shows its toast and
        // marks the card uploaded.
        rotateWhileRunning(() -> activity.findViewById(R.id.btnSave).performClick());
        assertEquals("A kártya sikeresen feltöltésre került a szerverre", ShadowToast.getTextOfLatestToast());
        assertTrue(db.getCardsSearch("Piros").get(0).isUploaded());
    }

    /** A scanned code's format is stored as zbar names it and drawn by zxing in the same format. */
    @Test
    public void barcodeIsDrawnInTheFormatItWasScannedIn() throws Exception {
        // Each row holds a zbar format name, a sample value and the zxing format it must be drawn
        // in; ISBN13 is drawn as EAN-13.
        Object[][] samples = {
                {"EAN13", "5991234567894", BarcodeFormat.EAN_13}, {"ISBN13", "9789630000000", BarcodeFormat.EAN_13},
                {"EAN8", "96385074", BarcodeFormat.EAN_8}, {"UPCA", "036000291452", BarcodeFormat.UPC_A},
                {"UPCE", "01234565", BarcodeFormat.UPC_E}, {"I25", "00421187", BarcodeFormat.ITF},
                {"CODE39", "KARTYA 42", BarcodeFormat.CODE_39}, {"CODE128", "KA00421187", BarcodeFormat.CODE_128},
                {"CODABAR", "40156", BarcodeFormat.CODABAR}, {"QRCODE", "ZD-778816", BarcodeFormat.QR_CODE},
                {"PDF417", "ZD-778816", BarcodeFormat.PDF_417}};
        for (Object[] sample : samples) {
            // The zbar format is turned into the stored format string, which getFormat maps back
            // to a zxing format for drawing at 600×300.
            String type = BarcodeUtils.getFormatString(me.dm7.barcodescanner.zbar.BarcodeFormat.getFormatByName((String) sample[0]));
            Result read = read(BarcodeUtils.encodeAsBitmap((String) sample[1], BarcodeUtils.getFormat(type), 600, 300));
            assertEquals(sample[1], read.getText());
            assertEquals(sample[2], read.getBarcodeFormat());
        }
        // A code typed by hand has no format: Code 128 holds any text.
        assertEquals(BarcodeFormat.CODE_128, read(BarcodeUtils.encodeAsBitmap("OJ-2231/b", BarcodeUtils.getFormat(null), 600, 300)).getBarcodeFormat());
        // Empty text yields no bitmap.
        assertEquals(null, BarcodeUtils.encodeAsBitmap("", BarcodeUtils.getFormat(null), 600, 300));
    }

    /** Reads a drawn code on a white ground, as the screen shows it. */
    private static Result read(Bitmap bitmap) throws Exception {
        // Adds 50 white columns on each side as a quiet zone: a 600-wide bitmap becomes 700 wide
        // with the code in columns 50 to 649; rows are not padded.
        int width = bitmap.getWidth() + 100;
        int[] pixels = new int[width * bitmap.getHeight()];
        Arrays.fill(pixels, Color.WHITE);
        bitmap.getPixels(pixels, 50, width, 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, bitmap.getHeight(), pixels))));
    }
}
