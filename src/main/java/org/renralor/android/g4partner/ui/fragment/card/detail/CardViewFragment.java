/*
 * Shows one loyalty card full-screen and handles its edit and delete actions. The card arrives as
 * a serialized argument and is read once in onCreateView, then init fills the front and back
 * images, the barcode and a detail text from it. Edit swaps in CardDetailFragment for the same
 * card. Delete removes the card locally and, for uploaded cards, also on the server before leaving
 * the screen. Screen brightness is raised to full in onResume and put back in onPause, with the
 * previous value kept in a field between the two calls.
 */
package org.renralor.android.g4partner.ui.fragment.card.detail;

import android.content.DialogInterface;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.Spanned;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.zxing.WriterException;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.model.Card;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.ImageViewerActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.BarcodeUtils;
import org.renralor.android.g4partner.util.Dialogs;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Needs an AppCompatActivity host whose layout has a drawerLayout view, and a MainActivity host
 * for editing.
 */
public class CardViewFragment extends BaseFragment {

    @BindView(R.id.ivCover)
    ImageView ivCover;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    @BindView(R.id.ivBarcode)
    ImageView ivBarcode;
    @BindView(R.id.tvBarcodeNumber)
    TextView tvBarcodeNumber;
    @BindView(R.id.tvCardDetails)
    TextView tvCardDetails;

    /**
     * Set in onCreateView before init runs; every click handler reads it, so they assume the view
     * has been created.
     */
    private Card card;
    /**
     * Holds the window brightness from before onResume so that onPause can restore it; the initial
     * 0.0f is always overwritten first, because onResume runs before onPause.
     */
    private float brightness = 0.0f;


    /**
     * The card travels under the "CARD" key as a Serializable, so it survives the fragment being
     * recreated.
     */
    public static CardViewFragment newInstance(Card card) {
        Bundle args = new Bundle();
        args.putSerializable("CARD", card);
        CardViewFragment fragment = new CardViewFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_card_view, container, false);
        ButterKnife.bind(this, rootView);

