/*
 * Builds the main screen: a toolbar inside a collapsible app bar that holds four tabbed search
 * pages, a grid menu list below it, and a drawer toggle. An offset listener on the app bar works
 * out the fully collapsed offset during the first collapse animation. It then switches coordinator
 * scrolling and the options menu as the bar expands or collapses. The search menu item expands the
 * bar, a back press collapses it, and activity results go on to the text search page.
 */
package org.renralor.android.g4partner.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.ui.misc.ControllableAppBarLayout;
import org.renralor.android.g4partner.ui.misc.SwitchableCoordinatorLayout;
import org.renralor.android.g4partner.ui.misc.VariableMarginDecoration;
import org.renralor.android.g4partner.ui.search.BankCategorySearch;
import org.renralor.android.g4partner.ui.search.CategorySearch;
import org.renralor.android.g4partner.ui.search.CitySearch;
import org.renralor.android.g4partner.ui.search.TextSearch;
import org.renralor.android.g4partner.util.Logger;

@Deprecated
public class MainFragment  extends BaseFragment {
	/**
	 * Action bar height in pixels, resolved from the theme and then scaled to size the app bar and
	 * the search layout.
	 */
	private int actionBarHeight;

	/**
	 * Converts dp to pixels and rounds to the nearest pixel. For example, 10 dp at density 1.5
	 * gives 15 + 0.5 = 15.5, which truncates to 15.
	 */
	public static int getPixelsFromDp(Context context, float dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}


	private TabLayout tab;
	private ViewPager vp;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		setHasOptionsMenu(true);
		View rootView = inflater.inflate(R.layout.fragment_main, container, false);

		toolbar = (Toolbar) rootView.findViewById(R.id.anim_toolbar);
		recyclerView =
				(RecyclerView) rootView.findViewById(R.id.scrollableview);


		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		recyclerView.setAdapter(new MainMenuAdapter(((MainActivity) getActivity())));


