/*
 * Shows one point of interest full screen: a collapsing toolbar with an image slider above a list
 * of detail rows, plus a button that shares the details as text. newInstance stores the
 * PoiReszletek in the arguments, and onCreateView reads it back. onCreateView then builds the
 * DetailAdapter list, fills the slider, and hooks the toolbar into the activity's action bar and
 * drawer. Tapping a slide opens ImageViewerActivity at that image, and with no POI in the
 * arguments no view is created.
 */
package org.renralor.android.g4partner.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.misc.SpormanoApp;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.ui.misc.MarginDecoration;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.util.Logger;

public class DetailFragment extends BaseFragment implements BaseSliderView.OnSliderClickListener {

    private static final int MY_DATA_CHECK_CODE = 1234;
    RecyclerView recyclerView;
    /**
     * Kept whole for the image viewer, which receives every URL, including empty ones.
     */
    String[] urls;
    private TextToSpeech mTts;
    private PoiReszletek poi;

    /**
     * Argument key under which newInstance stores the parcelled POI.
     */
    public static String POI = "poi";

    /**
     * The framework recreates fragments through a public no-argument constructor, so it must
     * exist; newInstance is the path that sets the POI argument.
     */
    @Deprecated
    public DetailFragment() {
    }

    public static DetailFragment newInstance(PoiReszletek poiReszletek) {
        DetailFragment result = new DetailFragment();

        Bundle args = new Bundle();
        args.putParcelable(POI, poiReszletek);
        result.setArguments(args);

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reads the POI on every view creation, so a recreated fragment gets it back from the
        // retained arguments.
        if (getArguments() != null && getArguments().containsKey(POI)) {
            poi = getArguments().getParcelable(POI);
        }

        View rootView;
        if (poi == null) {
            Logger.d("detail fragment : poi = null");
            // Returning null leaves the fragment with no UI.
            rootView = null;
        } else {
            rootView = inflater.inflate(R.layout.fragment_detail, container, false);

            FloatingActionButton fab = (FloatingActionButton) rootView.findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    share();
                }
            });


            recyclerView = (RecyclerView) rootView.findViewById(R.id.scrollableview);
            // A one-column grid lays the rows out as a vertical list.
            recyclerView.setLayoutManager(new GridLayoutManager(getActivity(), 1));
            recyclerView.setItemAnimator(new DefaultItemAnimator());
            // The adapter shows its VoteDialog through this fragment manager.
            recyclerView.setAdapter(new DetailAdapter(poi, getActivity(), getFragmentManager()));

            recyclerView.addItemDecoration(new MarginDecoration(getActivity()));


            CollapsingToolbarLayout collapsingToolbarLayout =
                    (CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
            // Setting the title within the collapsing toolbar
            collapsingToolbarLayout.setTitle(poi.getService_title());
            // The title is transparent while the toolbar is expanded, so it only shows once the
            // toolbar collapses over the slider.
            collapsingToolbarLayout.setExpandedTitleColor(Color.TRANSPARENT);

            AppCompatActivity activity = (AppCompatActivity) getActivity();
            Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.anim_toolbar);
            // Makes this fragment's toolbar the activity's action bar; the drawer toggle below
            // attaches to the same toolbar.
            activity.setSupportActionBar(toolbar);


            SliderLayout slider = (SliderLayout) rootView.findViewById(R.id.slider);
            urls = poi.getImages();
            int i = 0;
            for (String url : urls) {
                // Empty URLs get no slide, but pos is the index in urls, which the viewer is given
                // whole. For example, urls {"", a, b} gives a pos 1 and b pos 2.
                if (!url.equals("")) {
                    Logger.d(url);
                    TextSliderView textSliderView = new TextSliderView(getActivity());
                    textSliderView.setPicasso(((SpormanoApp) getActivity().getApplication()).getPicasso());
                    textSliderView
                            .description(poi.getService_title())
                            .image(url)
                            .setScaleType(BaseSliderView.ScaleType.CenterInside)
                            .setOnSliderClickListener(this);
                    //add your extra information
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle().putInt("pos", i);
                    slider.addSlider(textSliderView);
                }
                i++;
            }

            slider.setPresetTransformer(SliderLayout.Transformer.Accordion);
            slider.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            slider.setCustomAnimation(new DescriptionAnimation());
            // Each slide stays for 4000 ms before the next one.
            slider.setDuration(4000);


            AppCompatActivity ab = ((AppCompatActivity) getActivity());
            ab.getSupportActionBar();

            DrawerLayout drawerLayout = (DrawerLayout) (((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout));
            // Only an activity whose layout has a drawerLayout gets the toggle. syncState sets the
            // icon to match the drawer's current state.
            if (drawerLayout != null) {
                ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(),
                        drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
                drawerLayout.setDrawerListener(drawerToggle);
                drawerToggle.syncState();

            }
        }

        return rootView;
    }

    @Override
    public void onDestroy() {
        // The text-to-speech engine is stopped and shut down only if it has been set.
        if (mTts != null) {
            mTts.stop();
            mTts.shutdown();
        }
        super.onDestroy();
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // pos is the index into the full urls array, stored when the slide was built.
        startActivity(ImageViewerActivity.getIntent(urls, baseSliderView.getBundle().getInt("pos"), getContext()));
    }

    /**
     * Builds plain text from the POI and hands it to ACTION_SEND. Title and description come
     * first, then each contact field with a label when it is non-empty. Only the web field is
     * checked for null before its length is read.
     */
    private void share() {
        try {
            Intent sendIntent = new Intent();

            sendIntent.setAction(android.content.Intent.ACTION_SEND);

            StringBuilder sb = new StringBuilder();

            sb.append(poi.getCim() + "\n" + poi.getLeiras() + "\n");
            if (poi.getAddress().length() > 0)
                sb.append("\nCím: " + poi.getAddress());
            if (poi.getTel().length() > 0)
                sb.append("\nTelefon: " + poi.getTel());
            if (poi.getTel2().length() > 0)
                sb.append("\nVezetékes telefon: " + poi.getTel2());
            if (poi.getEmail().length() > 0)
                sb.append("\nE-mail: " + poi.getEmail());
            if (poi.getOpen().length() > 0)
                sb.append("\nNyitvatartás: " + poi.getOpen());
            if (poi.getService_web() != null && poi.getService_web().length() > 0)
                sb.append("\nWeb: " + poi.getService_web());

            sendIntent.putExtra(android.content.Intent.EXTRA_TEXT, sb.toString());
            sendIntent.setType("text/plain");
            // Sent without a chooser, so the system's resolver decides which app receives the
            // text; any failure is only printed.
            startActivity(sendIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
