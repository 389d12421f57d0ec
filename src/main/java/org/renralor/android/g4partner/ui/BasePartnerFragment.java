/*
 * Shows partner points of interest from the abstract getData source in a RecyclerView, with a
 * collapsible app bar holding a text and voice search row, a card-type filter dialog, and a button
 * that passes the shown list to ShowPoisActivity. Every filter pass in doSearchFilter rereads
 * getData, keeps items whose text fields contain the lowercased search text and that match the
 * selected cards, and hands the result to the inner adapter's updatePois. The app bar offset
 * listener tracks whether the search row is open and toggles coordinator scrolling and the options
 * menu. onBackPressed first closes the search row, then restores the unfiltered list. onResume and
 * the click handlers rely on the adapter and views that onCreateView builds.
 */
package org.renralor.android.g4partner.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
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
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.misc.SpormanoApp;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.ui.misc.ControllableAppBarLayout;
import org.renralor.android.g4partner.ui.misc.MarginDecoration;
import org.renralor.android.g4partner.ui.misc.SwitchableCoordinatorLayout;
import org.renralor.android.g4partner.util.DeviceUtil;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.TempFileManager;

public abstract class BasePartnerFragment extends BaseFragment {

	public static final String POI_TYPE = "poi_type";

	/**
	 * Built from the application context in onCreateView; protected, so subclasses can reach it.
	 */
	protected DatabaseActions databaseActions;

	/**
	 * Tag that onActivityResult checks to recognise the speech recognizer's reply.
	 */
	private static final int REQUEST_CODE = 123;

	protected PartnerAdapter partnerAdapter;

	/**
	 * Text taken from the search box when the search button is pressed, and lowercased in place by
	 * doSearchFilter; while it is null, doSearchFilter skips text matching.
	 */
	private String search;

	private ControllableAppBarLayout controllableAppBarLayout;

	private SwitchableCoordinatorLayout switchableCoordinatorLayout;

	/**
	 * Pixel height from the theme's actionBarSize, then scaled by API level; it stays 0 if the
	 * attribute does not resolve.
	 */
	private int actionBarHeight;

	/**
	 * Smallest vertical offset the app bar has reported; app bar offsets are zero or negative, so
	 * it ends at the collapsed offset.
	 */
	private int collapsedOffset;

	AppCompatEditText editText;

	/**
	 * True while the app bar is at or within a pixel of fully open; onBackPressed reads it.
	 */
	private boolean expanded;

	/**
	 * Set by every doSearchFilter pass and cleared when back restores the full list.
	 */
	private boolean filtered = false;

	/**
	 * Stays false until the listener gets an offset that is not below the recorded minimum; until
	 * then, reports only lower the minimum.
	 */
	private boolean initFinished;

	/**
	 * One flag per entry of the card dialog, in the same order; all start checked and are passed
	 * to hasSelectedCard.
	 */
	private boolean[] cardSelections = new boolean[]{ true, true, true, true, true };

	/**
	 * Display density cached for all instances; 0 means it has not been read yet.
	 */
	private static float density = 0;

	/**
	 * Reads density once from the first non-null context, then rounds to the nearest pixel by
	 * adding 0.5 before the int cast. With density 1.5, 7 dp gives 10.5 + 0.5 = 11. With a null
	 * context and no cached density, the result is 0.
	 */
	public static int getPixelsFromDp(final Context context, final float dp) {
		if (context != null) {
			if (density == 0) {
				final DisplayMetrics metrics = context.getResources().getDisplayMetrics();
				density = metrics.density;
			}
		}
		return (int) (density * dp + 0.5f);
	}

