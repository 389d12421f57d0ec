/*
 * Shows one news message on a detail screen. The message arrives serialized in the fragment
 * arguments. onCreateView restores it, or falls back to an empty Message, and wires the toolbar to
 * the activity's drawer. initCustomView then fills the collapsing title, an image slider, the text
 * and optional video, place, email, Facebook, web and phone cards. Each optional card is made
 * visible and given a click handler only when its field is non-null and non-empty. The images
 * array and webView field are kept so slider taps open the viewer at the right index and the video
 * follows the fragment's pause and resume.
 */
package org.renralor.android.g4partner.ui.fragment;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatTextView;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.misc.SpormanoApp;
import org.renralor.android.g4partner.model.Message;
import org.renralor.android.g4partner.traffipax.TraffipaxService;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.ImageViewerActivity;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.util.Logger;

public class MessageDetailFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {

    /**
     * Entries of the message's image string split on '|', including empty entries; slide positions
     * index into this array, so its order and length must stay as built in initCustomView.
     */
    private String[] images;
    private Message message;
    /**
     * Only assigned when the message has a video URL and stays null otherwise, which is why
     * onPause and onResume check it before use.
     */
    private WebView webView;

    /**
     * Stores the message under the "MSG" key as a Serializable, so it survives fragment recreation
     * from its arguments; onCreateView reads the same key back.
     */
    public static MessageDetailFragment newInstance(Message message) {
        Bundle args = new Bundle();
        args.putSerializable("MSG", message);

        MessageDetailFragment fragment = new MessageDetailFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_message_detail, container, false);

        // Without the "MSG" argument an empty Message is used so initCustomView still runs; that
        // method calls split on getImages() with no null check, so the message's images value must
        // be non-null.
        if (getArguments() != null && getArguments().containsKey("MSG")) {
            this.message = (Message) getArguments().getSerializable("MSG");
        } else {
            this.message = new Message();
        }

