/*
 * Shows parking zones and a chosen parking spot on a Google map, and reports which zone contains
 * that spot. The constructor loads zones for a preset city, centres on the last known location,
 * registers this object as the map's marker, click and info-window listener, and places stored
 * points of interest. A location fix or a map click places the position marker and starts a
 * background reverse geocode. That geocode refetches the zones only when the city name changes,
 * and each fetch redraws the polygons and tells the ParkingZoneListener which zone lies under the
 * marker. Zone lookup tests the marker against the polygons kept in polyMap, so it sees only zones
 * already drawn.
 */
package org.renralor.android.g4partner.parking.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Location;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.renralor.android.g4partner.connection.ConnUtils;
import org.renralor.android.g4partner.database.DatabaseActions;
import org.renralor.android.g4partner.geocoder.AddressComponent;
import org.renralor.android.g4partner.geocoder.Geocode;
import org.renralor.android.g4partner.geocoder.GeocodeResponse;
import org.renralor.android.g4partner.misc.ReverseGeocoder;
import org.renralor.android.g4partner.misc.Tools;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.parking.model.ParkingZone;
import org.renralor.android.g4partner.parking.util.poly.PolyUtil;
import org.renralor.android.g4partner.traffipax.adapter.DataType;
import org.renralor.android.g4partner.traffipax.adapter.MarkerIconAdapter;
import org.renralor.android.g4partner.ui.DetailActivity;
import org.renralor.android.g4partner.util.Logger;
import org.renralor.android.g4partner.util.PrefsSaveUtil;

import retrofit.RetrofitError;

/**
 * Segítő osztály a térkép kezelésére:
 * <p>
 * kezdéskor az eszköz lastKnownLocation
 * varosnév változásakor lekérdezi és beállítja a zónákat
 * kattintáskor áthelyezi a parkolás helyét
 * <p>
 * térkép célfeladatairól listener-rel
 */

