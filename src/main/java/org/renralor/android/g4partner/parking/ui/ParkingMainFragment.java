/*
 * Start form for a parking: plate, nationality, minutes or until-stop, an optional typed zone
 * code, and a map that finds the zone. onCreateView binds views and creates DatabaseActions.
 * onViewCreated then asks for the map asynchronously, prefills the last car and loads the saved
 * cars. Once the map is ready, onMapReady creates MapManagerUtil, whose listener fills in the zone
 * labels. startParking gathers the inputs and showConfirmDialog validates them and asks for
 * confirmation. After a successful start SMS, the car is saved, the Parking is stored in
 * preferences and ParkingInProgressFragment takes over.
 */
package org.renralor.android.g4partner.parking.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.parking.model.Car;
import org.renralor.android.g4partner.parking.model.Parking;
import org.renralor.android.g4partner.parking.model.ParkingZone;
import org.renralor.android.g4partner.parking.util.MapManagerUtil;
import org.renralor.android.g4partner.parking.util.SmsSenderUtil;
import org.renralor.android.g4partner.ui.BaseFragment;
import org.renralor.android.g4partner.ui.MainActivity;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

public class ParkingMainFragment extends BaseFragment implements OnMapReadyCallback {

	@BindView(R.id.etPlate)
	EditText etPlate;
	@BindView(R.id.etCarNation)
	EditText etCarNation;
	@BindView(R.id.etParkingMins)
	EditText etParkingMins;
	@BindView(R.id.cbUntilStop)
	CheckBox cbUntilStop;
	@BindView(R.id.ivParkinCars)
	ImageView ivParkingCars;
	@BindView(R.id.tvZoneId)
	TextView tvZoneId;
	@BindView(R.id.tvZoneInfo)
	TextView tvZoneInfo;
	@BindView(R.id.etCustomZone)
	EditText etCustomZone;
	/**
	 * Assigned only in onMapReady.
	 */
	private MapManagerUtil mapManagerUtil;
	private DatabaseActions databaseActions;
	/**
	 * Reloaded by initCars. The picker dialog indexes into this list, so its positions must match
	 * the adapter built from it.
	 */
	private List<Car> cars = new ArrayList<>();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_parking_main, container, false);

		ButterKnife.bind(this, rootView);

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);

		((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
		((AppCompatActivity) getActivity()).getSupportActionBar();
		DrawerLayout drawerLayout = (DrawerLayout) ((AppCompatActivity) getActivity()).findViewById(R.id.drawerLayout);
		ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle((AppCompatActivity) getActivity(), drawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
		drawerLayout.setDrawerListener(drawerToggle);
		drawerToggle.syncState();

		// Must exist before onViewCreated, which reads the last car and the car list right away.
		databaseActions = new DatabaseActions(getActivity().getApplicationContext());

		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
				.findFragmentById(R.id.map);
		// mapManagerUtil stays null until this callback arrives; startParking finds no parking place
		// until then.
		mapFragment.getMapAsync(this);

		cbUntilStop.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
				// Checking clears the minutes, so parsing later yields 0. The until-stop flag then
				// skips the 15-minute check.
				if (isChecked) {
					etParkingMins.setText("");
					etParkingMins.setEnabled(false);
				} else {
					etParkingMins.setEnabled(true);
				}
			}
		});

		// load info of last parked car
		Car lastCar = databaseActions.getLastCar();
		// Null when no car has been saved yet, and the fields stay empty.
		if (lastCar != null) {
			etPlate.setText(lastCar.getPlate());
			etCarNation.setText(lastCar.getNation());
		}

		initCars();
	}

	private void initCars() {
		cars = databaseActions.getCars();
		// The picker icon shows only when there are at least two saved cars.
		if (cars.size() > 1) {
			ivParkingCars.setVisibility(View.VISIBLE);
		} else {
			ivParkingCars.setVisibility(View.GONE);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onMapReady(GoogleMap googleMap) {
		mapManagerUtil = new MapManagerUtil(getActivity(), googleMap, new MapManagerUtil.ParkingZoneListener() {
			@Override
			public void zoneFound(@Nullable ParkingZone parkingZone) {
				// A null zone leaves the labels with their previous text.
				if (parkingZone != null) {
					tvZoneId.setText(parkingZone.getZoneId());
					// A fee of 0 is treated as unknown. For example, fee 300 reads "Ár: 300
					// Ft/óra, ", and fee 0 reads "Ár: ismeretlen, ".
					String text = "Ár: " + (parkingZone.getFee() == 0 ? "ismeretlen, " : parkingZone.getFee() + " Ft/óra, ") +
							"Fizető idősáv: " + (parkingZone.getTimetable() == null ? "ismeretlen" : parkingZone.getTimetable());
					tvZoneInfo.setText(text);
				}
			}
		});
	}

	@OnClick(R.id.ivParkinCars)
	void manageParkingCars() {
		AlertDialog.Builder builderSingle = new AlertDialog.Builder(getActivity());
		builderSingle.setTitle("Autóid");

		// ArrayAdapter labels each row with the Car's toString.
		final ArrayAdapter<Car> arrayAdapter = new ArrayAdapter<Car>(getActivity(), android.R.layout.select_dialog_singlechoice);
		arrayAdapter.addAll(cars);

		builderSingle.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// which is the row position, and it matches the cars index because the adapter was
				// filled from this list in order.
				Car car = cars.get(which);
				etPlate.setText(car.getPlate());
				etCarNation.setText(car.getNation());
			}
		});

		final AlertDialog dialog = builderSingle.create();
		// A long press asks whether to delete the car. On "Igen" it removes the car from the
		// database, hides the picker and reloads the list and icon visibility. Returning true
		// consumes the press, so the row's normal selection does not also fire.
		dialog.getListView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long l) {
				new AlertDialog.Builder(getActivity())
						.setTitle("Ki akarod törölni ezt az autót?")
						.setPositiveButton("Igen", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int i) {
								databaseActions.removeCar(cars.get(position));
								dialog.hide();
								initCars();
							}
						})
						.setNegativeButton("Nem", null)
						.show();
				return true;
			}
		});
		dialog.show();
	}

	@OnClick(R.id.btnStartParking)
	void startParking() {
		// Plate and nationality are uppercased before validation, the SMS and storage.
		final String plate = etPlate.getText().toString().toUpperCase();
		final String nation = etCarNation.getText().toString().toUpperCase();
		// While the map is not ready, this is null rather than a dereference of mapManagerUtil.
		final LatLng parkingPos = mapManagerUtil == null ? null : mapManagerUtil.getParkingPlace();

		final ParkingZone parkingZone;
		// A typed zone code overrides the map zone, and that zone object carries only the typed
		// id. Without a parking place (map not ready yet, or no location and no tap) there is no
		// zone.
		if (parkingPos == null) {
			parkingZone = null;
		} else if (etCustomZone.getText().toString().equals("")) {
			parkingZone = mapManagerUtil.getCurrentParkingZone();
		} else {
			parkingZone = new ParkingZone();
			parkingZone.setZoneId(etCustomZone.getText().toString());
		}
		// Empty or non-numeric text leaves 0, which fails the 15-minute rule unless until-stop is
		// checked.
		int parkingMins = 0;

		try {
			parkingMins = Integer.parseInt(etParkingMins.getText().toString());
		} catch (Exception ignore){}
		// Final copy so the anonymous listeners can capture it.
		final int mins = parkingMins;


		final boolean utilStop = cbUntilStop.isChecked();

		showConfirmDialog(plate, nation, parkingZone, mins, utilStop, new OnConfirmedListener() {
			@Override
			public void confirmed() {
				// send sms and start parking if it was successful
				final Car car = new Car(plate, nation, System.currentTimeMillis());
				new SmsSenderUtil(getActivity(), new SmsSenderUtil.SuccessListener() {
					@Override
					public void onSuccess() {
						// save car to db
						databaseActions.saveParkingCar(car);

						// parkingPos and parkingZone are non-null here, because confirmed only
						// runs after showConfirmDialog passed its null-zone check, and a zone
						// exists only with a parking place. The end time is now plus minutes in
						// milliseconds, for example 30 minutes adds 1,800,000. Until-stop stores
						// 0.
						Parking currentParking = new Parking(parkingPos.latitude, parkingPos.longitude, car, System.currentTimeMillis(),
								utilStop ? 0 : System.currentTimeMillis() + mins * 60 * 1000, utilStop, parkingZone.getZoneId());
						new PrefsSaveUtil(getContext()).setCurrentParking(currentParking);
						// Pops the current entry before adding the in-progress screen, so Back
						// does not return to this form.
						getActivity().getSupportFragmentManager().popBackStack();
						((MainActivity)getActivity()).replaceFragment(new ParkingInProgressFragment());
					}

					@Override
					public void onError() {
						Toast.makeText(getContext(), "Hiba történt a parkolás indítása során. Próbáld újra!", Toast.LENGTH_LONG).show();
					}
				}).sendParkingStartSms(car, parkingZone.getZoneId(), mins, utilStop);
			}
		});



	}

	/**
	 * Checks run in order (zone, then minutes, then plate length), and only the first failure is
	 * toasted. For example, mins 10 without until-stop shows the minimum-time toast and no dialog.
	 * listener is called only from the positive button.
	 */
	private void showConfirmDialog(String plate, String nation, ParkingZone parkingZone, int mins, boolean utilStop,
	                               final OnConfirmedListener listener) {
		// input check
		String message = "";
		if (parkingZone == null) {
			Toast.makeText(getContext(), "Ezen a helyen nem található parkolózóna.", Toast.LENGTH_LONG).show();
		} else if (!utilStop && mins < 15) {
			Toast.makeText(getContext(), "A minimális parkolási idő 15 perc", Toast.LENGTH_LONG).show();
		} else if (plate.length() < 6) {
			Toast.makeText(getContext(), "A rendszámnak legalább 6 karakter hosszúságúnak kell lennie", Toast.LENGTH_LONG).show();
		} else {

			// Fee 0 and a null timetable both show as "ismeretlen". The duration line reads
			// "leállításig" for until-stop, otherwise "<mins> perc".
			message = "A kiválasztott zóna:\n" +
					"Zóna kód: " + parkingZone.getZoneId() + "\n" +
					"Ár: " + (parkingZone.getFee() == 0 ? "ismeretlen" : parkingZone.getFee() + " Ft/óra");
			message += "\nFizető idősáv: " + (parkingZone.getTimetable() == null ? "ismeretlen" : parkingZone.getTimetable());
			message += "\n\nParkolás időatartama: " + (utilStop ? "leállításig" : mins + " perc");

			new AlertDialog.Builder(getActivity())
					.setTitle("Parkolás megerősítése")
					.setMessage(message)
					.setPositiveButton("Kezdés", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int i) {
							listener.confirmed();
						}
					})
					.setNegativeButton("Mégsem", null)
					.show();
		}
	}

	/**
	 * Callback run only after the user presses "Kezdés" in the confirmation dialog.
	 */
	private interface OnConfirmedListener{
		void confirmed();
	}

}