        // The cast requires the host activity to be an AppCompatActivity; the fragment's toolbar
        // becomes the activity's action bar each time the view is created.
        AppCompatActivity parentActivity = (AppCompatActivity) getActivity();

        Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.anim_toolbar);
        parentActivity.setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar();

        DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);

        // The drawer toggle is attached only when the host layout contains drawerLayout; syncState
        // makes the toolbar's navigation icon match the drawer's current open or closed state.
        if (drawerLayout != null) {
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

            drawerLayout.setDrawerListener(drawerToggle);
            drawerToggle.syncState();
        }

        // Runs after the message field is resolved above, because initCustomView reads it for
        // every view it fills.
        initCustomView(rootView);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * Hírfolyam észtevételeinek, eseményeinek rátöltése a UI-ra.
     *
     * @param view
     */
    private void initCustomView(View view) {
        // A transparent expanded title hides the subject while the toolbar is expanded, so it only
        // appears once collapsed; tvSubject below shows the subject in the body.
        CollapsingToolbarLayout collapsingToolBar = (CollapsingToolbarLayout) view.findViewById(R.id.collapsing_toolbar);
        collapsingToolBar.setTitle(message.getSubject());
        collapsingToolBar.setExpandedTitleColor(Color.TRANSPARENT);

        SliderLayout imageSlider;
        imageSlider = (SliderLayout) view.findViewById(R.id.slider);
        // Splits the '|'-separated image list. For example "a.jpg||b.jpg" gives three entries with
        // an empty middle one; String.split drops trailing empty strings.
        images = message.getImages().split("\\|");
        // imgPos advances for every entry, empty or not, so each slide's stored position equals
        // its index in images; with "a.jpg||b.jpg" the two slides get positions 0 and 2.
        int imgPos = 0;
        for (String s : images) {
            if (!s.equals("")) {
                Logger.d(s);
                TextSliderView textSliderView = new TextSliderView(getActivity());
                // Slides load through the application's shared Picasso instance, which requires
                // the application object to be a SpormanoApp.
                textSliderView.setPicasso(((SpormanoApp) getActivity().getApplication()).getPicasso());
                textSliderView
                        .image(s)
                        .setScaleType(BaseSliderView.ScaleType.CenterInside)
                        .setOnSliderClickListener(this);

                //add your extra information
                textSliderView.bundle(new Bundle());

                // The position travels in the slide's own bundle and is read back in onSliderClick
                // when the slide is tapped.
                textSliderView.getBundle()
                        .putInt("pos", imgPos);
                imageSlider.addSlider(textSliderView);
            }
            imgPos++;
        }

        // Accordion page transition, an indicator at the bottom centre, and 4000 ms between
        // automatic slide changes.
        imageSlider.setPresetTransformer(SliderLayout.Transformer.Accordion);
        imageSlider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        imageSlider.setCustomAnimation(new DescriptionAnimation());
        imageSlider.setDuration(4000);

        AppCompatTextView tvSubject = (AppCompatTextView) view.findViewById(R.id.tvSubject);
        tvSubject.setText(message.getSubject());

        AppCompatTextView tvContent = (AppCompatTextView) view.findViewById(R.id.tvContent);
        tvContent.setText(message.getMsg());

        // The video card is shown only for a non-null, non-empty video URL; otherwise it keeps its
        // layout default and webView stays null.
        if (message.getVideoUrl() != null && !message.getVideoUrl().equals("")) {
            CardView cvVideo = (CardView) view.findViewById(R.id.cvVideo);
            cvVideo.setVisibility(View.VISIBLE);

            // Youtube video megjelenítése
            String videoId = Uri.parse(message.getVideoUrl()).getQueryParameter("v");

            Display display = getActivity().getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;
            webView = (WebView) view.findViewById(R.id.wvVideo);
            // JavaScript is enabled for the embedded player, and setting a WebViewClient makes
            // navigation load inside this view instead of being handed to a browser.
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient());
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
            webView.setWebViewClient(new WebViewClient());
            // Turns a watch URL into an embed URL by plain text replacement, so ".../watch?v=abc"
            // becomes ".../embed/abc"; a URL without "watch?v=" passes through unchanged.
            String videoUrl = message.getVideoUrl().replace("watch?v=", "embed/");
            // The iframe is sized in viewport units, 100vw wide and 56.25vw high, a 16:9 ratio
            // since 9 / 16 = 0.5625.
            String content = "<iframe style=\"width: 100vw; height: 56.25vw;\" src=\""+ videoUrl +"\" frameborder=\"0\" allowfullscreen></iframe>";
            // With a null base URL the HTML is loaded as inline data, and the iframe then fetches
            // the player from its src.
            webView.loadDataWithBaseURL(null, content, "text/html", "utf-8", null);

            View tvVideo = view.findViewById(R.id.tvVideo);
            // Tapping the video title sends the unchanged video URL in an ACTION_VIEW intent, so
            // any installed handler can play it outside the WebView.
            tvVideo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(message.getVideoUrl())));
                }
            });


        }

        // Ha nincs megadva a helyszín, akkor ne jelenjen meg az adott rész
        if ((message.getSettlement() != null && !message.getSettlement().equals(""))
                || (message.getPlace() != null && !message.getPlace().equals(""))) {
            // The place card appears when either settlement or place is set; either one may still
            // be null, so both are normalized to empty strings first.
            CardView cvPlace = (CardView) view.findViewById(R.id.cvPlace);
            cvPlace.setVisibility(View.VISIBLE);
            String settlement = message.getSettlement() == null ? "" : message.getSettlement();
            String place = message.getPlace() == null ? "" : message.getPlace();
            // The comma separator is added only when both parts are present: settlement "X" and
            // place "Y" give "X, Y", while place "Y" alone gives "Y".
            if (!settlement.equals("") && !place.equals("")) {
                settlement += ", ";
            }
            AppCompatTextView tvPlace = (AppCompatTextView) view.findViewById(R.id.tvPlace);
            tvPlace.setText(settlement + place);

            cvPlace.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The map flow in showShopOnMaps navigates to the message's latitude and
                    // longitude, not to the text shown on the card.
                    showShopOnMaps();
                }
            });
        }

        // Ha be volt állítva email, akkor légy hozzá interakcióra kerülhető elem
        if (!(message.getEmail() == null || message.getEmail().equals(""))) {
            CardView cvEmail = (CardView) view.findViewById(R.id.cvEmail);
            cvEmail.setVisibility(View.VISIBLE);
            AppCompatTextView tvEmail = (AppCompatTextView) view.findViewById(R.id.tvEmail);
            tvEmail.setText(message.getEmail());

            cvEmail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // Uri.fromParts builds a mailto URI from the address; ACTION_SENDTO with
                        // that URI targets email apps, and the chooser lets the user pick one.
                        Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                                "mailto", message.getEmail(), null));
                        Intent i = Intent.createChooser(emailIntent, getActivity().getString(R.string.send_email));
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(i);
                    } catch (Exception e) {
                        Logger.d(e.getMessage());
                    }
                }
            });
        }

        // Ha volt megadva facebook honlap, akkor légy hozzá interakcióra kerülhető elem
        if (!(message.getFacebookUrl() == null || message.getFacebookUrl().equals(""))) {
            CardView cvFacebook = (CardView) view.findViewById(R.id.cvFacebook);
            cvFacebook.setVisibility(View.VISIBLE);

            cvFacebook.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Facebook alkalmazás, ha telepítve van, különben böngésző
                    Intent intent;
                    try {
                        // getPackageInfo throws when the Facebook app package is not installed,
                        // and that exception selects the plain URL branch below.
                        getContext().getPackageManager().getPackageInfo("com.facebook.katana", 0);
                        // With the app installed, every "https" in the stored URL is replaced by
                        // "fb" to build the URI passed to it.
                        intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getFacebookUrl().replace("https", "fb")));
                    } catch (Exception e) {
                        try {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(message.getFacebookUrl()));
                        } catch (Exception e2) {
                            Logger.d(e2.getMessage());
                            // If even the plain URL cannot be turned into an intent, the tap is
                            // abandoned after logging.
                            return;
                        }
                    }
                    try {
                        getContext().startActivity(intent);
                    } catch (Exception e2) {
                        Logger.d(e2.getMessage());
                    }
                }
            });
        }

        // Webhelyhez kötés a beállított cím szerint
        if (!(message.getWeb() == null || message.getWeb().equals(""))) {
            CardView cvWeb = (CardView) view.findViewById(R.id.cvWeb);
            cvWeb.setVisibility(View.VISIBLE);
            AppCompatTextView tvWeb = (AppCompatTextView) view.findViewById(R.id.tvWeb);
            tvWeb.setText(message.getWeb());

            cvWeb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        String url = message.getWeb();
                        if (!(url.startsWith("https://") || url.startsWith("http://"))) {
                            url = "http://" + url;
                        }
                        intent.setData(Uri.parse(url));
                        getActivity().startActivity(intent);
                    } catch (Exception e) {
                        Logger.d(e.getMessage());
                    }
                }
            });
        }

        // Ha be volt állítva telefonszám, akkor légy hozzá interakcióra kerülhető elem
        if (!(message.getPhone() == null || message.getPhone().equals(""))) {
            CardView cvPhone = (CardView) view.findViewById(R.id.cvPhone);
            cvPhone.setVisibility(View.VISIBLE);
            AppCompatTextView tvPhone = (AppCompatTextView) view.findViewById(R.id.tvPhone);
            tvPhone.setText(message.getPhone());

            cvPhone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        // ACTION_DIAL only opens the dialer with the number filled in, so no call
                        // permission is needed and the user still confirms the call.
                        Intent callIntent = new Intent(Intent.ACTION_DIAL);
                        callIntent.setData(Uri.parse("tel:" + message.getPhone()));
                        callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        getActivity().startActivity(callIntent);
                    } catch (Exception e) {
                        Logger.d(e.getMessage());
                    }
                }
            });
        }
    }




    /**
     * Helyszín megnyitása térképen, opcionális traffipax figyeléssel.
     */
    private void showShopOnMaps() {
        // Asks whether TraffipaxService should run during navigation. Both answers open Maps
        // navigation to the message's coordinates; only "yes" also starts the service with the
        // "btn" extra set to true.
        try {
            new android.app.AlertDialog.Builder(getActivity())
                    .setTitle("Traffipax figyelés")
                    .setMessage("Elindítja a navigáció alatti traffipax figyelést?")
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent i = new Intent(getActivity(), TraffipaxService.class);
                            i.putExtra("btn", true);
                            getActivity().startService(i);

                            // daddr sets the navigation destination; latitude 47.5 and longitude
                            // 19.0 produce "...maps?daddr=47.5,19.0". setClassName pins the intent
                            // to the Maps activity, so startActivity throws
                            // ActivityNotFoundException when that app is absent.
                            Intent map = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/maps?daddr=" + message.getLat() + "," + message.getLon()));
                            map.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            map.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(map);
                        }
                    })
                    .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();

                            Intent map = new Intent(Intent.ACTION_VIEW, Uri
                                    .parse("http://maps.google.com/maps?daddr=" + message.getLat() + "," + message.getLon()));
                            map.setClassName("com.google.android.apps.maps", "com.google.android.maps.MapsActivity");
                            map.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            getActivity().startActivity(map);
                        }
                    })
                    .setIcon(android.R.drawable.ic_dialog_alert).show();
        } catch (ActivityNotFoundException e) {
            // Tells the user the maps app was not found; its only button dismisses the dialog.
            android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getActivity());
            alertDialog.setTitle(getActivity().getString(R.string.error)).setMessage(getActivity().getString(R.string.maps_not_found_pls_download)).setPositiveButton("OK", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            alertDialog.create().show();
        } catch (Exception e) {
            Logger.e(e.getMessage());
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        // The WebView is paused together with the fragment so the embedded page and its scripts
        // stop running while the screen is hidden, then resume in onResume.
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onSliderClick(BaseSliderView slider) {
        // The stored position indexes the full images array, empty entries included, so the viewer
        // opens on the picture that was tapped.
        startActivity(ImageViewerActivity.getIntent(images, slider.getBundle().getInt("pos"), getContext()));
    }

    public Message getMessage() {
        return message;
    }

    /**
     * Replacing the message does not refresh existing views; initCustomView reads the field only
     * while onCreateView builds the layout.
     */
    public void setMessage(Message message) {
        this.message = message;
    }
}