public class MapManagerUtil implements GoogleMap.OnMarkerClickListener, GoogleMap.OnPolygonClickListener,
        GoogleMap.OnMarkerDragListener, GoogleMap.OnMapClickListener, GoogleMap.OnInfoWindowClickListener
{
    private Activity activity;
    private GoogleMap map;
    /**
     * Each successful fetch replaces this list as a whole; initZones draws from it and
     * getParkingZone searches it by id.
     */
    private List<ParkingZone> parkingZones = new ArrayList<>();
    private ParkingZoneListener listener;
    private List<PoiReszletek> pois;

    /**
     * The parking spot. It stays null until a location fix or a map click, and while it is null
     * getCurrentParkingZone and getParkingPlace return null.
     */
    private Marker posMarker = null;
    /**
     * Links each drawn polygon to its zone. initZones empties and refills it, and lookup by
     * position walks its keys.
     */
    private HashMap<Polygon, ParkingZone> polyMap = new HashMap<>();
    /**
     * City sent as the fetch parameter, kept lowercase after removeAccent; getCityName compares
     * new names against it to skip a refetch.
     */
    private String lastCityName = "";
    /**
     * Only getCityName creates it, which is why getParkingZones checks it for null before hiding
     * it.
     */
    private ProgressDialog progressDialog;
    private ReverseGeocoder reverseGeocoder;

    public MapManagerUtil(Activity activity, GoogleMap googleMap, ParkingZoneListener listener)
    {
        this.activity = activity;
        this.map = googleMap;
        reverseGeocoder = new ReverseGeocoder();
        this.listener = listener;
        if (map != null)
        {
            // Preset so the first fetch has a city before any geocode returns. A later geocode
            // that normalizes to the same string starts no second fetch.
            lastCityName = "budapest";
            getParkingZones();
            LastKnownLocationProvider.getLatestLocation(activity, new LastKnownLocationProvider.OnLocationArrivedListener()
            {
                @Override
                public void onArrived(@Nullable Location location)
                {
                    if (location != null)
                    {
                        // The marker is placed before the geocode starts, so a refetch that
                        // follows can report the zone under it.
                        centerMyLocation(location);
                        LatLng latLng = new LatLng(location.getLatitude(), location.getLongitude());
                        getCityName(latLng);
                    }
                }
            });

            map.setMyLocationEnabled(true);
            map.getUiSettings().setMyLocationButtonEnabled(true);
            map.setOnMarkerClickListener(this);
            map.setOnMarkerDragListener(this);
            map.setOnMapClickListener(this);

            //eseményfigyelő felakazlása
            map.setOnInfoWindowClickListener(this);
            map.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter()
            {

                @Override
                public View getInfoWindow(Marker marker)
                {
                    // Returning null keeps the map's default window frame and makes it call
                    // getInfoContents for the body.
                    return null;
                }

                @Override
                public View getInfoContents(Marker marker)
                {
                    //saját infoablak
                    LinearLayout info = new LinearLayout(activity);
                    info.setOrientation(LinearLayout.VERTICAL);

                    TextView title = new TextView(activity);
                    title.setTextColor(Color.BLACK);
                    title.setGravity(Gravity.CENTER);
                    title.setTypeface(null, Typeface.BOLD);
                    title.setText(marker.getTitle());

                    info.addView(title);

                    return info;
                }
            });

            //poik
            addParkingLots();
        }
    }

    /**
     * a város lekérdezése a koordinátákból. ha nem egyezik a célszöveggel, akkor új célszöveg beállítása
     *
     * @param latLng koordináta
     */
    private void getCityName(LatLng latLng)
    {
        //szerver lekéréssel kérdezzük le
        progressDialog = new ProgressDialog(activity);
        progressDialog.setTitle("Kérlek várj");
        progressDialog.setMessage("Parkolózónák lekérése folyamatban...");
        progressDialog.show();

        new AsyncTask<Void, Void, Void>()
        {
            String city = null;

            @Override
            protected Void doInBackground(Void... voids)
            {
                try
                {
                    // Runs off the main thread. Any Throwable, a null response included, is logged
                    // and leaves city null, so no refetch happens.
                    GeocodeResponse geocodeResponse = reverseGeocoder.getAddress(latLng.latitude, latLng.longitude);
                    // For any other status the first result is used, and the last address
                    // component typed locality wins.
                    if (!geocodeResponse.getStatus().equals("ZERO_RESULTS"))
                    {
                        Geocode geocode = geocodeResponse.getResults().get(0);
                        for (AddressComponent ac : geocode.getAddress_components())
                        {
                            if (ac.getTypes().contains("locality"))
                            {
                                city = ac.getLong_name();
                            }
                        }
                    }
                } catch (Throwable e)
                {
                    Logger.d("hiba a város lekérése közben: " + e.getMessage());
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                if (city != null)
                {
                    // Lowercased after removeAccent so it matches the form stored in lastCityName.
                    city = Tools.removeAccent(city).toLowerCase();
                    if (!city.equals(lastCityName))
                    {
                        lastCityName = city;
                        getParkingZones();
                        // Returning here skips hiding the dialog, so it stays up until the zone
                        // fetch finishes.
                        return;
                    }
                }
                progressDialog.hide();
            }
        }.execute();
    }

    /**
     * parkolóövezetek lekérdezése a szerverről
     */
    private void getParkingZones()
    {
        new AsyncTask<Void, Void, Void>()
        {

            @Override
            protected Void doInBackground(Void... voids)
            {
                // The fetched list replaces the previous one entirely. It is only read after
                // onPostExecute, or by later calls. A failed fetch (no connection) keeps it.
                try
                {
                    // Only RetrofitError is caught; the previous list then stays in place.
                    parkingZones = ConnUtils.getRestEndpointInterfaceParking().getParkingZones(lastCityName);
                } catch (RetrofitError ignore)
                {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // Runs on the main thread. Redrawing before zoneFound makes the lookup use the new
                // polygons.
                initZones();
                //a dialógus csak városlekérdezéskor jön létre
                if (progressDialog != null)
                {
                    progressDialog.hide();
                }
                if (listener != null)
                {
                    listener.zoneFound(getCurrentParkingZone());
                }
            }

        }.execute();
    }

    /**
     * lerajzolás
     */
    private void initZones()
    {
        //előző polyk törlése
        for (Polygon p : polyMap.keySet())
        {
            // Null keys are skipped, and clear() afterwards drops them along with the rest.
            if (p != null)
            {
                p.remove();
            }
        }
        polyMap.clear();
        //új polyk lerak
        for (ParkingZone pz : parkingZones)
        {
            if (pz.getGeometry() != null)
            {
                PolygonOptions polygonOptions = new PolygonOptions();
                for (ParkingZone.Geometry g : pz.getGeometry())
                {
                    polygonOptions.add(new LatLng(g.getLat(), g.getLng()));
                }
                // Turns a #RRGGBB colour into #AARRGGBB with alpha 55, so the fill is translucent;
                // for example, "#FF0000" becomes "#55FF0000".
                polygonOptions.fillColor(Color.parseColor(pz.getColor().replace("#", "#55")));
                polygonOptions.strokeWidth(2);
                // The returned polygon is the key that position lookup later tests.
                Polygon p = map.addPolygon(polygonOptions);
                polyMap.put(p, pz);
            }
        }
    }

    /**
     * az indulási helyzet a helyadatokból
     *
     * @param location mért hely
     */
    private void centerMyLocation(Location location)
    {
        if (location != null)
        {
            //jelzés elhelyezése
            MarkerOptions mp = new MarkerOptions();
            mp.position(new LatLng(location.getLatitude(), location.getLongitude()));
            // Not draggable, which matches the empty drag callbacks below.
            mp.draggable(false);
            mp.title("Parkolás helye");
            posMarker = map.addMarker(mp);

            //kamera középre állítása
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(location.getLatitude(), location.getLongitude()), 16));
        }
    }

    /**
     * a parkolás helye markerre kattintva a címét a zóna adataival frissíti
     *
     * @param marker a kattintott marker
     * @return false, az alapértelmezett viselkedés megmarad
     */
    @Override
    public boolean onMarkerClick(Marker marker)
    {
        // Only the position marker gets a zone title; clicks on point-of-interest markers fall
        // straight through.
        if (marker.equals(posMarker))
        {
            ParkingZone parkingZone = getCurrentParkingZone();
            if (parkingZone != null)
            {
                // Built at click time, so it reflects the zones drawn at that moment and the
                // marker's current spot.
                posMarker.setTitle("Parkolás helye:\n\nZóna kód: " +
                        parkingZone.getZoneId() +
                        "\nÁr: " + parkingZone.getFee() +
                        " Ft/óra\nFizető idősáv: " + parkingZone.getTimetable());
            } else
            {
                posMarker.setTitle("Parkolás helye");
            }
        }

        // False keeps the map's default action, so the info window opens and shows the title just
        // set.
        return false;
    }

    @Override
    public void onPolygonClick(Polygon polygon)
    {
    }

    @Override
    public void onMarkerDragStart(Marker marker)
    {
    }

    @Override
    public void onMarkerDrag(Marker marker)
    {
    }

    @Override
    public void onMarkerDragEnd(Marker marker)
    {
    }

    /**
     * aktuális zóna lekérdezése
     *
     * @return null, ha nincs kijelölés
     */
    public ParkingZone getCurrentParkingZone()
    {
        if (posMarker == null)
        {
            return null;
        } else
        {
            LatLng pos = posMarker.getPosition();
            return getCurrentParkingZone(pos);
        }
    }

    /**
     * adott pozíció alapján parkolóövezet választás
     *
     * @param pos hely
     * @return null, ha nincs azonosult zóna
     */
    private ParkingZone getCurrentParkingZone(LatLng pos)
    {
        for (Polygon p : polyMap.keySet())
        {
            // The first polygon that contains the point wins. HashMap key order is unspecified, so
            // for overlapping zones the chosen one is not fixed. The geodesic flag is true.
            if (PolyUtil.containsLocation(pos, p.getPoints(), true))
            {
                return polyMap.get(p);
            }
        }
        return null;
    }

    /**
     * parkolóövezet azonosító alapján lekérdezzük
     *
     * @param zoneId zóna id
     * @return nulla, ha nincs betalált id
     */
    public ParkingZone getParkingZone(String zoneId)
    {
        for (ParkingZone zone : parkingZones)
        {
            if (zone.getZoneId().equals(zoneId))
            {
                return zone;
            }
        }
        return null;
    }

    /**
     * parkoló pozíció lekérdezése
     *
     * @return null, ha nincs kijelölés
     */
    public LatLng getParkingPlace()
    {
        // Null until a marker has been placed.
        return posMarker == null ? null : posMarker.getPosition();
    }

    @Override
    public void onMapClick(LatLng latLng)
    {
        //régi marker eltávolítása
        if (posMarker != null)
        {
            // Removing the old marker first leaves only the new spot tied to posMarker.
            posMarker.remove();
        }
        //uj marker felrakása
        MarkerOptions mp = new MarkerOptions();
        mp.position(latLng);
        mp.draggable(false);
        mp.title("Parkolás helye");
        posMarker = map.addMarker(mp);

        //kamera ide állítása
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng, 16));

        //listener értesítése
        if (listener != null)
        {
            // Reported at once against the polygons already drawn. If the geocode below finds a
            // different city, the refetch reports a second time with the new zones.
            listener.zoneFound(getCurrentParkingZone());
        }

        getCityName(latLng);
    }

    /**
     * poik hozzáadása a térképhez
     */
    private void addParkingLots()
    {
        DatabaseActions databaseActions = new DatabaseActions(activity);

        //parkolók lekérdezése adatbázisból
        pois = databaseActions.getPoiByCategory(new PrefsSaveUtil(activity).getCurrentLocation(), 221);

        //kategória ikonok beállítása
        MarkerIconAdapter markerIconChooser = new MarkerIconAdapter(activity);

        //térkép poik
        int index = 0;
        for (PoiReszletek poi : pois)
        {
            // A point with both coordinates at zero gets no marker.
            if (poi.getLat() != 0 || poi.getLon() != 0)
            {
                Marker marker = map.addMarker(new MarkerOptions()
                        .position(new LatLng(poi.getLat(), poi.getLon()))
                        .icon(markerIconChooser.getPoiIcon(poi))
                        .title(poi.getCim()));
                // The tag stores the point's position in pois, which onInfoWindowClick uses to
                // find the point again.
                marker.setTag(new DataType(index, DataType.Type.POI));
            }
            // The index also advances for skipped points, so tags keep matching list positions;
            // for example, if the point at position 0 is skipped, the next marker is tagged 1.
            index++;
        }

    }

    @Override
    public void onInfoWindowClick(Marker marker)
    {
        // The position marker carries no tag, so its info window opens nothing.
        if (marker.getTag() instanceof DataType)
        {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.putExtra(DetailActivity.POI, pois.get(((DataType) marker.getTag()).getPos()));
            activity.startActivity(intent);
        }
    }

    /**
     * eseményfigyelő
     */
    public interface ParkingZoneListener
    {
        /**
         * Gets null when no marker exists or no drawn polygon contains it.
         */
        void zoneFound(@Nullable ParkingZone parkingZone);
    }
}