		switchableCoordinatorLayout =
				(SwitchableCoordinatorLayout) rootView.findViewById(R.id.coordinator);
		int statusbarHeight = 0;
		TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}
		controllableAppBarLayout =
				(ControllableAppBarLayout) rootView.findViewById(R.id.toolbarController);
		// The compound multiply truncates back to int. For example, 56 px becomes 53 on API 20 and
		// up (53.2), or 64 below it (64.4).
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT_WATCH)
			actionBarHeight *= .95;
		else
			actionBarHeight *= 1.15;
		// statusbarHeight is always 0 here, so the app bar is three bar heights plus 12 dp. For
		// example, 53 px at density 1 gives 171 px.
		controllableAppBarLayout.getLayoutParams().height =
				3 * actionBarHeight + statusbarHeight + getPixelsFromDp(getActivity(), 12);

		LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.searchLayout);
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) layout.getLayoutParams();
		// Pushes the search layout down by one bar height plus 10 dp so it starts below the
		// toolbar.
		lp.topMargin = actionBarHeight + statusbarHeight + getPixelsFromDp(getActivity(), 10);
		layout.invalidate();
		controllableAppBarLayout.invalidate();

		vp = (ViewPager) rootView.findViewById(R.id.viewpager);
		tab = (TabLayout) rootView.findViewById(R.id.tabs);




		// Each page is created on first request and cached in a field, so later requests for the
		// same position return the same instance. getCount limits positions to 0–3.
		vp.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {

			@Override
			public Fragment getItem(int position) {
				Fragment f = null;
				switch (position) {
					case 0:
						if (categorySearch == null)
							categorySearch = new CategorySearch();
						f = categorySearch;
						break;
					case 1:
						if (citySearch == null)
							citySearch = new CitySearch();
						f = citySearch;
						break;
					case 2:
						if (textSearch == null)
							textSearch = new TextSearch();
						f = textSearch;
						break;
					case 3:
						if (bankCategorySearch == null)
							bankCategorySearch = new BankCategorySearch();
						f = bankCategorySearch;
						break;

				}
				return f;
			}

			@Override
			public int getCount() {
				return 4;
			}

			// Titles follow the same position order as getItem.
			@Override
			public CharSequence getPageTitle(int position) {
				String s = null;
				switch (position) {
					case 0:
						s = "Kategória";
						break;
					case 1:
						s = "Város";
						break;
					case 2:
						s = "Szöveg";
						break;
					case 3:
						s = "Bank/ATM";
						break;

				}
				return s;
			}
		});
		tab.setupWithViewPager(vp);

		GridLayoutManager manager = new GridLayoutManager(getActivity().getApplicationContext(),4);
		manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The grid has 4 columns. Item 0 spans all 4, items 5 and 6 take one column each,
				// and every other item takes half the row.
				return position==0 ? 4 : (position==5 || position ==6) ? 1 : 2;				}
		});

		((AppCompatActivity) getActivity()).getSupportActionBar();
		DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);

		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(
				(AppCompatActivity) getActivity(),
				drawerLayout,
				toolbar,
				R.string.navigation_drawer_open,
				R.string.navigation_drawer_close
		);

		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		recyclerView.addItemDecoration(new VariableMarginDecoration(getActivity(), -1));
		recyclerView.setLayoutManager(manager);

		//the listener is called several times while collapsing, each time with a smaller offset;
		//the smallest one seen is taken as the collapsed offset
		collapsedOffset = 100;
		// collapsedOffset starts at 100 so the first non-positive offset replaces it. initFinished
		// stays false until the listener sees an offset no smaller than the smallest seen so far.
		initFinished = false;

		final CollapsingToolbarLayout collapsingToolbar =
				(CollapsingToolbarLayout) rootView.findViewById(R.id.collapsing_toolbar);
		controllableAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {

				// Trace: offsets 0, -60, -120, -120 set the minimum to -120. The repeated -120 is
				// not smaller, so initFinished turns true and that same call counts as collapsed.
				if(collapsedOffset > verticalOffset)
					collapsedOffset = verticalOffset;
				else
					initFinished = true;

				if(initFinished){
					// Offsets above -2 count as fully expanded, which enables scrolling and hides
					// the menu. Only the exact minimum counts as collapsed. Offsets in between
					// change nothing.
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
		// The animated collapse feeds the listener the decreasing offsets it uses to learn
		// collapsedOffset.
		controllableAppBarLayout.setExpanded(false, true);

		return rootView;
	}

	/**
	 * Set by the offset listener and read by onBackPressed.
	 */
	private boolean expanded;
	private CategorySearch categorySearch;
	private CitySearch citySearch;

	private TextSearch textSearch;
	private BankCategorySearch bankCategorySearch;
	private SwitchableCoordinatorLayout switchableCoordinatorLayout;
	private ControllableAppBarLayout controllableAppBarLayout;

	//scroll-fix level - set (later be changed) during initialization
	private int collapsedOffset;
	private boolean initFinished;
	RecyclerView recyclerView;
	Toolbar toolbar;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.search, menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
			case R.id.menuSearch:

				// Expands the bar and enables scrolling at once, without waiting for the listener
				// to report the expanded offset.
				controllableAppBarLayout.setExpanded(true, true);
				switchableCoordinatorLayout.setAllowForScrool(true);


				return true;
		}

		// Other items go to super, but its result is discarded and false is returned.
		super.onOptionsItemSelected(item);

		return false;
	}

	@Override
	public boolean onBackPressed() {

		// The back press is consumed only while expanded, by collapsing the bar. Otherwise false
		// leaves handling to the caller.
		if(expanded){
			controllableAppBarLayout.setExpanded(false, true);
			return true;
		}

		return false;
	}





	/**
	 * Forwards the result to the text search page, if it has been created.
	 */
	@Override

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.d("onactivityresult_fragment");
		if (textSearch != null)
			textSearch.onActivityResult(requestCode, resultCode, data);
		// super runs after forwarding, so the base class also receives every result.
		super.onActivityResult(requestCode, resultCode, data);


	}
}
