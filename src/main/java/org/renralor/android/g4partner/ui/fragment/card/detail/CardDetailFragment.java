/*
 * Shows and edits a single Card. The fields are filled from the card passed in the arguments, or
 * from a new Card. Front and back photos are picked through a camera or gallery chooser, cropped
 * in a CropFragment dialog, and written into the card's photo URLs, and the barcode can be filled
 * from a scanner dialog. Saving writes the card to the local database. If a token is stored, it
 * then uploads the card and any local photo files in a background task and saves the card again
 * under the server id. outputFileUri and coverPhoto are shared by the chooser, the result handler
 * and cropFinished, so a crop goes to whichever side was chosen last.
 */
package org.renralor.android.g4partner.ui.fragment.card.detail;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.JsonObject;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Target;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import me.dm7.barcodescanner.zbar.BarcodeFormat;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.util.BarcodeScannerFragment;
import org.renralor.android.g4partner.util.BarcodeUtils;
import org.renralor.android.g4partner.util.Dialogs;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import retrofit.mime.TypedFile;

public class CardDetailFragment extends BaseFragment implements BarcodeScannerFragment.ScanListener {
    /**
     * Request code set on the scanner and crop dialogs when this fragment is made their target.
     */
    public static final int FRAGMENT_REQUEST_CODE = 23432;
    @BindView(R.id.etCardNumber)
    EditText etCardNumber;
    @BindView(R.id.etCardName)
    EditText etCardName;
    @BindView(R.id.etCardBarcode)
    EditText etCardBarcode;
    @BindView(R.id.etCardComment)
    EditText etCardComment;
    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    private Card card;
    /**
     * Local destination of the photo being taken or cropped. openImageIntent sets it, it is given
     * to the camera apps and to the crop dialog, and cropFinished reads it.
     */
    private Uri outputFileUri;
    /**
     * Side that the next cropped image belongs to: true for the front (cover), false for the back.
     */
    private boolean coverPhoto = false;
    /** Kept here because the image loader holds its targets only weakly. */
    private Target coverTarget;

