/*
 * Builds the main menu as a RecyclerView list: position 0 is a banner slider and every later
 * position is a colored menu card taken from a fixed list. The constructor builds the card list,
 * then starts three background jobs: a banner fetch for the stored location that redraws the list
 * when it finishes, an icon download for POI and traffic categories, and a database update. Card
 * clicks pass through MenuViewHolder to a listener that turns the item's Types value into a
 * fragment swap, an activity launch or an external intent through MainActivity. Both binding and
 * clicking subtract one from the adapter position to reach the menu item.
 */
package org.renralor.android.g4partner.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.albinmathew.transitions.ActivityTransitionLauncher;
import com.daimajia.slider.library.Animations.DescriptionAnimation;
import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.misc.PoiIconDownloader;
import org.renralor.android.g4partner.misc.SpormanoApp;
import org.renralor.android.g4partner.model.Banner;
import org.renralor.android.g4partner.model.PoiKat;
import org.renralor.android.g4partner.model.TraffiKat;
import org.renralor.android.g4partner.traffipax.TraffiActivity;
import org.renralor.android.g4partner.ui.fragment.MySpormanoFragment;
import org.renralor.android.g4partner.ui.fragment.WebviewFragment;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.ui.misc.UIHelper;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

/**
 * Menüajánló Adapter.
 * Tartalmaz hirdetéseket és menüpontokat.
 * Mindkettő egy-egy {@link RecyclerView.ViewHolder}-ben
 *
 */
@Deprecated
public class MainMenuAdapter extends RecyclerView.Adapter<MainMenuAdapter.ViewHolder> implements BaseSliderView.OnSliderClickListener {
    /**
     * Card definitions in display order, filled by createMenus before any other use. The item at
     * index i is shown at adapter position i + 1.
     */
    private List<MainMenuItem> mainMenuItems;
    /**
     * Starts empty, so the slider binds with no slides until the background load swaps in the
     * server's list. onSliderClick indexes into it with the position stored on each slide.
     */
    private List<Banner> banners = new ArrayList<>();
    /**
     * Zero means the banner height has not been measured yet. It is set on the first banner bind
     * and is also subtracted when sizing menu cards, so a card bound before the banner is sized as
     * if the banner had no height.
     */
    private int adHeight = 0;
    private MainActivity mainActivity;

