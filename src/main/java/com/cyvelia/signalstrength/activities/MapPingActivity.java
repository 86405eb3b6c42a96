/*
 * Shows stored ping or speed-test records as markers on a Google map. loadMapFragment reads the
 * mode and record list from the intent's "BUNDLE" extra before asking for the map, so onMapReady
 * can configure styling, UI controls and the info-window adapter, then add a marker for each
 * record with both coordinates. Each added marker moves the camera and becomes lastLocation, which
 * the GPS button re-centres on.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;

import app.callback.CompletionCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.adapters.SpeedTestInfoWindowAdapter;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;

public class MapPingActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLongClickListener, GoogleMap.OnMarkerDragListener, GoogleMap.OnMyLocationButtonClickListener {
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.pbMap)
    ProgressBar pbMap;
    @BindView(R.id.ivGps)
    AppCompatImageView ivGps;
    private GoogleMap googleMap;
    /**
     * Starts empty and is replaced by the bundle's list only in speed-test mode.
     */
    private ArrayList<PingRecord> pingList = new ArrayList<>();
    /**
     * Also passed to the info-window adapter, which receives the same mode.
     */
    private boolean speedTestMode = false;
    /**
     * Position of the most recently added marker. It stays null when no marker is added, and the
     * GPS button then does nothing.
     */
    private Location lastLocation;

    private void loadMapFragment() {

        // The extras are read before getMapAsync, so the list is in place when onMapReady runs.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        if (bundle != null) {
            speedTestMode = bundle.getBoolean("isSpeedTestMap", false);
            if (speedTestMode) {
                pingList = (ArrayList<PingRecord>) bundle.getSerializable("SELECTED_PING");
            }
        }
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.mapFragment);
        // Without the fragment the map never becomes ready and the progress bar stays visible.
        if (mapFragment != null) {
            mapFragment.getMapAsync(this);
        }
    }

    /**
     * The record id becomes the z-index, so higher ids draw above lower ones. Each call animates
     * the camera, so with several records the view ends on the last one in list order.
     */
    private void addPingMarker(double latitude, double longitude, int zIndex) {
        LatLng latLong = new LatLng(latitude, longitude);

        MarkerOptions marker = new MarkerOptions();
        marker.position(latLong);
        marker.zIndex(zIndex);
        marker.icon(BitmapDescriptorFactory.fromResource(R.drawable.navigation));
        marker.rotation(0);
        googleMap.addMarker(marker);

        // A fresh Location has no bearing (0), so the camera faces north.
        Location location = new Location("");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        lastLocation = location;
        moveCameraTo(location.getBearing(), location);
    }

    private void init() {
        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.map));
        ivEnd.setImageResource(R.drawable.ic_back);
        loadMapFragment();
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_map_ping;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        // This screen supplies no completion callback.
        return null;
    }

    /**
     * move camera to given location
     *
     * @param bearing
     * @param location
     */
    public void moveCameraTo(double bearing, Location location) {
        // The zoom is fixed at 16 whatever the spread of the markers.
        CameraPosition cameraPosition = new CameraPosition.Builder().target(new LatLng(location.getLatitude(), location.getLongitude())).bearing((float) bearing).zoom(16.0F)
                .build();

        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
    }


    // --------------------------------------------------------------------------------
    // region :: Activity overrides
    // --------------------------------------------------------------------------------

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*on click events of activity*/
    @OnClick({R.id.ivEnd, R.id.ivGps})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivEnd:
                // The toolbar's end icon acts as back.
                onBackPressed();
                break;
            case R.id.ivGps:
                if (lastLocation != null) {
                    moveCameraTo(lastLocation.getBearing(), lastLocation);
                }
                break;
        }
    }


    // --------------------------------------------------------------------------------
    // endregion
    // --------------------------------------------------------------------------------

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onMapLongClick(LatLng latLng) {

    }

    @SuppressLint("MissingPermission")
    @Override
    public void onMapReady(GoogleMap googleMap) {
        this.googleMap = googleMap;
        // The raw style resource is applied only when "change_mode" equals 1. Otherwise the
        // default map style is kept.
        boolean changeStyle = AppPref.getInstance(this).getValue("change_mode", 0) == 1;
        if (changeStyle) {
            // Customise the styling of the base map using a JSON object defined
            // in a raw resource file.
            this.googleMap.setMapStyle(
                    MapStyleOptions.loadRawResourceStyle(
                            this, R.raw.style_json));
        }

        this.googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        this.googleMap.setOnMapLongClickListener(this);
        this.googleMap.setOnMarkerDragListener(this);
        this.googleMap.getUiSettings().setMyLocationButtonEnabled(true);

        // Without either location permission the location layer is left alone; the markers need
        // no permission.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            this.googleMap.setMyLocationEnabled(false);
        }
        this.googleMap.setOnMyLocationButtonClickListener(this);
        this.googleMap.getUiSettings().setCompassEnabled(false);
        this.googleMap.getUiSettings().setMapToolbarEnabled(false);
        // Built with the application context and the mode read from the intent.
        googleMap.setInfoWindowAdapter(new SpeedTestInfoWindowAdapter(getApplicationContext(), speedTestMode));
        if (speedTestMode) {
            for (PingRecord pingRecord : pingList) {
                // A record gets a marker only when both coordinates are non-empty.
                if (!pingRecord.getLatitude().isEmpty() && !pingRecord.getLongitude().isEmpty()) {
                    // parseDouble throws on text that is not a number, and the record id is passed
                    // as the z-index.
                    addPingMarker(Double.parseDouble(pingRecord.getLatitude()), Double.parseDouble(pingRecord.getLongitude()), pingRecord.getId());
                }
            }
        }
        // Hidden only after every marker has been added.
        pbMap.setVisibility(View.GONE);

    }

    @Override
    public void onMarkerDrag(Marker marker) {

    }

    @Override
    public void onMarkerDragEnd(Marker marker) {

    }

    @Override
    public void onMarkerDragStart(Marker marker) {

    }

    @Override
    public boolean onMyLocationButtonClick() {
        // Returning false lets the map's default my-location behaviour run.
        return false;
    }
}
