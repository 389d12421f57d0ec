/*
 * Loads banners for the saved current location off the UI thread, then fills a SliderLayout with
 * one slide per banner. The constructor starts the load at once, and init runs only after the
 * background call ends, on the UI thread through onPostExecute, so the banners list is read only
 * after the request has written it. Tapping a slide opens that banner's link in a viewing
 * activity, and the search icon opens an image viewer over all banner images, starting at the
 * slide on screen.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.misc.SpormanoApp;
import org.renralor.android.g4partner.model.Banner;
import org.renralor.android.g4partner.ui.ImageViewerActivity;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class BannerManager {

    private SliderLayout sliderLayout;
    private List<Banner> banners = new ArrayList<>();
    private MainActivity mainActivity;
    private ImageView ivSearch;

    public BannerManager(SliderLayout sliderLayout, ImageView ivSearch, MainActivity mainActivity) {
        this.sliderLayout = sliderLayout;
        this.mainActivity = mainActivity;
        this.ivSearch = ivSearch;
        // Starting the request here means the manager does all its work from construction, so a
        // caller need not keep a reference to it.
        getBanners();
    }

    private void getBanners() {
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    Logger.d("bannerek betöltése: kezdet");
                    PrefsSaveUtil prefs = new PrefsSaveUtil(mainActivity);
                    // Replaces the empty list on success. On any exception the error is logged and
                    // the list stays empty, so init then builds no slides.
                    banners = ConnUtils.getRestEndpointInterface()
                            .getBanners(prefs.getCurrentLocation().getLatitude(), prefs.getCurrentLocation().getLongitude());
                    Logger.d("bannerek betöltése: vége");
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the UI thread, which the slider and image view calls in init need.
                init();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private void init() {
        // i is each banner's index; it goes into the slide's bundle and into the same slot of
        // urls, so both stay aligned with banners.
        int i = 0;
        final String[] urls = new String[banners.size()];
        for (final Banner banner:  banners) {
            BaseSliderView textSliderView = new TextSliderView(mainActivity.getApplicationContext());
            textSliderView.setPicasso(((SpormanoApp) mainActivity.getApplication()).getPicasso());
            textSliderView
                    .description(banner.getText())
                    .image(banner.getImage())
                    .setScaleType(BaseSliderView.ScaleType.Fit)
                    .setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
                        @Override
                        public void onSliderClick(BaseSliderView slider) {
                            // Finds the banner through the index stored in the slide's bundle, so
                            // each slide opens its own banner's URL.
                            Banner banner = banners.get(slider.getBundle().getInt("pos"));
                            Uri uri = Uri.parse(banner.getUrl());
                            mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
                        }
                    });
            textSliderView.bundle(new Bundle());
            textSliderView.getBundle()
                    .putInt("pos", i);
            urls[i] = banner.getImage();
            i++;
            sliderLayout.addSlider(textSliderView);
            // The search icon is made visible only once a slide has been added; with no banners
            // its visibility stays as the layout set it.
            ivSearch.setVisibility(View.VISIBLE);
        }
        sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
        sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
        sliderLayout.setCustomAnimation(new DescriptionAnimation());
        sliderLayout.setDuration(4000);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Passes every image URL together with the slide currently shown, so the viewer
                // opens on the same picture.
                mainActivity.startActivity(ImageViewerActivity.getIntent(urls, sliderLayout.getCurrentPosition(),
                        mainActivity));
            }
        });
    }
}