    /**
     * Stores the card in the arguments under key "CARD" as a Serializable, so onCreateView reads
     * it again when the fragment is recreated.
     */
    public static CardDetailFragment newInstance(Card card) {
        Bundle args = new Bundle();
        args.putSerializable("CARD", card);
        CardDetailFragment fragment = new CardDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_detail, container, false);
        ButterKnife.bind(this, rootView);
        // Without that argument a new empty Card is edited instead.
        if (getArguments() != null && getArguments().containsKey("CARD")) {
            card = (Card) getArguments().getSerializable("CARD");
        } else {
            card = new Card();
        }
        // The photo destination and side chosen before the activity was recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("uri")) {
            outputFileUri = Uri.parse(savedInstanceState.getString("uri"));
            coverPhoto = savedInstanceState.getBoolean("cover");
        }
        // Installs this screen's toolbar as the action bar and links it to the activity's drawer.
        // The host must be an AppCompatActivity with a view R.id.drawerLayout, otherwise the casts
        // or the setDrawerListener call fail.
        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar();
        DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(((AppCompatActivity) getActivity()), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // init needs both card and the bound views, so it runs after ButterKnife.bind and after
        // card is set.
        init();
        return rootView;
    }

    /**
     * Loads the photos and fills the text fields from card; a null field leaves its view as laid
     * out.
     */
    private void init() {
        if (card.getCoverPhotoUrl() != null) {
            // For a card with id 0, the cover is fetched as a bitmap and copied into a local PNG,
            // so its URL becomes a file: URI and onSaveClick uploads it as a file. Other cards
            // only display the cover.
            if (card.getId() == 0) {
                // Assigning the Target to coverTarget within the call keeps it alive until the
                // bitmap arrives.
                ConnUtils.getCardLoaderPicasso(getContext()).load(Uri.parse(card.getCoverPhotoUrl())).into(coverTarget = new Target() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, Picasso.LoadedFrom from) {
                        ivCover.setImageBitmap(bitmap);
                        FileOutputStream out = null;

                        try {
                            // If the write fails, the stack trace is printed and the cover URL
                            // stays remote, so saving will not upload it as a file.
                            File f = new File(Environment.getExternalStorageDirectory() + File.separator + ".Ampego" + File.separator + System.currentTimeMillis() + ".png");
                            f.getParentFile().mkdirs();
                            out = new FileOutputStream(f);
                            // For PNG the quality value 90 has no effect, because the format is
                            // lossless.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
                            card.setCoverPhotoUrl(Uri.fromFile(f).toString());
                        } catch (Exception e) {
                            e.printStackTrace();
                        } finally {
                            try {
                                if (out != null) {
                                    out.close();

                                }
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }

                    }

                    // A failed load leaves both the cover image and the cover URL unchanged.
                    @Override
                    public void onBitmapFailed(Drawable errorDrawable) {

                    }

                    @Override
                    public void onPrepareLoad(Drawable placeHolderDrawable) {

                    }
                });
            } else {
                ConnUtils.getCardLoaderPicasso(getContext()).load(Uri.parse(card.getCoverPhotoUrl())).into(ivCover);
            }
        }
        if (card.getBackPhotoUrl() != null) {
            ConnUtils.getCardLoaderPicasso(getContext()).load(Uri.parse(card.getBackPhotoUrl())).into(ivBack);

        }
        // A name containing the fixed placeholder text is not put into the field, so unless the
        // user types a name, saving replaces it with the field's text.
        if (card.getName() != null && !card.getName().contains("Egyéb kártya")) {
            etCardName.setText(card.getName());
        }
        if (card.getNumber() != null) {
            etCardNumber.setText(card.getNumber());
        }
        if (card.getBarcode() != null) {
            etCardBarcode.setText(card.getBarcode());
        }
        if (card.getComment() != null) {
            etCardComment.setText(card.getComment());
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    @OnClick(R.id.btnSave)
    public void onSaveClick() {
        // Copies all four fields back into card; an empty field is stored as an empty string, not
        // as null.
        card.setName(etCardName.getText().toString());
        card.setNumber(etCardNumber.getText().toString());
        card.setBarcode(etCardBarcode.getText().toString());
        card.setComment(etCardComment.getText().toString());
        final DatabaseActions databaseActions = new DatabaseActions(getActivity());
        // The card is stored locally first, so it is kept even when there is no token or the
        // upload fails.
        databaseActions.saveCard(card);
        final String token = new PrefsSaveUtil(getContext()).getToken();
        if (token != null) {
            // Toasts use the application context so they can still appear after this fragment is
            // gone.
            final Context context = getContext().getApplicationContext();
            new AsyncTask<Void, Void, Void>() {
                // doInBackground writes success and id, and onPostExecute reads them; AsyncTask
                // runs onPostExecute afterwards on the main thread.
                boolean success = false;
                int id = 0;

                @Override
                protected void onPreExecute() {
                    Dialogs.getDefaultInstance().showProgressDialog(getContext(), "Kártya feltöltése folyamatban", "Kérlek várj...", false, null);

                }

                @Override
                protected Void doInBackground(Void... voids) {
                    try {
                        JsonObject rsult;
                        // An uploaded card is updated under its own id, and card_id is added to
                        // the reply so both branches continue the same way. A new card is created
                        // instead, and its reply must carry card_id.
                        if (card.isUploaded()) {

                            rsult = ConnUtils.getRestEndpointInterface().updateCardOnServer(card, token, card.getId());
                            rsult.addProperty("card_id", card.getId());
                        } else {
                            rsult = ConnUtils.getRestEndpointInterface().putCardToServer(card, token);
                        }
                        // A reply without card_id leaves success false, so the photos are not
                        // sent.
                        if (rsult.has("card_id")) {
                            int id = rsult.get("card_id").getAsInt();
                            JsonObject imgResult = null;
                            // Only URLs that do not start with "http" are uploaded as files, such
                            // as the file: URIs from cropping or the cover copy.
                            if (card.getCoverPhotoUrl() != null && !card.getCoverPhotoUrl().startsWith("http")) {
                                imgResult = ConnUtils.getRestEndpointInterface().putFrontCardImage(new TypedFile("image/*", new File(URI.create(card.getCoverPhotoUrl()))), id, token);

                            }
                            // A photo upload fails unless its reply has status "posted". Returning
                            // here ends the task with success false, even though the card data
                            // itself was already sent.
                            if (imgResult != null && !(imgResult.has("status") && imgResult.get("status").getAsString().equals("posted"))) {
                                return null;
                            }
                            JsonObject backResult = null;
                            if (card.getBackPhotoUrl() != null && !card.getBackPhotoUrl().startsWith("http")) {
                                backResult = ConnUtils.getRestEndpointInterface().putBackCardImage(new TypedFile("image/*", new File(URI.create(card.getBackPhotoUrl()))), id, token);

                            }
                            if (backResult != null && !(backResult.has("status") && backResult.get("status").getAsString().equals("posted"))) {
                                return null;
                            }
                            // Both photos were either accepted or skipped, so the server id is
                            // kept for onPostExecute.
                            this.id = id;
                            success = true;
                        }
                    } catch (Exception e) {
                        // Any network or parsing error is only logged and leaves success false.
                        Logger.e(e.getMessage());
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void aVoid) {
                    Dialogs.getDefaultInstance().hideProgressDialog();
                    if (success) {
                        // The card is removed while it still holds its old id, then saved again
                        // with the server id and the uploaded flag.
                        databaseActions.removeCard(card);
                        card.setId(id);
                        card.setUploaded(true);
                        databaseActions.saveCard(card);

                        Toast.makeText(context, "A kártya sikeresen feltöltésre került a szerverre", Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(context, "A kártya feltöltése nem sikerült, próbáld meg később", Toast.LENGTH_LONG).show();
                    }
                    // Runs on both outcomes and pops two entries, leaving this screen and the one
                    // beneath it, unless the screen was left or recreated meanwhile.
                    if (isAdded()) {
                        getActivity().getSupportFragmentManager().popBackStack();
                        getActivity().getSupportFragmentManager().popBackStack();
                    }

                }
            }.execute();
        } else {
            Toast.makeText(getContext(), "A kártya elmentésre került, de nem lett feltöltve a szerverre. A feltöltéshez jelentkezz be.", Toast.LENGTH_LONG).show();

            // Without a token, the same two back-stack entries are popped immediately.
            getActivity().getSupportFragmentManager().popBackStack();
            getActivity().getSupportFragmentManager().popBackStack();
        }

    }

    @OnClick(R.id.btnCover)
    public void onCoverPhotoClick() {
        // Marks that the next cropped image is the front.
        coverPhoto = true;
        openImageIntent();

    }

    @OnClick(R.id.btnBack)
    public void onBackPhotoClick() {
        coverPhoto = false;
        openImageIntent();
    }

    @OnClick(R.id.ivCamera)
    public void onBarcodeScanClick() {
        // This fragment is made the scanner dialog's target, and the scanned text arrives in
        // onScanFinished.
        DialogFragment dial = new BarcodeScannerFragment();
        dial.setTargetFragment(this, FRAGMENT_REQUEST_CODE);
        dial.setStyle(DialogFragment.STYLE_NORMAL, R.style.ImageDialog);
        dial.show(getActivity().getSupportFragmentManager(), "");

    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }

    /**
     * Builds a chooser with a gallery picker, a content picker, and one entry per camera app, each
     * told to write to a new timestamped PNG. The result returns to onActivityResult with code
     * 1221.
     */
    public void openImageIntent() {
        // Determine Uri of camera image to save.
        File root = new File(android.os.Environment.getExternalStorageDirectory() + File.separator + ".Ampego" + File.separator);
        root.mkdirs();
        final String fname = System.currentTimeMillis() + ".png";
        final File sdImageMainDirectory = new File(root, fname);
        // Set before any result arrives; onActivityResult and cropFinished both rely on it, and
        // onSaveInstanceState keeps it across recreation.
        outputFileUri = Uri.fromFile(sdImageMainDirectory);
        // Camera.
        final List<Intent> cameraIntents = new ArrayList<Intent>();
        final Intent captureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        final PackageManager packageManager = getActivity().getPackageManager();
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
        final List<ResolveInfo> listCam = packageManager.queryIntentActivities(captureIntent, 0);
        // One explicit intent per camera app, so each appears as its own chooser entry with the
        // output file set.
        for (ResolveInfo res : listCam) {
            final String packageName = res.activityInfo.packageName;
            final Intent intent = new Intent(captureIntent);
            intent.setComponent(new ComponentName(res.activityInfo.packageName, res.activityInfo.name));
            intent.setPackage(packageName);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
            cameraIntents.add(intent);
        }
        // Filesystem.
        final Intent galleryIntent = new Intent();
        galleryIntent.setType("image/*");
        galleryIntent.setAction(Intent.ACTION_PICK);
        final Intent drive = new Intent();
        drive.setType("image/*");
        drive.setAction(Intent.ACTION_GET_CONTENT);
        // The GET_CONTENT picker goes into the extra entries alongside the cameras, while the
        // gallery pick is the chooser's main intent.
        cameraIntents.add(drive);
        // Chooser of filesystem options.
        Intent chooserIntent = Intent.createChooser(galleryIntent, "Select Source");
        // Add the camera options.
        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, cameraIntents.toArray(new Parcelable[cameraIntents.size()]));
        startActivityForResult(chooserIntent, 1221);

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

    }

    public void openImageIntentAdapter() {

    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
        // Cancelled or unrelated results are ignored, so the card's photos stay unchanged.
        if (resultCode == AppCompatActivity.RESULT_OK) {
            if (requestCode == 1221) {

                // No result intent, or a capture action, means the image came from the camera.
                final boolean isCamera;
                if (data == null) {
                    isCamera = true;
                } else {
                    final String action = data.getAction();
                    if (action == null) {
                        isCamera = false;
                    } else {
                        isCamera = action.equals(MediaStore.ACTION_IMAGE_CAPTURE);
                    }
                }


                // Example: a camera returns no data, so dataUri is outputFileUri. A gallery pick
                // returns data with no action, so dataUri is the picked content Uri.
                Uri dataUri = isCamera ? outputFileUri : data == null ? null : data.getData();

                openCropFragment(dataUri);
            }
        }
    }

    private void openCropFragment(Uri dataUri) {
        Logger.d(dataUri);
        // The crop dialog receives the source image plus outputFileUri, and cropFinished later
        // loads the image from outputFileUri.
        DialogFragment dial = CropFragment.newInstance(dataUri, outputFileUri);
        dial.setTargetFragment(this, FRAGMENT_REQUEST_CODE);
        dial.setStyle(DialogFragment.STYLE_NORMAL, R.style.ImageDialog);
        dial.show(getActivity().getSupportFragmentManager(), "");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved only while a destination exists, matching the check in onCreateView. coverPhoto is
        // saved with it so the crop still reaches the right side after recreation.
        if (outputFileUri != null) {
            outState.putString("uri", outputFileUri.toString());
            outState.putBoolean("cover", coverPhoto);
        }

        super.onSaveInstanceState(outState);
    }

    /**
     * Needs outputFileUri set by openImageIntent. Storing it as the chosen side's URL makes
     * onSaveClick upload it as a local file.
     */
    public void cropFinished() {
        if (coverPhoto) {
            card.setCoverPhotoUrl(outputFileUri.toString());
            ConnUtils.getCardLoaderPicasso(getContext()).load(outputFileUri).into(ivCover);
        } else {
            card.setBackPhotoUrl(outputFileUri.toString());
            ConnUtils.getCardLoaderPicasso(getContext()).load(outputFileUri).into(ivBack);
        }
    }

    @Override
    public void onScanFinished(String text, BarcodeFormat barcodeFormat) {
        // The barcode type goes onto the card at once, while the text reaches the card only when
        // the user saves.
        etCardBarcode.setText(text);
        card.setBarcodeType(BarcodeUtils.getFormatString(barcodeFormat));
    }
}
