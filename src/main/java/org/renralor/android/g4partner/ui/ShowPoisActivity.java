/*
 * Shows a list of POIs as clickable markers on a clustered map. The list is read from a temp file
 * whose name comes in the intent, and the activity closes if the list cannot be loaded. Each
 * marker stores the index of its POI in `pois`, so tapping its info window opens `DetailActivity`
 * with that entry. Clusters of fewer than 8 markers are opened in place by moving their markers
 * out of clustering, and only one such cluster stays open at a time. Tapping a larger cluster
 * zooms in by 2 levels.
 */
package org.renralor.android.g4partner.ui;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.androidmapsextensions.ClusterGroup;
import com.androidmapsextensions.ClusteringSettings;
import com.androidmapsextensions.GoogleMap;
import com.androidmapsextensions.Marker;
import com.androidmapsextensions.MarkerOptions;
import com.androidmapsextensions.OnMapReadyCallback;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.reflect.TypeToken;

import java.io.FileNotFoundException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.renralor.android.g4partner.R;
import org.renralor.android.g4partner.model.PoiReszletek;
import org.renralor.android.g4partner.traffipax.ExtendedMapFragment;
import org.renralor.android.g4partner.traffipax.adapter.DataType;
import org.renralor.android.g4partner.traffipax.adapter.MarkerIconAdapter;
import org.renralor.android.g4partner.util.PrefsSaveUtil;
import org.renralor.android.g4partner.util.TempFileManager;

public class ShowPoisActivity extends AppCompatActivity {

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    private GoogleMap map;
    ExtendedMapFragment mapFragment;

    /**
     * Intent extra key that names the temp file holding the serialized POI list.
     */
    public static String FILENAME = "filename";

    private List<PoiReszletek> pois;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_poi);

        ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        if(getIntent() != null && getIntent().hasExtra(FILENAME)){
            TempFileManager tmp = new TempFileManager(this);
            Type type;
            try {
                // The `TypeToken` carries the generic `ArrayList<PoiReszletek>` type, which a
                // plain class literal would lose, so the temp file is read back as POI objects.
                type = new TypeToken<ArrayList<PoiReszletek>>(){}.getType();

                pois = tmp.getFromTempFile(getIntent().getStringExtra(FILENAME), type);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }

        // This covers a missing extra, a missing file and a null read alike: the activity closes
        // before any map setup.
        if(pois == null){
            finish();
            return;
        }

        mapFragment = (ExtendedMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);

        mapFragment.getExtendedMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                map = googleMap;
                map.setMyLocationEnabled(true);
                map.getUiSettings().setMyLocationButtonEnabled(true);

                // Clustering is set up before any marker is added, so every marker below is
                // subject to it.
                ClusteringSettings clusteringSettings = new ClusteringSettings();
                clusteringSettings.addMarkersDynamically(true);
                clusteringSettings.minMarkersCount(3000);
                map.setClustering(clusteringSettings);

                UiSettings settings;
                settings = map.getUiSettings();
                settings.setAllGesturesEnabled(true);
                settings.setMyLocationButtonEnabled(true);

                // The camera opens at zoom 17 on the saved current location, not on the POIs
                // themselves.
                Location loc = new PrefsSaveUtil(ShowPoisActivity.this).getCurrentLocation();

                CameraPosition cameraPosition = new CameraPosition.Builder()
                        .zoom(17f)
                        .target(new LatLng(loc.getLatitude(), loc.getLongitude()))
                        .build();

                map.moveCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));

                map.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {

                    @Override
                    public boolean onMarkerClick(Marker marker) {
                        // Small clusters are expanded in place, larger ones are zoomed into
                        if (marker.isCluster()) {
                            // For example, a cluster of 5 is opened into single markers, while a
                            // cluster of 8 or more is zoomed into.
                            if(marker.getMarkers().size() < 8){
                                declusterify(marker);
                            } else {
                                map.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                                        .target(marker.getPosition())
                                        .zoom(map.getCameraPosition().zoom + 2).build()));
                            }
                            // Returning true consumes the tap, so the map's default handling of a
                            // marker tap does not run for clusters.
                            return true;
                        } else {
                            marker.showInfoWindow();
                            // Returning false lets the map apply its default handling to the
                            // single marker as well.
                            return false;
                        }
                    }
                });

                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener(){

                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        Intent intent = new Intent(ShowPoisActivity.this, DetailActivity.class);
                        // The marker's `DataType` holds its index into `pois`, which is why the
                        // loop below counts every POI, including skipped ones.
                        intent.putExtra(DetailActivity.POI, pois.get(((DataType)marker.getData()).getPos()));
                        startActivity(intent);
                    }
                });
                int i = 0;
                MarkerIconAdapter markerIconChooser = new MarkerIconAdapter(ShowPoisActivity.this);
                for(PoiReszletek poi : pois){
                    // POIs at exactly 0,0 get no marker, but `i` still advances. For example, with
                    // [A at 0,0, B], B's marker stores index 1 and so still points at B.
                    if(poi.getLat() != 0 || poi.getLon() != 0) {
                        Marker marker = map.addMarker(new MarkerOptions().position(new LatLng(poi.getLat(), poi.getLon())).icon(markerIconChooser.getPoiIcon(poi)).title(poi.getCim()));
                        marker.setData(new DataType(i, DataType.Type.POI));
                    }
                    i++;
                }
            }
        });

    }

    /**
     * The markers of the cluster currently opened by `declusterify`, or null when no cluster is
     * open.
     */
    private List<Marker> declusterifiedMarkers;

    /**
     * Puts any previously opened cluster back into clustering first, then takes this cluster's
     * markers out of it so they are drawn one by one.
     */
    private void declusterify(Marker cluster) {
        clusterifyMarkers();
        declusterifiedMarkers = cluster.getMarkers();
        cluster.getPosition();

        Iterator<Marker> markerIterator = declusterifiedMarkers.iterator();
        while(markerIterator.hasNext()) {
            Marker marker = markerIterator.next();
            if(marker != null) {
                marker.setClusterGroup(ClusterGroup.NOT_CLUSTERED);
            }
        }
    }

    /**
     * Returns the opened markers to the default cluster group and clears the field, so calling it
     * again without an opened cluster does nothing.
     */
    private void clusterifyMarkers() {
        if(declusterifiedMarkers != null) {
            Iterator<Marker> markerIterator = declusterifiedMarkers.iterator();
            while(markerIterator.hasNext()) {
                Marker marker = markerIterator.next();
                if(marker != null) {
                    marker.setClusterGroup(ClusterGroup.DEFAULT);
                }
            }
            declusterifiedMarkers = null;
        }
    }
}