	@Nullable
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_partners, container, false);

		// Needed for onCreateOptionsMenu to be called for this fragment.
		setHasOptionsMenu(true);

		final RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.scrollableview);
		recyclerView.setLayoutManager(new LinearLayoutManager(container.getContext(), LinearLayoutManager.VERTICAL, false));
		recyclerView.setVerticalScrollBarEnabled(true);
		// Tells RecyclerView that changes to its items do not change its own size.
		recyclerView.setHasFixedSize(true);

		// Makes this layout's toolbar the activity's action bar, so the items from
		// onCreateOptionsMenu appear on it.
		final Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar();

		// The drawer is looked up in the host activity's layout, not in this fragment's view, so
		// the activity must contain drawerLayout.
		DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);

		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(),
			drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);

		drawerLayout.setDrawerListener(drawerToggle);
		// Matches the toggle icon to the drawer's current open or closed state.
		drawerToggle.syncState();

		databaseActions = new DatabaseActions(getActivity().getApplicationContext());

		// The first getData result fixes the adapter's empty flag; the field is kept because the
		// FAB, doSearchFilter and onBackPressed all use it.
		recyclerView.setAdapter(partnerAdapter = new BasePartnerFragment.PartnerAdapter(getData()));
		recyclerView.addItemDecoration(new MarginDecoration(container.getContext()));

		final FloatingActionButton fab = (FloatingActionButton) view.findViewById(R.id.fab);

		fab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				try {
					// Saves a copy of the list currently shown under the name "search", and passes
					// only that name to the activity. On IOException the trace is printed and no
					// activity starts.
					new TempFileManager(getActivity()).saveToTempFile("search", new ArrayList<>(partnerAdapter.pois));
					final Intent intent = new Intent();
					intent.setClass(getActivity(), ShowPoisActivity.class);
					intent.putExtra(ShowPoisActivity.FILENAME, "search");
					startActivity(intent);
				} catch (final IOException e) {
					e.printStackTrace();
				}
			}
		});

		switchableCoordinatorLayout = (SwitchableCoordinatorLayout) view.findViewById(R.id.coordinator);

		final TypedValue tv = new TypedValue();
		if (getActivity().getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
		}

		// Stays 0, so it adds nothing to the heights below.
		int statusbarHeight = 0;
		controllableAppBarLayout = (ControllableAppBarLayout) view.findViewById(R.id.toolbarController);
		// Compound assignment on an int truncates the scaled value. Example: 168 * 0.95 = 159.6
		// gives 159, and below KITKAT_WATCH 168 * 1.15 = 193.2 gives 193.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
			actionBarHeight *= 0.95;
		} else {
			actionBarHeight *= 1.15;
		}
		// Room for two rows of bar height: the toolbar row and the search row, plus 12 dp.
		controllableAppBarLayout.getLayoutParams().height = actionBarHeight * 2 + statusbarHeight + getPixelsFromDp(getActivity(), 12);

		final LinearLayout linearLayout = (LinearLayout) view.findViewById(R.id.searchLayout);
		final FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) linearLayout.getLayoutParams();
		// Places the search row under the toolbar row with a top margin of one bar height plus 10
		// dp.
		lp.topMargin = actionBarHeight + statusbarHeight + getPixelsFromDp(getActivity(), 10);
		linearLayout.invalidate();
		controllableAppBarLayout.invalidate();

		editText = (AppCompatEditText) view.findViewById(R.id.etSearchPartners);

		final ImageView btnFind = (ImageView) view.findViewById(R.id.btnSearch);
		btnFind.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {

				// Filtering by text happens only here. Typing, or a voice result that fills the
				// box, does not filter until this button is pressed.
				search = editText.getText().toString();

				doSearchFilter();
			}
		});

		final ImageView btnVoice = (ImageView) view.findViewById(R.id.btnVoiceSearch);
		btnVoice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View view) {
				startVoiceRecognitionActivity();
			}
		});

		if (!voiceSearchExists()) {
			btnVoice.setVisibility(View.GONE);
		}

		// The smallest offset seen is taken as the fully collapsed position
		collapsedOffset = 100;
		// Example: reports of 0, -150 and -300 lower collapsedOffset to -300. A second -300 is not
		// below it, which sets initFinished, and since it equals the minimum, the state becomes
		// collapsed.
		initFinished = false;
		controllableAppBarLayout.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
			@Override
			public void onOffsetChanged(final AppBarLayout appBarLayout, final int verticalOffset) {
				if (collapsedOffset > verticalOffset) {
					collapsedOffset = verticalOffset;
				} else {
					initFinished = true;
				}

				if (initFinished) {
					// Open: the coordinator scrolls and the menu is hidden while the search row
					// shows. Only the exact minimum counts as collapsed, so offsets in between
					// leave the state unchanged.
					if (verticalOffset > -2) {
						expanded = true;
						switchableCoordinatorLayout.setAllowForScrool(true);
						BasePartnerFragment.this.setMenuVisibility(false);
					} else if (verticalOffset == collapsedOffset) {
						expanded = false;
						switchableCoordinatorLayout.setAllowForScrool(false);
						BasePartnerFragment.this.setMenuVisibility(true);
					}
				}
			}
		});

		// Starts with the search row hidden, without animation.
		controllableAppBarLayout.setExpanded(false, false);

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reapplies the current text and card filters to fresh getData each time the fragment
		// returns, which also sets filtered.
		doSearchFilter();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, final MenuInflater inflater) {
		inflater.inflate(R.menu.search_partner, menu);
	}

	/**
	 * Returns true for this fragment's two items; other ids go to super but are reported as not
	 * handled.
	 */
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		boolean handled = true;

		switch (item.getItemId()) {
			case R.id.menuSearch: {
				// Enables coordinator scrolling at once rather than waiting for the offset
				// listener to report the open state.
				controllableAppBarLayout.setExpanded(true, true);
				switchableCoordinatorLayout.setAllowForScrool(true);
				break;
			}
			case R.id.menuCards: {
				showCardSelectorFragment();
				break;
			}
			default:
				super.onOptionsItemSelected(item);
				handled = false;
				break;
		}

		return handled;
	}

	/**
	 * The labels line up by index with cardSelections. Each tick writes that flag and refilters at
	 * once, while the dialog stays open.
	 */
	private void showCardSelectorFragment() {
		final CharSequence[] cards = new CharSequence[]{
			"EDC",
			"EVDSZ",
			"AmpeGo kedvezménykártya",
			"AmpeGo turizmuskártya",
			"Egyik sem"
		};
		new AlertDialog.Builder(getContext())
			.setTitle("Szűrés kártyatípusra")
			.setMultiChoiceItems(cards, cardSelections,
				new DialogInterface.OnMultiChoiceClickListener() {
					@Override
					public void onClick(final DialogInterface dialogInterface, final int which, final boolean isChecked) {
						cardSelections[which] = isChecked;
						doSearchFilter();
					}
				}).show();
	}

	@Override
	public boolean onBackPressed() {
		boolean handled = true;
		if (expanded) {
			controllableAppBarLayout.setExpanded(false, true);
		} else if (filtered){
			filtered = false;
			partnerAdapter.updatePois(getData());
		} else {
			handled = false;
		}

		return handled;
	}

	/**
	 * With search null, every getData item passes to the card check. Otherwise an item is kept if
	 * any of seven fields contains the lowercased text, and the contains check stops it being
	 * added once per matching field. Example: "Main" becomes "main", and an item with title "Main
	 * Bakery" and address "1 Main St" is added once. An empty search string matches every item
	 * that has at least one of those fields non-null.
	 */
	private void doSearchFilter() {
		filtered = true;
		List<PoiReszletek> newPois = new ArrayList<>();
		if (search == null) {
			newPois = getData();
		} else {
			search = search.toLowerCase();
			for (PoiReszletek poi : getData()) {
				if (poi.getCim() != null && poi.getCim().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
				if (poi.getLeiras() != null && poi.getLeiras().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
				if (poi.getService_address() != null && poi.getService_address().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
				if (poi.getAkcio() != null && poi.getAkcio().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
				if (poi.getService_email() != null && poi.getService_email().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
				if (poi.getService_phone() != null && poi.getService_phone().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
				if (poi.getService_phone2() != null && poi.getService_phone2().toLowerCase().contains(search) && !newPois.contains(poi)) {
					newPois.add(poi);
				}
			}

		}

		// This local list shadows the filtered field, which was already set at the top.
		List<PoiReszletek> filtered = new ArrayList<>();
		for (PoiReszletek poi : newPois) {
			if (poi.hasSelectedCard(cardSelections)) {
				filtered.add(poi);
			}
		}

		// Replaces the list even when it is empty; the adapter's empty flag is not changed by
		// updatePois.
		partnerAdapter.updatePois(filtered);
	}

	private void startVoiceRecognitionActivity() {
		// Free-form recognition with the hu-HU language tag. The reply comes back to
		// onActivityResult with REQUEST_CODE.
		Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL,
			RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
		intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, "hu-HU");
		intent.putExtra(RecognizerIntent.EXTRA_PROMPT, "Keresés...");
		startActivityForResult(intent, REQUEST_CODE);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		Logger.d("onacitivityresult");
		if (requestCode == REQUEST_CODE) {
			Logger.d("request code");
			if (data != null && data.hasExtra(RecognizerIntent.EXTRA_RESULTS)) {
				Logger.d("extra");
				ArrayList<String> matches = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
				// Only the first match is used, and it only fills the box; no search runs until
				// the search button is pressed.
				editText.setText(matches.get(0));
			}
		}
		// Reached for every request code, not only the speech one.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// Voice search is offered only when the Google search app's voice activity is installed
	private boolean voiceSearchExists() {
		// A launcher intent, used to list the activities that can be launched.
		final Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);

		final List packs = getActivity().getPackageManager().getInstalledPackages(0);
		final List pkgAppsList = getActivity().getPackageManager().queryIntentActivities(mainIntent, 0);

		boolean packageExists = false;
		boolean activityExists = false;

		// Two checks in turn: the package must be installed, then the activity must be among the
		// launcher-resolvable ones. It returns false as soon as the package is missing.
		for (final Object f : packs) {
			final PackageInfo r = (PackageInfo) f;
			final String pkg = r.applicationInfo.packageName;
			if (pkg != null && pkg.equals("com.google.android.googlequicksearchbox")) {
				packageExists = true;
				break;
			}
		}

		if (!packageExists) {
			return false;
		}

		for (final Object o : pkgAppsList) {
			final ResolveInfo r = (ResolveInfo) o;
			final ActivityInfo info = r.activityInfo;
			if (info != null && info.name != null && info.name.equals("com.google.android.googlequicksearchbox.VoiceSearchActivity")) {
				activityExists = true;
				break;
			}
		}

		return activityExists;
	}

	/**
	 * Inner, not static, so it can use the fragment's getActivity and getContext. It shows one
	 * card per item, or a single not-found card when it was built with an empty list.
	 */
	class PartnerAdapter extends RecyclerView.Adapter<BasePartnerFragment.ViewHolder> {

		private Picasso picasso;

		/**
		 * Set only in the constructor.
		 */
		private boolean empty = false;

		/**
		 * The FAB also reads this list to save it.
		 */
		private List<PoiReszletek> pois;

		private DatabaseActions databaseActions;

		/**
		 * Swaps the list without notifying the view; updatePois does both.
		 */
		public void setPois(final List<PoiReszletek> pois) {
			this.pois = pois;
		}

		public PartnerAdapter(final List<PoiReszletek> pois) {
			this.pois = pois;

			if (pois.size() == 0) {
				empty = true;
			}
		}

		@Override
		public BasePartnerFragment.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			BasePartnerFragment.ViewHolder holder;
			// viewType 0 is a partner card and 1 is the not-found card, as returned by
			// getItemViewType.
			if (viewType == 0) {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_partners, parent, false);

				final TextView tvName = (TextView) view.findViewById(R.id.tvName);
				final TextView tvAddress = (TextView) view.findViewById(R.id.tvAddress);
				final TextView tvDistance = (TextView) view.findViewById(R.id.tvDistance);
				final TextView tvDiscount = (TextView) view.findViewById(R.id.tvDiscount);
				final TextView tvActual = (TextView) view.findViewById(R.id.tvActual);
				final TextView tvActualText = (TextView) view.findViewById(R.id.tvActualText);
				final ImageView imageView = (ImageView) view.findViewById(R.id.image);
				final LinearLayout layoutKartyatipus = (LinearLayout) view.findViewById(R.id.layoutKartyatipus);
				final LinearLayout layoutDiscount = (LinearLayout) view.findViewById(R.id.layoutDiscount);
				final TextView tvDescription = (TextView) view.findViewById(R.id.tvDescription);

				databaseActions = new DatabaseActions(getActivity().getApplicationContext());
				// Reassigned for each card holder. onBindViewHolder relies on it, which works
				// because binding happens only when not empty, and then every holder is a card.
				picasso = ((SpormanoApp) getActivity().getApplication()).getPicasso();

				holder = new BasePartnerFragment.ViewHolder(view, tvName, tvAddress, tvDistance, tvDiscount, imageView, tvActualText, tvActual, layoutKartyatipus, layoutDiscount, tvDescription, new BasePartnerFragment.ViewHolder.MyShopClickListener() {
					@Override
					public void onClick(final int position) {
						// Opens the detail screen for the clicked item; the host activity must be
						// a MainActivity.
						if (!empty) {
							((MainActivity) getActivity()).replaceFragment(DetailFragment.newInstance(pois.get(position)));
						}
					}
				});


			} else {
				final View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.card_not_found, parent, false);
				// Null views and a null listener: clicks do nothing, and onBindViewHolder skips
				// all binding when empty, so these nulls are never touched.
				holder = new ViewHolder(view, null, null, null, null, null, null, null, null, null, null, null);
			}

			return holder;
		}

		@Override
		public void onBindViewHolder(final BasePartnerFragment.ViewHolder holder, final int position) {
			if (!empty) {
				final PoiReszletek poi = pois.get(position);
				holder.tvName.setText(poi.getCim());
				// getCity must be non-null. "Town" and "1 Main St" give "Town, 1 Main St"; an
				// empty city gives just "1 Main St".
				holder.tvAddress.setText(poi.getCity() + (poi.getCity().equals("") ? "" : ", ") + poi.getService_address());

				// && binds tighter than ||, so the discount shows when either value is non-empty
				// and not "0". INVISIBLE keeps the row's space so cards line up. Example: "10" and
				// "5" give "10, 5 (klub)", "" and "5" give "5 (klub)", and "10" and "0" give "10".
				if (!poi.getAzonkedv().equals("") && !poi.getAzonkedv().equals("0") ||
					!poi.getKlubkedv().equals("") && !poi.getKlubkedv().equals("0")) {
					holder.layoutDiscount.setVisibility(View.VISIBLE);
					String discountText = "";
					discountText += poi.getAzonkedv();
					if (!poi.getKlubkedv().equals("") && !poi.getKlubkedv().equals("0")) {
						discountText += (discountText.equals("") ? "" : ", ") + poi.getKlubkedv() + " (klub)";
					}
					holder.tvDiscount.setText(discountText);
				} else {
					holder.layoutDiscount.setVisibility(View.INVISIBLE);
				}

				// Holders are reused, so the text is cleared explicitly; otherwise a previous
				// item's description would stay.
				if (poi.getLeiras() != null) {
					holder.tvDescription.setText(poi.getLeiras());
				} else {
					holder.tvDescription.setText("");
				}

				// Coordinates of 0, 0 are treated as no location, and a dash is shown in place of
				// a distance.
				if (poi.getLat() == 0 && poi.getLon() == 0) {
					holder.tvDistance.setText(" - ");
				} else {
					holder.tvDistance.setText(DeviceUtil.getDistanceString(poi.getDistance()));
				}

				// Only the first image is shown. When it is missing, any pending load is cancelled
				// so a late result for an earlier item cannot fill this reused view.
				if (poi.getImages()[0] != null && !poi.getImages()[0].equals("")) {
					picasso.load(poi.getImages()[0]).into(holder.imageView);
				} else {
					picasso.cancelRequest(holder.imageView);
					holder.imageView.setImageDrawable(null);
				}

				// The text and its label are shown or hidden together.
				if (poi.getAkcio() != null && !poi.getAkcio().equals("")) {
					holder.tvActual.setVisibility(View.VISIBLE);
					holder.tvActualText.setVisibility(View.VISIBLE);
					holder.tvActual.setText(poi.getAkcio());
				} else {
					holder.tvActual.setVisibility(View.GONE);
					holder.tvActualText.setVisibility(View.GONE);
				}

				// Clears icons from the previous binding, then adds one 100×100 pixel icon per URL
				// with 10 pixel side margins; fit() scales each image to that size.
				holder.layoutKartyatipus.removeAllViews();
				for (String url : poi.getKartyatipusList()) {
					ImageView img = new ImageView(getContext());

					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(100, 100);
					lp.setMargins(10, 0, 10, 0);

					img.setLayoutParams(lp);
					picasso.load(url).fit().into(img);

					holder.layoutKartyatipus.addView(img);
				}
			}
		}

		@Override
		public int getItemCount() {
			// A single row when empty, for the not-found card.
			return empty ? 1 : pois.size();
		}

		@Override
		public int getItemViewType(final int position) {
			return empty ? 1 : 0;
		}

		/**
		 * Replaces the list reference and redraws every row.
		 */
		public void updatePois(List<PoiReszletek> newPois) {
			this.pois = newPois;
			this.notifyDataSetChanged();
		}
	}

	/**
	 * Supplies the full unfiltered list; it is called at creation, on every filter pass and on
	 * back, and must not be null for the adapter constructor.
	 */
	abstract List<PoiReszletek> getData();

	/**
	 * Holds one card's views. The whole item view is clickable and forwards its position to the
	 * listener.
	 */
	public static class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

		public interface MyShopClickListener {
			public void onClick(final int position);
		}

		/**
		 * Null for the not-found holder, so its clicks are ignored.
		 */
		private MyShopClickListener listener;

		public final TextView tvName;
		public final TextView tvAddress;
		public final TextView tvDistance;
		public final TextView tvDiscount;
		public final ImageView imageView;
		public final TextView tvActual;
		public final TextView tvActualText;
		public final LinearLayout layoutKartyatipus;
		public final LinearLayout layoutDiscount;
		public final TextView tvDescription;

		/**
		 * tvActualText comes before tvActual in this order, matching the call in
		 * onCreateViewHolder.
		 */
		public ViewHolder(final View itemView, final TextView tvName, final TextView tvAddress, final TextView tvDistance,
						  final TextView tvDiscount, final ImageView imageView, final TextView tvActualText, final TextView tvActual,
						  final LinearLayout layoutKartyatipus, final LinearLayout layoutDiscount, final TextView tvDescription, final MyShopClickListener listener) {
			super(itemView);

			this.tvName = tvName;
			this.tvAddress = tvAddress;
			this.tvDistance = tvDistance;
			this.tvDiscount = tvDiscount;
			this.imageView = imageView;
			this.tvActual = tvActual;
			this.tvActualText = tvActualText;
			this.layoutKartyatipus = layoutKartyatipus;
			this.layoutDiscount = layoutDiscount;
			this.tvDescription = tvDescription;

			this.listener = listener;

			itemView.setOnClickListener(this);
		}

		@Override
		public void onClick(final View view) {
			if (listener != null) {
				// The position as currently laid out, which the adapter's listener uses to index
				// pois.
				listener.onClick(getLayoutPosition());
			}
		}
	}
}
