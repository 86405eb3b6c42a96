/*
 * Builds the whole info window for a map marker, using the dark layout when the stored
 * "change_mode" is 1. With details on, it looks up the record in the database by the id carried in
 * the marker's z-index and fills in type, date, time, ping, upload and download. With details off,
 * it returns the layout unfilled.
 */
package com.cyvelia.signalstrength.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.ads.DateUtils;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

public class SpeedTestInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

    private Context context;

    private boolean showDetails;

    private AppDatabase database;

    public SpeedTestInfoWindowAdapter(Context context, boolean showDetails) {
        this.context = context;
        this.showDetails = showDetails;
        database = AppDatabase.getInstance(context);
    }


    @Override
    public View getInfoWindow(Marker marker) {
        View mView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(AppPref.getInstance(context).getValue("change_mode", 0) == 1 ? R.layout.map_marker_speed_test_info_window_dark : R.layout.map_marker_speed_test_info_window, null);
        if (showDetails) {
            // The integer part of the marker's z-index holds the record id.
            String[] data = String.valueOf(marker.getZIndex()).split("\\.");

            AppCompatImageView tvTypeValue = mView.findViewById(R.id.tvTypeValue);
            AppCompatTextView tvDateValue = mView.findViewById(R.id.tvDateValue);
            AppCompatTextView tvTime = mView.findViewById(R.id.tvTime);

            AppCompatTextView tvPingValue = mView.findViewById(R.id.tvPingValue);
            AppCompatTextView tvUploadValue = mView.findViewById(R.id.tvUploadValue);
            AppCompatTextView tvDownloadValue = mView.findViewById(R.id.tvDownloadValue);


            // A z-index of 42.0 becomes "42.0", splits into "42" and "0", and loads record 42.
            PingRecord record = database.getSavedDataDao().findById(Integer.parseInt(data[0]));

            // Same icon rule as the history list: network type 0 shows the signal icon, anything
            // else the Wi-Fi icon.
            if (record.getNetworkName() == 0) {
                tvTypeValue.setImageResource(R.drawable.ic_signal);
            } else {
                tvTypeValue.setImageResource(R.drawable.ic_wifi);
            }

            tvDateValue.setText(DateUtils.formatDateShort(record.getTimestamp()));
            tvTime.setText(DateUtils.formatTime(record.getTimestamp()));

            tvPingValue.setText(record.getPing());
            tvUploadValue.setText(record.getUploadSpeed());
            tvDownloadValue.setText(record.getDownload());

        }
        return mView;
    }

    /**
     * Google Maps consults this only when getInfoWindow returns null, which this class never does,
     * so the custom window always replaces the default frame.
     */
    @Override
    public View getInfoContents(Marker marker) {
        return null;
    }
}
