/*
 * Lets the user pick a point on a map and submit it either as a category report or as a new POI,
 * depending on the intent extras. The position is kept in `pos` and stays in step with the address
 * field both ways. Tapping the map or dragging the marker reverse-geocodes into the text field,
 * and picking an autocomplete suggestion forward-geocodes the text and moves the marker. `send()`
 * then chooses one of three paths. In report mode it runs `ReportPreTask` and then `ReportTask`.
 * In POI mode the first press swaps the map for a category chooser, and the next press builds and
 * uploads a `PoiReszletek`.
 */
package org.renralor.android.g4partner.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.AppCompatAutoCompleteTextView;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.LocationSource;
import com.google.android.gms.maps.model.LatLng;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.geocoder.Geocode;
import org.renralor.android.g4partner.geocoder.GeocodeResponse;
import org.renralor.android.g4partner.misc.Geocoder;
import org.renralor.android.g4partner.misc.ReverseGeocoder;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.traffipax.ExtendedMapFragment;
import org.renralor.android.g4partner.traffipax.ReportPreTask;
import org.renralor.android.g4partner.traffipax.ReportTask;
import org.renralor.android.g4partner.ui.adapter.PlacesAutoCompleteAdapter;
import org.renralor.android.g4partner.ui.fragment.SelectPoiFragment;
import org.renralor.android.g4partner.util.Logger;

public class ReportActivity extends BaseActivity {

    /**
     * Intent extra keys read in `onCreate`. For `POI_SEND` only the presence of the extra is
     * checked; its value is never read.
     */
    public static String CATEGORY = "category";
    public static String LOCATION = "location";
    public static String POI_SEND = "poi";
    public static String ADDITIONAL_INFO_TEXT = "add_info";

    /**
     * Set once in `onCreate` from whether the `POI_SEND` extra exists, and used by `send()` to
     * choose between the report path and the POI path.
     */
    public boolean isPoiSend;
    /**
     * Becomes true after the first press in POI mode has shown the category chooser, so the next
     * press uploads the POI instead of opening the chooser again.
     */
    public boolean buttonPoiSend = false;

    @BindView(R.id.btnSendReport)
    AppCompatButton btnSendReport;

    @BindView(R.id.actvAddress)
    AppCompatAutoCompleteTextView tvPlacesAutocomplete;

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private GoogleMap map;

    ExtendedMapFragment mapFragment;

    private Location location;
    private Marker marker;

    private SelectPoiFragment selectPoiFragment;

    String category;

    private String additionalInfo;

    private ReverseGeocoder reverseGeocoder;
    private Geocoder geocoder;

