/*
 * Shows the parking saved in preferences, with its elapsed or remaining time, and lets the user
 * stop it by SMS or get directions to the car. onCreate reads the current Parking once. Each
 * onResume checks preferences again, fills in the time text, starts ParkingService and registers a
 * local receiver, which onPause unregisters. If the service broadcasts PARKING_TIME_FINISHED, or
 * preferences no longer hold a parking, the screen pops the back stack and shows
 * ParkingMainFragment. A stop is committed only after the SMS listener reports success: the stored
 * parking is then cleared and the service stopped.
 */
package org.renralor.android.g4partner.parking.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.parking.ParkingService;
import org.renralor.android.g4partner.parking.model.Parking;
import org.renralor.android.g4partner.parking.util.SmsSenderUtil;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class ParkingInProgressFragment extends BaseFragment {

	@BindView(R.id.tvParkingTime)
	TextView tvParkingTime;
	/**
	 * Snapshot taken in onCreate. onResume checks preferences for null but reads times from this
	 * field.
	 */
	Parking parking;
	LocalBroadcastManager bManager;
	PrefsSaveUtil prefsSaveUtil;
	/**
	 * Kept in a plain field, not in the arguments bundle, so only the instance built by
	 * newInstanceEndParking carries it.
	 */
	private boolean endParking = false;
	private BroadcastReceiver bReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Acts only on the finish action, and only while attached, because getActivity is null
			// after detaching and the navigation calls would fail.
			if (intent.getAction().equals(ParkingService.PARKING_TIME_FINISHED) && getActivity() != null) {
				// End of parking
				getActivity().getSupportFragmentManager().popBackStack();
				((MainActivity)getActivity()).replaceFragment(new ParkingMainFragment());
			}
		}
	};

	/**
	 * Builds the screen so that it opens with the stop confirmation already showing. onViewCreated
	 * consumes the flag.
	 */
	public static ParkingInProgressFragment newInstanceEndParking() {
		Bundle args = new Bundle();
		ParkingInProgressFragment fragment = new ParkingInProgressFragment();
		fragment.endParking = true;
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefsSaveUtil = new PrefsSaveUtil(getContext());
		parking = prefsSaveUtil.getCurrentParking();
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parking_in_progress, container, false);

		ButterKnife.bind(this, rootView);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar();
		DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// A null here means the parking ended while the screen was away, so the screen goes back
		// to the start form instead of showing stale time.
		if (prefsSaveUtil.getCurrentParking() == null) {
			// Last parking has finished
			getActivity().getSupportFragmentManager().popBackStack();
			((MainActivity)getActivity()).replaceFragment(new ParkingMainFragment());
		} else {
			String text = "";
			if (parking.isUntilStop()) {
				text = "A parkolás indítása óta eltelt idő: ";
			} else {
				text = "A parkolásból visszamaradt idő: ";
			}
			// Until-stop parkings count up from the start time; fixed ones count down to the end
			// time. For example, a start at 10:00 checked at 11:25 gives 85 minutes, which renders
			// as "1 óra 25 perc".
			long otaRaDiff = parking.isUntilStop() ? System.currentTimeMillis() - parking.getStartTime() : parking.getEndTime() - System.currentTimeMillis();
			// Integer division truncates, so anything under a full minute becomes 0.
			otaRaDiff = otaRaDiff / (1000 * 60);

			text += " " + getMinAsTime((int) otaRaDiff);
			tvParkingTime.setText(text);

			// The service and receiver are set up on every resume and paired with the unregister
			// in onPause. bManager stays null if no resume has reached this branch.
			getActivity().startService(new Intent(getActivity(), ParkingService.class));
			bManager = LocalBroadcastManager.getInstance(getContext());
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(ParkingService.PARKING_TIME_FINISHED);
			bManager.registerReceiver(bReceiver, intentFilter);
		}



	}

	@Override
	public void onPause() {
		super.onPause();
		// Guards the case where onResume took the finished branch and never registered the
		// receiver.
		if (bManager != null) {
			bManager.unregisterReceiver(bReceiver);
		}
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// opened to stop the parking right away
		if (endParking) {
			// Cleared before the dialog opens, so a later onViewCreated on this instance does not
			// ask again.
			endParking = false;
			endParking();
		}
	}

	@OnClick(R.id.btnStopParking)
	void endParking() {
		// On "Igen" it sends the end SMS for the stored car and zone. On error only a toast
		// appears, and the stored parking and the service are left running. On success the start
		// form replaces this screen without a back stack entry, so Back cannot return to a
		// finished parking.
		new AlertDialog.Builder(getActivity())
				.setTitle("Biztosan le szeretnéd állítani a parkolásodat most?")
				.setPositiveButton("Igen", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int i) {
						new SmsSenderUtil(getActivity(), new SmsSenderUtil.SuccessListener() {
							@Override
							public void onSuccess() {
								Toast.makeText(getContext(), "Parkolás leállítva", Toast.LENGTH_LONG).show();
								prefsSaveUtil.setCurrentParking(null);
								getActivity().stopService(new Intent(getActivity(), ParkingService.class));
								((MainActivity) getActivity()).replaceFragmentNoBackStack(new ParkingMainFragment());
							}

							@Override
							public void onError() {
								Toast.makeText(getContext(), "Hiba történt a parkolás leállítása közben. Próbáld újra.", Toast.LENGTH_LONG).show();
							}
						}).sendParkingEndSms(parking.getCar(), parking.getZoneId());
					}
				})
				.setNegativeButton("Nem", null)
				.show();
	}

	@OnClick(R.id.btnGoToMyCar)
	void goToMaps() {
		// Directions request built from the saved coordinates as "lat,lng" and handed to whichever
		// app handles ACTION_VIEW.
		String url = "http://maps.google.com/maps?daddr=" + parking.getLat() + "," + parking.getLng();
		Intent intent = new Intent(Intent.ACTION_VIEW,
				Uri.parse(url));
		startActivity(intent);
	}

	/**
	 * Splits minutes into hours and minutes, for example 125 gives "2 óra 5 perc". Only 0 yields
	 * the "kevesebb mint 1 perc" text.
	 */
	public String getMinAsTime(int perc) {
		long min =  perc % 60;
		long ora = perc / 60;
		return ora == 0 && min == 0 ? "kevesebb mint 1 perc" : ora + " óra " + min + " perc";
	}
}