    /**
     * createMenus runs first because getItemCount and binding read mainMenuItems, and the list may
     * be laid out before any background work ends.
     */
    public MainMenuAdapter(final MainActivity mainActivity){
        this.mainActivity = mainActivity;
        createMenus();

        // Loads banners off the main thread. On any exception the error is only logged and banners
        // keeps its previous value, which is the empty list on first load.
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    Logger.d("bannerek betöltése: kezdet");
                    PrefsSaveUtil prefs = new PrefsSaveUtil(mainActivity);
                    // The query uses the latitude and longitude last saved in preferences, not a
                    // fresh location fix.
                    banners = ConnUtils.getRestEndpointInterface().getBanners(prefs.getCurrentLocation().getLatitude(), prefs.getCurrentLocation().getLongitude());
                    Logger.d("bannerek betöltése: vége");
                } catch (Exception e) {
                    Logger.e(e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread and rebinds every row, including the banner row, whether
                // or not the load succeeded.
                notifyDataSetChanged();
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        // Regular POI categories and bank ATM categories go into one list, so a single downloader
        // call covers both together with the traffic categories.
        final DatabaseActions databaseActions = new DatabaseActions(mainActivity.getApplicationContext());
        List<PoiKat> poikats = new ArrayList<>();
        poikats.addAll(databaseActions.getAll(PoiKat.class));
        poikats.addAll(databaseActions.getAllBankATMPoikat());

        List<TraffiKat> traffiKats = databaseActions.getAll(TraffiKat.class);

        new PoiIconDownloader(mainActivity.getApplicationContext(), poikats, traffiKats).execute();

        //adatbázis frissítése
        new AsyncTask<Void, Void, Void>(){

            @Override
            protected Void doInBackground(Void... params) {
                try {
                    // The update is skipped when the static flag shows another update is already
                    // running. Errors are logged and otherwise ignored.
                    if(!DatabaseActions.isDatabaseUpdating) {
                        databaseActions.updateAll();
                    }
                } catch (Exception e) {
                    Logger.e(e);
                }
                return null;
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }
    /**
     * View type 0 builds the banner card, 1 builds a menu card, and 2 builds an empty placeholder
     * view. Any other type returns null.
     */
    @Override
    public MainMenuAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType){
        ViewHolder result = null;
        switch (viewType) {
            case 0:
                //hirdetés
                final View viewAd = LayoutInflater.from(mainActivity.getApplicationContext()).inflate(R.layout.card_ad, null, false);
                final SliderLayout sliderLayout = (SliderLayout) viewAd.findViewById(R.id.slider);
                PagerIndicator indicator = (PagerIndicator) viewAd.findViewById(R.id.indicator);
                ImageView search = (ImageView) viewAd.findViewById(R.id.ivSearch);
                result = new AdvertisementViewHolder(viewAd, sliderLayout, search);
                break;
            case 1:
                final View viewMenu = LayoutInflater.from(parent.getContext()).inflate(R.layout.main_menu_cards, null, false );
                ImageView imageView = (ImageView) viewMenu.findViewById(R.id.ivMainMenuItem);
                TextView textView = (TextView) viewMenu.findViewById(R.id.tvMainMenuItem);
                CardView cardView = (CardView) viewMenu.findViewById(R.id.cardViewMainMenu);
                // The listener gets the menu index, already shifted by one in
                // MenuViewHolder.onClick, together with the tapped card's image for the
                // transition.
                result = new MenuViewHolder(viewMenu, imageView, textView, cardView, new MenuViewHolder.MyOnMenuItemClickListener() {
                    @Override
                    public void onMyItemClick(int position, ImageView imageView) {
                        MainMenuItem mainMenuItem = mainMenuItems.get(position);
                        switch (mainMenuItem.getType()){
                            case TRAFFI:
                                Intent intent = new Intent(mainActivity, TraffiActivity.class);
                                // Starts the traffic screen with a shared-element transition that
                                // begins from the tapped card's icon.
                                ActivityTransitionLauncher.with(mainActivity).from(imageView).launch(intent);
                                break;
                            case PARKING:
                                try {
                                    // Tries three ways to open the parking app in turn. First it
                                    // launches the installed package. If that throws, it opens the
                                    // store listing through a market URI. If no app handles that
                                    // URI, it opens the web store page. A failure of that last
                                    // step is not caught.
                                    Intent i = mainActivity.getPackageManager().getLaunchIntentForPackage("org.renralor.android.holparkoljak");
                                    mainActivity.startActivity(i);
                                } catch (Exception e) {
                                    try {
                                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=org.renralor.android.holparkoljak")));
                                    } catch (ActivityNotFoundException q) {
                                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=org.renralor.android.holparkoljak")));
                                    }
                                }
                                break;
                            case SPORMANO:
                                mainActivity.replaceFragment(new MySpormanoFragment());
                                break;
                            case ESEMENY:
                                // The events page URL carries the stored latitude and longitude.
                                // The same URL is logged right after the fragment is swapped in.
                                Location loc = new PrefsSaveUtil(mainActivity).getCurrentLocation();
                                mainActivity.replaceFragment(WebviewFragment.newInstance("http://events.example/happenings?lat="+loc.getLatitude()+"&lon="+loc.getLongitude()));
                                Logger.d("http://events.example/happenings?lat="+loc.getLatitude()+"&lon="+loc.getLongitude());
                                break;
                            // SMALL_LEFT is the "Bank ATM" item defined in createMenus.
                            case SMALL_LEFT:
                                mainActivity.replaceFragment(new ATMFragment());
                                break;
                            case SMALL_RIGHT:
                                Location loc2 = new PrefsSaveUtil(mainActivity).getCurrentLocation();
                                mainActivity.replaceFragment(WebviewFragment.newInstance("http://www.portal.example/hasznos-info/?lat="+loc2.getLatitude()+"&lon="+loc2.getLongitude()));
                                break;
                            // Each of the four shop types opens the same partner list fragment,
                            // set up with a different DatabaseActions POI type constant.
                            case SHOP_NEW:
                                mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_NEW));
                                break;
                            case SHOP_HIGHLIGHTED:
                                mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_HIGHLIGHTED));
                                break;
                            case SHOP_ACTUAL:
                                mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_ACTUAL));
                                break;
                            case SHOP_CLOSE:
                                mainActivity.replaceFragment(getAllPartnerFragment(DatabaseActions.POI_TYPE_NEAREST));
                                break;
                            case BICIKLI:
                                Location loc1 = new PrefsSaveUtil(mainActivity).getCurrentLocation();
                                mainActivity.replaceFragment(WebviewFragment.newInstance("http://www.portal.example/kerekparosoknak?lat="+loc1.getLatitude()+"&lon="+loc1.getLongitude()));
                                break;
                        }
                    }
                });
                break;
            case 2:
                // A bare View with no content. getItemViewType never returns 2, so this branch is
                // reached only if another caller asks for that type.
                final View view = new View(parent.getContext());
                result = new ViewHolder(view);
                break;
        }

        return result;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        switch (holder.getItemViewType()){
            case 0:
                //hirdetés...
                final AdvertisementViewHolder advertisementViewHolder = (AdvertisementViewHolder) holder;
                // The cast assumes the slider's parent in card_ad is a FrameLayout.
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) advertisementViewHolder.sliderLayout.getLayoutParams();
                if(adHeight == 0) {
                    Display display = mainActivity.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);
                    int width = size.x;
                    int height = size.y;
                    // Banner height is 60% of the display width. For example, a 1080 px wide
                    // display gives 648 px. The value is cached in adHeight, so later binds skip
                    // the display query.
                    adHeight = (int) (width * 0.6);
                }
                params.height = adHeight;
                advertisementViewHolder.sliderLayout.setLayoutParams(params);

                // The full-screen icon stays hidden unless the loop below adds at least one slide,
                // so it never shows while the banner list is empty.
                advertisementViewHolder.search.setVisibility(View.INVISIBLE);

                // Slides of an earlier bind are dropped, so the slider holds the banners once.
                advertisementViewHolder.sliderLayout.removeAllSliders();
                int i = 0;
                // banners is read once, as the load may replace it meanwhile. urls has the same
                // length and order, so index i here matches the "pos" stored in the slide's bundle.
                final List<Banner> shown = banners;
                final String[] urls = new String[shown.size()];
                for(Banner banner : shown){
                    TextSliderView textSliderView = new TextSliderView(mainActivity.getApplicationContext());
                    // Slide images load through the app-wide Picasso instance held by the
                    // application object.
                    textSliderView.setPicasso(((SpormanoApp) mainActivity.getApplication()).getPicasso());
                    textSliderView.description(banner.getText())
                            .image(banner.getImage())
                            .setScaleType(BaseSliderView.ScaleType.Fit)
                            .setOnSliderClickListener(this);
                    // Each slide gets its own Bundle. onSliderClick reads the stored "pos" back to
                    // find which banner was tapped.
                    textSliderView.bundle(new Bundle());
                    textSliderView.getBundle().putInt("pos", i);
                    urls[i] = banner.getImage();
                    i++;

                    advertisementViewHolder.sliderLayout.addSlider(textSliderView);
                    advertisementViewHolder.search.setVisibility(View.VISIBLE);
                }
                advertisementViewHolder.sliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
                advertisementViewHolder.sliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                advertisementViewHolder.sliderLayout.setCustomAnimation(new DescriptionAnimation());
                advertisementViewHolder.sliderLayout.setDuration(4000);

                // The full-screen viewer receives every banner image URL from this bind and the
                // slider's current position, so it opens on the banner showing at the moment of
                // the tap.
                advertisementViewHolder.search.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mainActivity.startActivity(ImageViewerActivity.getIntent(urls, advertisementViewHolder.sliderLayout.getCurrentPosition(), mainActivity));
                    }
                });
                break;
            case 1:
                //menu
                int height = UIHelper.getContentHeight(mainActivity) - adHeight - UIHelper.convertDpToPixels(10, mainActivity) * 15;
                MenuViewHolder menuViewHolder = (MenuViewHolder) holder;
                // Adapter position 0 is the banner, so the menu item index is one lower than the
                // position.
                MainMenuItem mainMenuItem = mainMenuItems.get(position-1);
                // An image resource of 0 means the item has no icon. The Bank ATM and Hasznos
                // infók items are defined that way, so they show text only.
                if(mainMenuItem.getImageResource() == 0){
                    menuViewHolder.getImageView().setVisibility(View.GONE);
                }else {
                    menuViewHolder.getImageView().setVisibility(View.VISIBLE);
                    menuViewHolder.getImageView().setImageResource(mainMenuItem.getImageResource());
                }
                menuViewHolder.getTextView().setVisibility(View.VISIBLE);
                // A name shorter than two characters hides the text, and the icon takes its width
                // from 21% of the screen width instead of the menu height.
                if(mainMenuItem.getName().length() < 2){
                    Display display = mainActivity.getWindowManager().getDefaultDisplay();
                    Point size = new Point();
                    display.getSize(size);

                    menuViewHolder.getTextView().setVisibility(View.GONE);
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) menuViewHolder.imageView.getLayoutParams();
                    param.height = (int)(height*0.21);
                    param.width = (int)(size.x*0.21);
                    menuViewHolder.imageView.setLayoutParams(param);
                }else{
                    // With a visible name, the icon is a square of side height × 0.21 and the text
                    // row gets the same height, so both line up on the card.
                    LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) menuViewHolder.imageView.getLayoutParams();
                    param.height = (int)(height*0.21);
                    param.width = (int)(height*0.21);
                    menuViewHolder.imageView.setLayoutParams(param);

                    LinearLayout.LayoutParams tvParam = (LinearLayout.LayoutParams) menuViewHolder.getTextView().getLayoutParams();
                    tvParam.height = (int)(height*0.21);
                    menuViewHolder.getTextView().setLayoutParams(tvParam);
                    menuViewHolder.getTextView().setText(mainMenuItem.getName());
                }
                menuViewHolder.getCardView().setCardBackgroundColor(mainMenuItem.getColor());
                // Text is white on every card, whatever the card's background color.
                menuViewHolder.getTextView().setTextColor(Color.parseColor("#ffffff"));
                if(mainMenuItem.getType() == Types.PARKING){

                }else if(mainMenuItem.getType() == Types.TRAFFI){

                }
                break;
        }
    }

    @Override
    public int getItemCount() {
        // Adds one row for the banner slider, which is counted even when no banners have loaded.
        return mainMenuItems.size() + 1; //+ hirdetés
    }

    @Override
    public int getItemViewType(int position) {
        // Only position 0 uses the banner layout. Every other position uses a menu card.
        return position == 0 ? 0 : 1;
    }
    /**
     * Each constant selects one branch of the click handler in onCreateViewHolder.
     */
    enum Types{
        SHOP_NEW,
        SHOP_CLOSE,
        SHOP_HIGHLIGHTED,
        SHOP_ACTUAL,
        TRAFFI,
        PARKING,
        SPORMANO,
        ESEMENY,
        SMALL_RIGHT,
        SMALL_LEFT,
        BICIKLI
    }
    /**
     * One menu card: its label, a drawable resource id (0 for none), the click action, and the
     * card background as a color int.
     */
    static class MainMenuItem{
        private String name;
        private int imageResource;
        private Types type;
        private int color;

        public MainMenuItem(String name, int imageResource, Types type, int color) {
            this.name = name;
            this.imageResource = imageResource;
            this.type = type;
            this.color = color;
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public int getImageResource() {
            return imageResource;
        }

        public void setImageResource(int imageResource) {
            this.imageResource = imageResource;
        }

        public Types getType() {
            return type;
        }

        public void setType(Types type) {
            this.type = type;
        }
    }
    /**
     * Common base type, so onCreateViewHolder can return any of its holders. It is also used
     * directly for the blank placeholder type.
     */
    static class ViewHolder extends RecyclerView.ViewHolder{
        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
    /**
     * Keeps the slider and full-screen icon that were found when the view was inflated, so binding
     * does not look them up again.
     */
    static class AdvertisementViewHolder extends ViewHolder{
        public View itemView;
        public SliderLayout sliderLayout;
        private ImageView search;

        public AdvertisementViewHolder(View itemView, SliderLayout sliderLayout, ImageView search) {
            super(itemView);
            this.itemView = itemView;
            this.sliderLayout = sliderLayout;
            this.search = search;
        }
    }
    /**
     * Makes the whole card clickable and forwards each click to the listener supplied at creation.
     */
    static class MenuViewHolder extends ViewHolder implements View.OnClickListener{

        private ImageView imageView;
        private TextView textView;
        private CardView cardView;
        private MyOnMenuItemClickListener listener;

        public MenuViewHolder(View itemView, ImageView imageView, TextView textView, CardView cardView, MyOnMenuItemClickListener listener) {
            super(itemView);
            this.imageView = imageView;
            this.textView = textView;
            this.cardView = cardView;
            this.listener = listener;
            itemView.setOnClickListener(this);
        }

        public CardView getCardView() {
            return cardView;
        }

        public void setCardView(CardView cardView) {
            this.cardView = cardView;
        }

        public ImageView getImageView() {
            return imageView;
        }

        public void setImageView(ImageView imageView) {
            this.imageView = imageView;
        }

        public TextView getTextView() {
            return textView;
        }

        public void setTextView(TextView textView) {
            this.textView = textView;
        }

        @Override
        public void onClick(View view) {
            // Converts the adapter position to a menu index to match the shift in binding. For
            // example, the first card at position 1 gives index 0, the SHOP_CLOSE item.
            listener.onMyItemClick(getLayoutPosition()-1, imageView);
        }
        public interface MyOnMenuItemClickListener{
            void onMyItemClick(int position, ImageView imageView);
        }
    }


    /**
     * List order sets card order on screen. The first entry appears directly under the banner, at
     * adapter position 1.
     */
    private void createMenus(){
        mainMenuItems = new ArrayList<>();
        mainMenuItems.add(new MainMenuItem("Közeli üzletek",     R.drawable.menu_shop_close, Types.SHOP_CLOSE,       Color.parseColor("#36a510")));
        mainMenuItems.add(new MainMenuItem("Új üzletek",         R.drawable.menu_shop_new, Types.SHOP_NEW,           Color.parseColor("#654271")));
        mainMenuItems.add(new MainMenuItem("Kiemelt üzletek",    R.drawable.menu_shop_highlighted, Types.SHOP_HIGHLIGHTED, Color.parseColor("#4c68f8")));
        mainMenuItems.add(new MainMenuItem("Aktuális akciók",    R.drawable.menu_shop_actual, Types.SHOP_ACTUAL,    Color.parseColor("#e10c34")));
        mainMenuItems.add(new MainMenuItem("Bank ATM",           0, Types.SMALL_LEFT,      Color.parseColor("#9834AA")));
        mainMenuItems.add(new MainMenuItem("Hasznos infók",      0, Types.SMALL_RIGHT,          Color.parseColor("#8F5333")));
        mainMenuItems.add(new MainMenuItem("Az én Ampego-m",     R.drawable.appicon, Types.SPORMANO,              Color.parseColor("#ff9800")));
        mainMenuItems.add(new MainMenuItem("Parkolás",           R.drawable.menu_parking, Types.PARKING,               Color.parseColor("#0075BA")));
        mainMenuItems.add(new MainMenuItem("Útinfó és traffipax",R.drawable.menu_traffi, Types.TRAFFI,                Color.parseColor("#c44949")));
        mainMenuItems.add(new MainMenuItem("Kerékpáros klub",    R.drawable.ic_bike_white, Types.BICIKLI,                Color.parseColor("#CC5514")));
        mainMenuItems.add(new MainMenuItem("Események, látnivalók", R.drawable.ic_event_white_48dp, Types.ESEMENY, Color.parseColor("#4418aa")));

    }
    /**
     * Passes the POI type constant to the fragment under the argument key "poi_type".
     */
    private AllPartnerFragment getAllPartnerFragment(int type){
        AllPartnerFragment result = new AllPartnerFragment();
        Bundle args = new Bundle();
        args.putInt("poi_type", type);
        result.setArguments(args);
        return result;
    }

    @Override
    public void onSliderClick(BaseSliderView baseSliderView) {
        // Looks up the banner by the index stored on the slide, in the current banners list, and
        // opens its link URL with an ACTION_VIEW intent.
        Uri uri = Uri.parse(banners.get(baseSliderView.getBundle().getInt("pos")).getUrl());
        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }
}