        // Without a "CARD" argument an empty Card is shown instead, so the rest of the view code
        // never sees a null card.
        if (getArguments() != null && getArguments().containsKey("CARD")) {
            card = (Card) getArguments().getSerializable("CARD");
        } else {
            card = new Card();
        }

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        ((AppCompatActivity) getActivity()).getSupportActionBar();
        // Looked up on the activity, not on this fragment's view, so the toggle drives the host's
        // navigation drawer from this fragment's own toolbar.
        DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);

        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawerLayout.setDrawerListener(toggle);
        // syncState makes the toolbar icon match the drawer's current open or closed state.
        toggle.syncState();

        init();

        return rootView;
    }


    /**
     * All sizes scale with the display width in pixels, so the layout adapts to the device rather
     * than using fixed dimensions.
     */
    private void init() {
        Display display = getActivity().getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        if (card.getCoverPhotoUrl() != null) {
            // A target height of 0 lets Picasso keep the aspect ratio while scaling to the screen
            // width; a missing URL leaves the view empty.
            ConnUtils.getCardLoaderPicasso(getContext()).load(Uri.parse(card.getCoverPhotoUrl())).resize(width, 0).into(ivCover);
        }

        if (card.getBackPhotoUrl() != null) {
            ConnUtils.getCardLoaderPicasso(getContext()).load(Uri.parse(card.getBackPhotoUrl())).resize(width, 0).into(ivBack);
        }

        try {
            // The barcode bitmap is 80% of the screen width wide and 40% high; for a width of 1080
            // that gives 864 by 432 pixels.
            ivBarcode.setImageBitmap(BarcodeUtils.encodeAsBitmap(card.getBarcode(),
                    BarcodeUtils.getFormat(card.getBarcodeType()),
                    (int) (width * 0.8),
                    (int) (width * 0.4)));
        } catch (WriterException e) {
            // If encoding fails the barcode image stays blank, but the number below is still set,
            // so the card can be read from the text.
            Logger.e(e);
        }
        tvBarcodeNumber.setText(card.getBarcode());

        // Name, number and notes are joined with <br> and bold labels, then parsed as HTML into
        // styled text.
        tvCardDetails.setText(fromHtml("<b>Név:</b> " + card.getName()
                + "<br><b>Kártyaszám:</b> " + card.getNumber()
                + "<br><b>Jegyzetek:</b> " + card.getComment()));
    }


    private Spanned fromHtml(String text) {
        // FROM_HTML_MODE_LEGACY on API 24+ matches the behaviour of the one-argument call used below
        // that level.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Html.fromHtml(text, Html.FROM_HTML_MODE_LEGACY) : Html.fromHtml(text);
    }

    @OnClick(R.id.btnEdit)
    public void onEditClick() {
        ((MainActivity) getActivity()).replaceFragment(CardDetailFragment.newInstance(card));
    }

    @OnClick(R.id.btnDelete)
    public void onDeleteClick() {
        // Deletion is wired only to the negative button (labelled "Igen"); the positive button has
        // no listener and just closes the dialog.
        new AlertDialog.Builder(getContext())
                .setTitle("Biztosan törlöd a kártyát?")
                .setMessage("A művelet nem visszavonható")
                .setPositiveButton("Nem", null)
                .setNegativeButton("Igen", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The local copy is removed first, whatever the server call does later.
                        new DatabaseActions(getContext()).removeCard(card);

                        if (card.isUploaded()) {
                            // The token is read on the UI thread and captured as final, so the
                            // background task never touches preferences.
                            final String token = new PrefsSaveUtil(getContext()).getToken();
                            // The server delete runs off the UI thread, with a progress dialog
                            // that cannot be cancelled while it runs.
                            new AsyncTask<Void, Void, Void>() {

                                @Override
                                protected void onPreExecute() {
                                    Dialogs.getDefaultInstance().showProgressDialog(getContext(), "Törlés folyamatban",
                                            "Kérlek várj...", false, null);
                                }

                                @Override
                                protected Void doInBackground(Void... voids) {
                                    try {
                                        // Any failure, network or server, is only logged, so the
                                        // screen is still popped and the card stays deleted
                                        // locally.
                                        ConnUtils.getRestEndpointInterface().deleteCardFromServer(token, card.getId());
                                    } catch (Exception e) {
                                        Logger.e(e.getMessage());
                                    }

                                    return null;
                                }

                                @Override
                                protected void onPostExecute(Void aVoid) {
                                    Dialogs.getDefaultInstance().hideProgressDialog();
                                    // A screen left or recreated meanwhile is not popped again.
                                    if (isAdded()) {
                                        getActivity().getSupportFragmentManager().popBackStack();
                                    }
                                }
                            }.execute();
                        } else {
                            // A card that was never uploaded needs no server call, so the screen
                            // closes at once.
                            getActivity().getSupportFragmentManager().popBackStack();
                        }
                    }
                })
                .show();
    }

    @OnClick(R.id.ivBack)
    public void onBackClick() {
        // The back image sits after the cover in getUrls, so its index is 1 when a cover exists
        // and 0 when it does not.
        getActivity().startActivity(ImageViewerActivity.getIntent(getUrls(), card.getCoverPhotoUrl() != null ? 1 : 0, getActivity()));
    }

    @OnClick(R.id.ivCover)
    public void onCoverClick() {
        getActivity().startActivity(ImageViewerActivity.getIntent(getUrls(), 0, getActivity()));
    }

    /**
     * Returns the cover URL then the back URL, skipping missing ones, so the array has 0 to 2
     * entries.
     */
    private String[] getUrls() {
        List<String> urls = new ArrayList<>();
            if (card.getCoverPhotoUrl() != null) {
                urls.add(card.getCoverPhotoUrl());
            }
            if (card.getBackPhotoUrl() != null) {
                urls.add(card.getBackPhotoUrl());
            }
        return urls.toArray(new String[urls.size()]);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Full brightness while the card is shown; the previous value is restored in onPause
        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        // Read again on every resume, so onPause restores whatever was in effect just before this
        // screen appeared.
        brightness = layout.screenBrightness;
        layout.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getActivity().getWindow().setAttributes(layout);
    }

    @Override
    public void onPause() {
        super.onPause();
        WindowManager.LayoutParams layout = getActivity().getWindow().getAttributes();
        layout.screenBrightness = brightness;
        getActivity().getWindow().setAttributes(layout);
    }
}
