/*
 * Builds the main screen: a collapsible app bar holding a banner slider and a four-tab search
 * pager, a toolbar tied to the navigation drawer, and an options menu with a search item.
 * onCreateView sizes the app bar from the theme's action bar height, wires pager, tabs and drawer
 * toggle, then collapses the bar with animation. An offset listener watches that first collapse to
 * learn the fully collapsed offset, and afterwards switches coordinator scrolling and menu
 * visibility as the bar opens or closes; the expanded flag it keeps decides whether back collapses
 * the bar. onViewCreated then creates the banner, menu-click and update managers for the host
 * MainActivity.
 */
package org.renralor.android.g4partner.ui.ampego.mainmenu;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.BaseActivity;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.ui.misc.ControllableAppBarLayout;
import org.renralor.android.g4partner.ui.misc.SliderLayout;
import org.renralor.android.g4partner.ui.misc.SwitchableCoordinatorLayout;
import org.renralor.android.g4partner.ui.search.BankCategorySearch;
import org.renralor.android.g4partner.ui.search.CategorySearch;
import org.renralor.android.g4partner.ui.search.CitySearch;
import org.renralor.android.g4partner.ui.search.TextSearch;
import org.renralor.android.g4partner.util.Logger;

public class MainFragmentAmpego extends BaseFragment {

    @BindView(R.id.anim_toolbar)
    Toolbar toolbar;
    @BindView(R.id.toolbarController)
    ControllableAppBarLayout controllableAppBarLayout;
    @BindView(R.id.viewpager)
    ViewPager vp;
    @BindView(R.id.tabs)
    TabLayout tab;
    @BindView(R.id.slider)
    SliderLayout sliderLayout;
    @BindView(R.id.ivSearch)
    ImageView ivSearch;
    @BindView(R.id.coordinator)
    SwitchableCoordinatorLayout switchableCoordinatorLayout;
    private CategorySearch categorySearch;
    private CitySearch citySearch;
    private TextSearch textSearch;
    private BankCategorySearch bankCategorySearch;
    private boolean expanded;

    private int actionBarHeight;
    private int collapsedOffset;
    private boolean initFinished;

