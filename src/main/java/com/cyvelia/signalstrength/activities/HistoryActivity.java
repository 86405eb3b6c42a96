/*
 * Shows saved ping records loaded from the Room database and lets the user select them, then
 * delete them or open them on a map screen. onCreate builds the adapter, and that starts a
 * one-shot background load whose result replaces pingList and is passed to the adapter in reversed
 * order. Selection state is split between each record's selected flag, which the adapter also
 * changes, and the activity's selectedCount and allSelected fields. toggleSelection, selectAll,
 * deselectAll and hideActionButtons keep these in step, and selectedCount decides whether Back
 * clears the selection or leaves the screen.
 */
package com.cyvelia.signalstrength.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import app.ads.AdManager;
import app.ads.DialogHelper;
import app.callback.CompletionCallback;

import butterknife.BindView;
import butterknife.OnClick;

import com.common.module.view.CustomRecyclerView;
import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.adapters.HistoryDataAdapter;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HistoryActivity extends BaseActivity implements CompletionCallback {
    @BindView(R.id.ivBack)
    AppCompatImageView ivBack;

    @BindView(R.id.ivSelectAll)
    AppCompatImageView ivSelectAll;

    @BindView(R.id.ivDelete)
    AppCompatImageView ivDelete;

    @BindView(R.id.ivMapView)
    AppCompatImageView ivMapView;

    @BindView(R.id.llButton)
    LinearLayout llButton;

    @BindView(R.id.ivEmptyImage)
    AppCompatImageView ivEmptyImage;

    @BindView(R.id.pbLoader)
    ProgressBar pbLoader;

    @BindView(R.id.tvEmptyTitle)
    AppCompatTextView tvEmptyTitle;

    @BindView(R.id.tvEmptyDescription)
    AppCompatTextView tvEmptyDescription;

    @BindView(R.id.btnEmpty)
    AppCompatButton btnEmpty;

    @BindView(R.id.llEmptyViewMain)
    LinearLayout llEmptyViewMain;

    @BindView(R.id.rvHistory)
    CustomRecyclerView rvHistory;

    @BindView(R.id.clTopView)
    ConstraintLayout clTopView;

    @BindView(R.id.rlAds)
    RelativeLayout rlAds;

    private HistoryDataAdapter historyAdapter;
    /**
     * onPostExecute replaces this reference rather than refilling it, so the adapter only sees the
     * new list through setPings.
     */
    private List<PingRecord> pingList = new ArrayList<>();
    /**
     * Holds the single load task: loadHistory starts it only while this is null, and onDestroy
     * cancels it.
     */
    private AsyncTask loadTask;
    /**
     * Number of records selected through toggleSelection; zero means Back finishes the activity
     * instead of clearing a selection.
     */
    private int selectedCount;
    /**
     * Tracks which icon ivSelectAll shows, and toggleSelectAll branches on it.
     */
    private boolean allSelected;


    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_history;
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        // The activity is its own callback, and init also hands it to AdManager for the banner,
        // though onComplete does nothing.
        return this;
    }

    @Override
    public void onComplete() {

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    private void init() {
        setupAdapter();
        AdManager.displayRectangleBanner(this,rlAds, this);
    }

    private void setupAdapter() {
        setupEmptyView();
        // toggleItem is overridden so every item tap returns to toggleSelection, keeping the count
        // and the action buttons in the activity.
        historyAdapter = new HistoryDataAdapter(pingList, this) {
            @Override
            protected void toggleItem(PingRecord speedRecord) {
                toggleSelection(speedRecord);
            }
        };
        rvHistory.setAdapter(historyAdapter);
        // The adapter must exist before the load starts, because onPostExecute calls
        // historyAdapter.setPings.
        loadHistory();
    }

    private void setupEmptyView() {
        rvHistory.setEmptyView(llEmptyViewMain);
        // While the load runs the empty view shows the loading text; onPostExecute swaps it for
        // the no-history text with the flag set to false.
        rvHistory.setEmptyData(getString(R.string.loading), true);
    }

    @OnClick({R.id.ivBack, R.id.ivSelectAll, R.id.ivMapView, R.id.ivDelete})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ivBack:
                onBackPressed();
                break;
            case R.id.ivSelectAll:
                toggleSelectAll();
                break;
            case R.id.ivMapView:
                openMap();
                break;
            case R.id.ivDelete:
                deleteSelected();
                break;
        }
    }

    private void toggleSelectAll() {
        // selectAll and deselectAll already set the icon and the flag, so the lines after each
        // call repeat that work.
        if (allSelected) {
            deselectAll();
            ivSelectAll.setImageResource(R.drawable.ic_selection_start);
            allSelected = false;
        } else {
            selectAll();
            ivSelectAll.setImageResource(R.drawable.ic_select_all);
            allSelected = true;
        }
    }


    public void hideActionButtons() {
        ivDelete.setVisibility(View.INVISIBLE);
        ivSelectAll.setVisibility(View.INVISIBLE);
        ivMapView.setVisibility(View.INVISIBLE);
        // Resets only the flag; the icon and selectedCount are left as they are.
        allSelected = false;
    }

    public void selectAll() {
        // The null check skips the work once unbind has cleared the view fields.
        if (ivSelectAll != null) {
            allSelected = true;
            ivSelectAll.setImageResource(R.drawable.ic_select_all);
            historyAdapter.selectAll();
        }
    }

    public void deselectAll() {
        if (ivSelectAll != null) {
            allSelected = false;
            ivSelectAll.setImageResource(R.drawable.ic_selection_start);
            historyAdapter.deselectAll();
        }
    }

    public void showActionButtons() {
        ivDelete.setVisibility(View.VISIBLE);
        ivSelectAll.setVisibility(View.VISIBLE);
        ivMapView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // With a selection active, Back clears it and hides the buttons instead of finishing.
        if (selectedCount > 0) {
            deselectAll();
            hideActionButtons();
        } else {
            super.onBackPressed();
        }
    }


    /**
     * This inner class holds a reference to the activity, so onPostExecute can reach its fields
     * and views.
     */
    @SuppressLint("StaticFieldLeak")
    private class LoadHistoryTask extends AsyncTask<Void, Void, List<PingRecord>> {
        @Override
        protected List<PingRecord> doInBackground(Void... voids) {
            // The database query runs on the background thread, off the main thread.
            return AppDatabase.getInstance(HistoryActivity.this).getSavedDataDao().getAll();
        }

        @Override
        protected void onPostExecute(List<PingRecord> pings) {
            pingList.clear();
            // Reverses the list from getAll in place, so records returned as A, B, C are shown as
            // C, B, A.
            Collections.reverse(pings);
            pingList = pings;
            rvHistory.setEmptyData(getString(R.string.no_speed_test_history), false);
            historyAdapter.setPings(pingList);
            // With no records, the top bar holding the action icons is hidden; the null check
            // covers views cleared by unbind.
            if (pingList.isEmpty() && clTopView != null) {
                clTopView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (loadTask != null) {
            // cancel(true) may interrupt a running query, and AsyncTask then skips onPostExecute.
            loadTask.cancel(true);
        }
        super.onDestroy();
    }

    private void loadHistory() {
        // Guarantees that the history loads only once per activity instance.
        if (loadTask == null) {
            loadTask = new LoadHistoryTask().execute();
        }
    }

    private void openMap() {
        // MapPingActivity must read the selected records as a Serializable under SELECTED_PING,
        // inside the bundle stored as BUNDLE, along with the isSpeedTestMap flag.
        ArrayList<PingRecord> speedRecords = historyAdapter.getSelectedItems();
        Intent intent = new Intent(this, MapPingActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("SELECTED_PING", speedRecords);
        bundle.putBoolean("isSpeedTestMap", true);
        intent.putExtra("BUNDLE", bundle);
        startActivityDefault(intent);
        // The selection is cleared only after the map screen has been launched with the chosen
        // records.
        if (selectedCount > 0) {
            deselectAll();
            hideActionButtons();
        }
    }

    private void deleteSelected() {
        // The delete runs only when the user confirms in the dialog.
        DialogHelper.showDeleteConfirmationDialog(this, v -> {
            try {
                // Selecting every record and deleting it empties the list, for example 3 of 3, so
                // the top bar is hidden beforehand.
                if (selectedCount == pingList.size() && clTopView != null) {
                    clTopView.setVisibility(View.GONE);
                }
                historyAdapter.deleteSelected();
                hideActionButtons();
                deselectAll();
                selectedCount = 0;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Runs whether or not the delete threw, so the buttons and selection are reset either
            // way.
            hideActionButtons();
            deselectAll();
        });
    }

    private void toggleSelection(PingRecord speedRecord) {
        if (speedRecord.isSelected()) {
            speedRecord.setSelected(false);
            selectedCount--;
            ivSelectAll.setImageResource(R.drawable.ic_selection_start);
            // When the count drops to zero or below, selection mode ends in the adapter and the
            // count is clamped to zero.
            if (selectedCount == 0 || selectedCount < 0) {
                selectedCount = 0;
                historyAdapter.selectionMode = false;
                historyAdapter.deselectAll();
                hideActionButtons();
            }
        } else {
            speedRecord.setSelected(true);
            selectedCount++;
            // Selecting the last unselected record, for example the 5th of 5, makes selectAll
            // switch the icon and mark every record.
            if (selectedCount == pingList.size()) {
                selectAll();
            }
            showActionButtons();
        }
        // The whole list is redrawn after any toggle, so the selected state of every row updates.
        historyAdapter.notifyDataSetChanged();

    }
}
