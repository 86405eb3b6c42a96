/*
 * Shows saved speed-test records as RecyclerView rows and lets the user select them, delete them
 * or open one on a map. The list passed in is stored without a copy, and removals change both it
 * and the database. Each record keeps its own selection state, and the subclass's toggleItem flips
 * it. selectionMode decides whether taps toggle rows or open the map: a long press sets it, and
 * deleteSelected and deselectAll clear it.
 */
package com.cyvelia.signalstrength.adapters;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ads.DateUtils;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.activities.MapPingActivity;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;

import java.util.ArrayList;
import java.util.List;

public abstract class HistoryDataAdapter extends RecyclerView.Adapter<HistoryDataAdapter.MyViewHolder> {

    /**
     * Read only when a row is bound or tapped; setting it does not redraw rows by itself, so map
     * pins keep their old visibility until the next rebind.
     */
    public boolean selectionMode = false;
    private List<PingRecord> pings;
    private Context context;
    private AppDatabase database;
    private Toast toast;

    protected HistoryDataAdapter(List<PingRecord> pings, Context context) {
        this.context = context;
        this.pings = pings;
        database = AppDatabase.getInstance(context);
    }

    /**
     * Deletes from the database first, then from the list, then tells the view which row left; the
     * record must be read from the list before the removal, because afterwards that index holds a
     * different one.
     */
    private void removeItem(int position) {
        database.getSavedDataDao().delete(pings.get(position));
        pings.remove(position);
        notifyItemRemoved(position);
    }

    public void deleteSelected() {
        for (int i = 0; pings.size() > i; i++) {
            if (pings.get(i).isSelected()) {
                removeItem(i);
                // Steps back because a removal shifts the next record into index i; with records 1
                // and 2 selected, removing 1 moves the old 2 to index 1, and without this it would
                // be skipped.
                i--;
            }
        }
        selectionMode = false;
        // Full rebind so every row shows its map pin again now that selection mode is off.
        notifyDataSetChanged();
    }

    public void deselectAll() {
        for (int i = 0; pings.size() > i; i++) {
            if (pings.get(i).isSelected()) {
                toggleItem(pings.get(i));
            }
        }
        // Unlike deleteSelected, no notifyDataSetChanged follows, so pins hidden during selection
        // reappear only when rows are rebound.
        selectionMode = false;
    }

    public ArrayList<PingRecord> getSelectedItems() {
        ArrayList<PingRecord> selectedPings = new ArrayList<>();
        for (PingRecord pingRecord : pings) {
            // Keeps selected records whose latitude or longitude is anything other than the text
            // "0.0"; a record at latitude 0.0 and longitude 5.1 is still included.
            if (pingRecord.isSelected() && (!pingRecord.getLatitude().equalsIgnoreCase("0.0") || !pingRecord.getLongitude().equalsIgnoreCase("0.0"))) {
                selectedPings.add(pingRecord);
            }
        }

        return selectedPings;
    }


    @Override
    public int getItemCount() {

        return pings.size();
    }