    /**
     * Rounds to the nearest pixel by adding 0.5 before truncating: 12 dp at density 2.0 is 24.0 +
     * 0.5 = 24.5, giving 24; 10 dp at density 1.5 is 15.5, giving 15.
     */
    public static int getPixelsFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_main_ampego, container, false);
        ButterKnife.bind(this, view);

        // Stays 0 here, so it adds nothing to the heights worked out below.
        int statusbarHeight = 0;
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        TypedValue tv = new TypedValue();
        // If the theme has no actionBarSize attribute, actionBarHeight stays 0 and each height
        // below is only its dp padding.
        if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());
        }
        // The compound assignment converts back to int by truncation: a 112 px action bar becomes
        // 106 on API 20 and up (106.4) and 128 below it (128.8).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
            actionBarHeight *= 0.95;
        } else {
            actionBarHeight *= 1.15;
        }
        // Three bar heights plus 12 dp: with 106 px at density 2.0 this is 318 + 24 = 342 px.
        controllableAppBarLayout.getLayoutParams().height = actionBarHeight * 3 + statusbarHeight + getPixelsFromDp(getActivity(), 12);

        LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
        // Places the search layout one bar height plus 10 dp from the top, 106 + 20 = 126 px in
        // the same example.
        lp.topMargin = actionBarHeight + statusbarHeight + getPixelsFromDp(getActivity(), 10);
        linearLayout.invalidate();

        controllableAppBarLayout.invalidate();

        // Each page fragment is created on first request and kept in a field, so getItem hands
        // back the same instance afterwards and onActivityResult can reach textSearch. A position
        // outside 0 to 3 gives null.
        vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                Fragment fragment = null;
                switch (position) {
                    case 0:
                        if (categorySearch == null) {
                            categorySearch = new CategorySearch();
                        }
                        fragment = categorySearch;
                        break;
                    case 1:
                        if (citySearch == null) {
                            citySearch = new CitySearch();
                        }
                        fragment = citySearch;
                        break;
                    case 2:
                        if (textSearch == null) {
                            textSearch = new TextSearch();
                        }
                        fragment = textSearch;
                        break;
                    case 3:
                        if (bankCategorySearch == null) {
                            bankCategorySearch = new BankCategorySearch();
                        }
                        fragment = bankCategorySearch;
                        break;
                }
                return fragment;
            }

            @Override
            public int getCount() {
                return 4;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = null;
                switch (position) {
                    case 0:
                        title = "Kategória";
                        break;
                    case 1:
                        title = "Város";
                        break;
                    case 2:
                        title = "Szöveg";
                        break;
                    case 3:
                        title = "Bank/ATM";
                        break;
                }
                return title;
            }
        });
        // Links the tabs to the pager, so tab labels come from getPageTitle and the selected tab
        // follows swipes.
        tab.setupWithViewPager(vp);

        GridLayoutManager manager = new GridLayoutManager(getActivity().getApplicationContext(), 4);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                return position == 0
                        ? 4 : (position == 5 || position == 6) ? 1 : 2;
            }
        });

        ((AppCompatActivity) getActivity()).getSupportActionBar();
        DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);

        // Ties the drawer to the toolbar's navigation button; syncState then sets the icon to
        // match the drawer's current open or closed state.
        ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
                (AppCompatActivity) getActivity(),
                drawerLayout,
                toolbar,
                R.string.navigation_drawer_open,
                R.string.navigation_drawer_close);

        drawerLayout.setDrawerListener(drawerToggle);
        drawerToggle.syncState();
        // AppBarLayout offsets are 0 or negative, so a start of 100 makes the first callback
        // record its offset.
        collapsedOffset = 100;
        initFinished = false;
        controllableAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // Track the smallest offset seen while collapsing; once it stops shrinking the initial collapse is done
                if (collapsedOffset > verticalOffset) {
                    collapsedOffset = verticalOffset;
                } else {
                    initFinished = true;
                }

                // Until the first collapse ends nothing changes. Afterwards an offset of 0 or -1
                // counts as expanded: the coordinator may scroll and the menu is hidden. Only the
                // exact collapsed offset counts as collapsed; offsets in between keep the last
                // state. Example: offsets 0, -150, -300, -300 bring collapsedOffset down to -300,
                // then the repeated -300 sets initFinished and applies the collapsed state.
                if (initFinished) {
                    if (verticalOffset > -2) {
                        expanded = true;
                        switchableCoordinatorLayout.setAllowForScrool(true);
                        setMenuVisibility(false);
                    } else if (verticalOffset == collapsedOffset) {
                        expanded = false;
                        switchableCoordinatorLayout.setAllowForScrool(false);
                        setMenuVisibility(true);
                    }
                }
            }
        });

        // Collapsing with animation at start drives the listener through its first run and fixes
        // collapsedOffset.
        controllableAppBarLayout.setExpanded(false, true);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // None of the managers is kept in a field; BannerManager starts its banner load from its
        // own constructor.
        new BannerManager(sliderLayout, ivSearch, (MainActivity) getActivity());

        new MenuItemClickManager(view, (MainActivity) getActivity());


        new UpdateManager((MainActivity) getActivity());
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.search, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean returnResult = false;
        switch (item.getItemId()) {
            case R.id.menuSearch: {
                // Opens the bar and allows scrolling at once, without waiting for the listener,
                // which sets expanded when the offset reaches 0 or -1.
                controllableAppBarLayout.setExpanded(true, true);
                switchableCoordinatorLayout.setAllowForScrool(true);
                return true;
            }
            default:
                // Other items still reach the base handler, but this method returns false for them
                // whatever that handler returns.
                super.onOptionsItemSelected(item);
                returnResult = false;
        }
        return returnResult;
    }

    @Override
    public boolean onBackPressed() {
        // expanded is set only by the offset listener. Returns true after starting the collapse,
        // and false when the bar is already collapsed.
        if (expanded) {
            controllableAppBarLayout.setExpanded(false, true);
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.d("onactivityresult_fragment");
        // textSearch exists only once the pager has asked for page 2, so results arriving before
        // that are not forwarded.
        if (textSearch != null) {
            textSearch.onActivityResult(requestCode, resultCode, data);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() {
        ((BaseActivity) getActivity()).setMainFragment(true);
        super.onResume();

    }

    @Override
    public void onPause() {
        ((BaseActivity)getActivity()).setMainFragment(false);
        super.onPause();
    }
}