    private PlacesAutoCompleteAdapter placesAutoCompleteAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report);

        ButterKnife.bind(this);

        if(getIntent().hasExtra(POI_SEND)){
            isPoiSend = true;
            // The button first reads "next" because in POI mode the first press only opens the
            // category chooser, and its label changes to the send text afterwards.
            btnSendReport.setText(getString(R.string.next));
            if(getIntent().hasExtra(LOCATION))
                location = getIntent().getParcelableExtra(LOCATION);
            // POI mode requires a location extra, and the activity is closed without one.
            if(location == null)
                finish();
            setTitle(getString(R.string.title_activity_poi_send));
        }else{
            isPoiSend = false;
            if(getIntent().hasExtra(CATEGORY))
                category = getIntent().getStringExtra(CATEGORY);
            if(getIntent().hasExtra(LOCATION))
                location = getIntent().getParcelableExtra(LOCATION);
            if(getIntent().hasExtra(ADDITIONAL_INFO_TEXT))
                additionalInfo = getIntent().getStringExtra(ADDITIONAL_INFO_TEXT);
            // Report mode needs both a category and a location, while the additional info is
            // optional and `send()` replaces it with an empty string when it is null.
            if(category == null || location == null)
                finish();
        }

        reverseGeocoder = new ReverseGeocoder();
        geocoder = new Geocoder();

        // The adapter is kept in a field so the map handlers can call `dismissNextSearch()` just
        // before reverse geocoding rewrites the field's text.
        tvPlacesAutocomplete.setAdapter(placesAutoCompleteAdapter = new PlacesAutoCompleteAdapter(ReportActivity.this, android.R.layout.simple_dropdown_item_1line));

        tvPlacesAutocomplete.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Logger.d("autocomplete: onitemclick");
                // The field now holds the chosen suggestion, and that text is forward-geocoded to
                // move the marker there.
                refreshCurrentPos(tvPlacesAutocomplete.getText().toString());
            }
        });

        setSupportActionBar(toolbar);

        mapFragment = new ExtendedMapFragment();
        // The map goes into `reportContainer`, the same container that POI mode later replaces
        // with `SelectPoiFragment`.
        getSupportFragmentManager().beginTransaction().add(R.id.reportContainer, mapFragment).commit();

        mapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;

                map.setMyLocationEnabled(true);

                map.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
                    @Override
                    public void onMapClick(LatLng latLng) {
                        // Taps are ignored until the first marker has been placed below. The
                        // marker is replaced with a new one rather than moved, and each
                        // replacement keeps it draggable.
                        if(marker != null){
                            marker.remove();
                            marker = map.addMarker(new MarkerOptions().position(latLng).draggable(true));
                            pos = marker.getPosition();
                            placesAutoCompleteAdapter.dismissNextSearch();
                            refreshTextViewTex(marker.getPosition().latitude, marker.getPosition().longitude);
                        }
                    }
                });

                map.setLocationSource(new LocationSource() {
                    @Override
                    public void activate(OnLocationChangedListener onLocationChangedListener) {
                        // Hands the intent location to the my-location layer once, when the layer
                        // activates. No further fixes are pushed because `deactivate` does
                        // nothing.
                        onLocationChangedListener.onLocationChanged(location);
                    }

                    @Override
                    public void deactivate() {

                    }
                });

                // The initial marker is placed at the map's my-location, then `pos` and the
                // address field are filled from it, just as they are after a tap.
                marker = map.addMarker(new MarkerOptions().position(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude())).draggable(true));
                pos = marker.getPosition();
                placesAutoCompleteAdapter.dismissNextSearch();
                refreshTextViewTex(marker.getPosition().latitude, marker.getPosition().longitude);

                // Zoom level 18 is also used when a geocoded address moves the marker.
                map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(map.getMyLocation().getLatitude(), map.getMyLocation().getLongitude()), 18.0f));

                map.setOnMarkerDragListener(new GoogleMap.OnMarkerDragListener() {

                    @Override
                    public void onMarkerDragStart(Marker marker) {

                    }

                    @Override
                    public void onMarkerDrag(Marker marker) {

                    }

                    @Override
                    public void onMarkerDragEnd(Marker marker) {
                        // Only the end of a drag updates `pos` and starts a reverse geocode, so
                        // intermediate drag positions cause no network calls.
                        pos = marker.getPosition();
                        placesAutoCompleteAdapter.dismissNextSearch();
                        refreshTextViewTex(marker.getPosition().latitude, marker.getPosition().longitude);

                    }
                });
            }
        });

        // Makes the keyboard's action key a Send key, so it submits the same way as the button.
        tvPlacesAutocomplete.setImeOptions(EditorInfo.IME_ACTION_SEND);
        tvPlacesAutocomplete.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEND) {
                    send();
                    handled = true;
                }
                // Returning false for any other action leaves it to the default handling of the
                // text view.
                return handled;
            }
        });

        btnSendReport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
    }

    /**
     * The last chosen position, updated on every tap, drag end and geocode result. It stays null
     * until the map is ready; send() then takes the location from the intent.
     */
    private LatLng pos;

    /**
     * Hides the keyboard, makes sure `pos` is set, then branches on `isPoiSend` and
     * `buttonPoiSend` as the file's paths describe.
     */
    private void send(){
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
        if (pos == null)
            pos = new LatLng(location.getLatitude(), location.getLongitude());

        if(!isPoiSend) {
            // The report is only built if `ReportPreTask` reports success. Its listener reads
            // `pos` when it runs, not when the button was pressed.
            new ReportPreTask(this, new ReportPreTask.ISuccessListener() {
                @Override
                public void onSuccess() {
                    // Reports are sent with the fixed type "traffi" and the category from the
                    // intent, and a missing additional info becomes "".
                    ReportTask task = new ReportTask(pos.latitude, pos.longitude, "traffi", category, additionalInfo == null ? "" : additionalInfo, ReportActivity.this, new ReportTask.IFinishListener() {
                        @Override
                        public void onFinish() {
                            // After the report finishes, a thank-you dialog is shown, and its OK
                            // button closes the activity.
                            new android.app.AlertDialog.Builder(ReportActivity.this).setTitle("Köszönjük!").setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    finish();
                                }
                            }).create().show();
                        }
                    });
                    task.execute();
                }
            });
        }else if(!buttonPoiSend){
            buttonPoiSend = true;
            btnSendReport.setText(getString(R.string.send_poi));
            selectPoiFragment = new SelectPoiFragment();
            // Replaces the map in the container with the chooser. `marker` and `pos` stay in their
            // fields, so the chosen position is still used on the next press.
            getSupportFragmentManager().beginTransaction().replace(R.id.reportContainer, selectPoiFragment).commit();
        }else{
            // The upload only goes ahead once a POI category has been chosen; otherwise a long
            // toast asks the user to choose one and the screen stays open.
            if(selectPoiFragment.getSelectedPoiKatId() != null){
                // The new POI takes its coordinates from `pos` and its title, description and
                // category from the chooser fragment.
                PoiReszletek poi = new PoiReszletek();
                poi.setLat(pos.latitude);
                poi.setLon(pos.longitude);
                poi.setCim(selectPoiFragment.getTitle());
                poi.setLeiras(selectPoiFragment.getDescription());
                poi.setPoikat(selectPoiFragment.getSelectedPoiKatId());
                ReportTask task = new ReportTask(poi, this, new ReportTask.IFinishListener() {
                    @Override
                    public void onFinish() {
                        // A successful POI upload closes the activity straight away, without the
                        // thank-you dialog used for reports.
                        finish();
                    }
                });
                task.execute();
            }else{
                Toast.makeText(this, "Ki kell választanod a POI kategóriáját", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Reverse-geocodes the given point off the main thread and puts the first result's formatted
     * address into the address field.
     */
    private void refreshTextViewTex(final double lat, final double lon){
        new AsyncTask<Void, Void, Void>() {
            Geocode geocode;
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    GeocodeResponse geocodeResponse = reverseGeocoder.getAddress(lat, lon);
                    // With ZERO_RESULTS the field is left unchanged. Any exception, such as from
                    // an empty result list, is caught and logged, which also leaves `geocode`
                    // null.
                    if(!geocodeResponse.getStatus().equals("ZERO_RESULTS")){
                        geocode = geocodeResponse.getResults().get(0);
                    }
                }catch (Exception e){
                    Logger.d("reverse geo error: " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                // Runs on the main thread, so the field can be updated here, and it does nothing
                // when the lookup found nothing.
                if(geocode != null)
                    tvPlacesAutocomplete.setText(geocode.getFormatted_address());
            }
        }.execute();
    }

    /**
     * Forward-geocodes the typed or chosen address off the main thread, then moves the marker and
     * camera to the first result.
     */
    private void refreshCurrentPos(final String address){
        new AsyncTask<Void, Void, Void>() {
            Geocode geocode;
            @Override
            protected Void doInBackground(Void... params) {
                try{
                    GeocodeResponse geocodeResponse = geocoder.getLocation(address);

                    if(!geocodeResponse.getStatus().equals("ZERO_RESULTS")){
                        geocode = geocodeResponse.getResults().get(0);
                    }
                }catch (Exception e){
                    Logger.e("refresh current pos error: " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                if(geocode != null){
                    LatLng latLng = new LatLng(geocode.getGeometry().getLocation().getLat(), geocode.getGeometry().getLocation().getLng());

                    // If the map is not ready yet, no marker exists and the result is dropped.
                    // Otherwise the marker is replaced, `pos` follows it and the camera zooms to
                    // 18.
                    if(marker != null) {
                        marker.remove();
                        marker = map.addMarker(new MarkerOptions().position(latLng).draggable(true));
                        pos = marker.getPosition();
                        map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(latLng.latitude, latLng.longitude), 18.0f));
                    }
                }
            }
        }.execute();
    }
}