    /**
     * Supplied by the subclass and called for each single selection change, whether it comes from
     * a tap, selectAll or deselectAll.
     */
    protected abstract void toggleItem(PingRecord mSavedData);

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {

        final PingRecord mSavedData = pings.get(position);
        holder.tvDownloadData.setText(mSavedData.getDownload());
        holder.tvUploadData.setText(mSavedData.getUploadSpeed());
        holder.tvPingData.setText(mSavedData.getPing());
        holder.tvDate.setText(DateUtils.formatDateShort(mSavedData.getTimestamp()));
        holder.tvTime.setText(DateUtils.formatTime(mSavedData.getTimestamp()));

        if (!mSavedData.getLatitude().equalsIgnoreCase("0.0") && !mSavedData.getLongitude().equalsIgnoreCase("0.0")
                && !mSavedData.getLatitude().equalsIgnoreCase("") && !mSavedData.getLongitude().equalsIgnoreCase("")
        ) {
            holder.ivMap.setImageResource(R.drawable.ic_pin);
        } else {
            holder.ivMap.setImageResource(R.drawable.ic_pin);
        }

        // Alternates the row background: it is shown at positions 0, 2 and 4 and hidden at 1 and
        // 3.
        if (position % 2 == 0) {
            holder.clBackground.setVisibility(View.VISIBLE);
        } else {
            holder.clBackground.setVisibility(View.GONE);
        }

        // A network type of 0 gets the signal icon; any other value gets the Wi-Fi icon.
        if (mSavedData.getNetworkName() == 0) {
            holder.ivType.setImageResource(R.drawable.ic_signal);
        } else {
            holder.ivType.setImageResource(R.drawable.ic_wifi);
        }

        if (mSavedData.isSelected()) {
            holder.ivSelect.setVisibility(View.VISIBLE);
        } else {
            holder.ivSelect.setVisibility(View.INVISIBLE);
        }

        if (selectionMode) {
            holder.ivMap.setVisibility(View.INVISIBLE);
        } else {
            holder.ivMap.setVisibility(View.VISIBLE);
        }

        holder.itemView.setOnClickListener(v -> {
            if (selectionMode) {
                toggleItem(mSavedData);
            }
        });

        // A long press turns on selection mode and flips the pressed row; returning true consumes
        // the press, so the plain click listener does not fire as well.
        holder.itemView.setOnLongClickListener(v -> {
            if (!selectionMode) {
                selectionMode = true;
            }
            toggleItem(mSavedData);
            return true;
        });

        holder.ivMap.setOnClickListener(v -> {
            if (!selectionMode) {
                // Needs both coordinates to be neither "0.0" nor empty; otherwise a centred toast
                // says location data is not available, and any earlier toast is cancelled first.
                if (!mSavedData.getLatitude().equalsIgnoreCase("0.0") && !mSavedData.getLongitude().equalsIgnoreCase("0.0")
                        && !mSavedData.getLatitude().equalsIgnoreCase("") && !mSavedData.getLongitude().equalsIgnoreCase("")
                ) {
                    ArrayList<PingRecord> selectedPings = new ArrayList<>();
                    selectedPings.add(mSavedData);
                    Intent mapIntent = new Intent(context, MapPingActivity.class);
                    Bundle bundle = new Bundle();
                    // The map screen gets a one-item list as a Serializable under "SELECTED_PING",
                    // wrapped in a bundle under "BUNDLE", with isSpeedTestMap set.
                    bundle.putBoolean("isSpeedTestMap", true);
                    bundle.putSerializable("SELECTED_PING", selectedPings);
                    mapIntent.putExtra("BUNDLE", bundle);
                    context.startActivity(mapIntent);
                } else {
                    if (toast != null) {
                        toast.cancel();
                    }
                    toast = Toast.makeText(context, context.getString(R.string.location_data_not_available), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });

    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflating against parent gives the row the parent's layout params, and false leaves the
        // attaching to the RecyclerView.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_history, parent, false);
        return new MyViewHolder(itemView);
    }

    public void selectAll() {
        for (int i = 0; pings.size() > i; i++) {
            if (!pings.get(i).isSelected()) {
                toggleItem(pings.get(i));
            }
        }
    }

    public void setPings(List<PingRecord> pings) {
        this.pings = pings;
        notifyDataSetChanged();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.tvDate)
        AppCompatTextView tvDate;
        @BindView(R.id.tvTime)
        AppCompatTextView tvTime;
        @BindView(R.id.tvPingData)
        AppCompatTextView tvPingData;
        @BindView(R.id.tvDownloadData)
        AppCompatTextView tvDownloadData;
        @BindView(R.id.tvUploadData)
        AppCompatTextView tvUploadData;
        @BindView(R.id.ivMap)
        AppCompatImageView ivMap;
        @BindView(R.id.ivType)
        AppCompatImageView ivType;
        @BindView(R.id.ivSelect)
        AppCompatImageView ivSelect;
        @BindView(R.id.clBackground)
        ConstraintLayout clBackground;

        public MyViewHolder(View view) {
            super(view);
            // Fills the @BindView fields through the generated binding class; the returned
            // unbinder is not kept.
            ButterKnife.bind(this, view);
        }
    }
}
