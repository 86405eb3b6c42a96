// Stand-in for Google Maps' GoogleMap: keeps camera, style, type, settings and listeners, and lists added markers as rows.
package com.google.android.gms.maps;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Draws nothing: markers become text rows, and the long-click, drag and my-location-button
 * listeners are kept but never called.
 */
public final class GoogleMap {

    public static final int MAP_TYPE_NORMAL = 1;

    private final LinearLayout content;
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private CameraPosition cameraPosition;
    private MapStyleOptions mapStyle;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private OnMapLongClickListener onMapLongClickListener;
    private OnMarkerDragListener onMarkerDragListener;
    private OnMyLocationButtonClickListener onMyLocationButtonClickListener;
    private InfoWindowAdapter infoWindowAdapter;
    private View infoWindow;

    GoogleMap(LinearLayout content) {
        this.content = content;
    }

    /**
     * Only stores the style; the real setMapStyle applies it and returns whether it succeeded.
     */
    public void setMapStyle(MapStyleOptions style) {
        mapStyle = style;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public void setOnMapLongClickListener(OnMapLongClickListener listener) {
        onMapLongClickListener = listener;
    }

    public void setOnMarkerDragListener(OnMarkerDragListener listener) {
        onMarkerDragListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /**
     * No location-permission check; the real map throws SecurityException without one.
     */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
        onMyLocationButtonClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);

        LatLng position = options.getPosition();
        TextView row = new TextView(content.getContext());
        row.setText(String.format(Locale.US, "%.6f, %.6f  z-index %s", position.latitude, position.longitude, options.getZIndex()));
        if (options.getIcon() != null && options.getIcon().getBitmap() != null) {
            row.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(content.getResources(), options.getIcon().getBitmap()), null, null, null);
        }
        row.setOnClickListener(v -> showInfoWindow(marker));
        // Rows stay above the info window shown last.
        content.addView(row, markers.size() - 1);
        return marker;
    }

    private void showInfoWindow(Marker marker) {
        if (infoWindowAdapter == null) {
            return;
        }
        View view = infoWindowAdapter.getInfoWindow(marker);
        if (view == null) {
            view = infoWindowAdapter.getInfoContents(marker);
        }
        if (infoWindow != null) {
            content.removeView(infoWindow);
        }
        infoWindow = view;
        if (view != null) {
            content.addView(view);
        }
    }

    /**
     * Moves at once without animation; getCameraPosition gives null until the first call.
     */
    public void animateCamera(CameraUpdate update) {
        cameraPosition = update.cameraPosition;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnMapLongClickListener {
        void onMapLongClick(LatLng latLng);
    }

    public interface OnMarkerDragListener {
        void onMarkerDragStart(Marker marker);

        void onMarkerDrag(Marker marker);

        void onMarkerDragEnd(Marker marker);
    }

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }
}
