/*
 * Runs a network speed test screen: a worker thread starts a ping task, then a download task, then
 * an upload task, polling each one and pushing live readings to the gauge, the text views and one
 * line chart per phase through runOnUiThread. Before a run starts, the code checks for a
 * connection, location permission and GPS, begins fused location updates, and asks a server for
 * test URLs that are merged into copy-on-write lists shared with the worker. When all three phases
 * finish, the displayed values become a PingRecord with the last known coordinates, which is
 * inserted into the database before the history screen opens. The testing, paused and testThread
 * fields are shared between the worker, UI callbacks and lifecycle methods.
 */
package com.cyvelia.signalstrength.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.ads.AdManager;
import app.ads.AppUtils;
import app.ads.DialogHelper;
import app.ads.PermissionUtils;
import app.callback.CompletionCallback;
import app.speedtest.DownloadSpeedTask;
import app.speedtest.PingTask;
import app.speedtest.UploadSpeedTask;

import butterknife.BindView;
import butterknife.OnClick;

import com.cyvelia.signalstrength.R;
import com.cyvelia.signalstrength.datalayers.model.SpeedTest;
import com.cyvelia.signalstrength.datalayers.retrofit.ApiInterface;
import com.cyvelia.signalstrength.datalayers.retrofit.RetrofitProvider;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;
import com.github.anastr.speedviewlib.SpeedView;
import com.github.anastr.speedviewlib.components.Section;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registers itself as the CompletionCallback through getCompletionCallback; its onComplete does
 * nothing.
 */
public class SpeedTestActivity extends BaseActivity implements CompletionCallback {

    @BindView(R.id.ivDataMsMbps)
    AppCompatImageView ivDataMsMbps;
    @BindView(R.id.tvDataMsMbps)
    AppCompatTextView tvDataMsMbps;
    @BindView(R.id.tvStart)
    AppCompatTextView tvStart;
    @BindView(R.id.rlAds)
    RelativeLayout rlAds;
    @BindView(R.id.chartPing)
    LinearLayout chartPing;
    @BindView(R.id.chartDownload)
    LinearLayout chartDownload;
    @BindView(R.id.tvSpeed)
    AppCompatTextView tvSpeed;
    @BindView(R.id.ivHistory)
    AppCompatImageView ivHistory;
    @BindView(R.id.tvTestAgain)
    AppCompatTextView tvTestAgain;
    @BindView(R.id.chartUpload)
    LinearLayout chartUpload;
    @BindView(R.id.ivEnd)
    AppCompatImageView ivEnd;
    @BindView(R.id.tbMain)
    Toolbar tbMain;
    @BindView(R.id.tvToolbarTitle)
    AppCompatTextView tvToolbarTitle;
    @BindView(R.id.tvPingData)
    AppCompatTextView tvPingData;
    @BindView(R.id.tvDownloadData)
    AppCompatTextView tvDownloadData;
    @BindView(R.id.tvUploadData)
    AppCompatTextView tvUploadData;
    @BindView(R.id.speedView)
    SpeedView speedView;
    /**
     * True from the moment startSpeedTest runs until the worker's final UI block resets it;
     * onBackPressed uses it to choose between leaving and asking to abort.
     */
    private boolean testing;
    /**
     * Set true only when a run begins with GPS on, and false when a start is refused for lack of a
     * connection; onBackPressed reads it during a run.
     */
    private boolean gpsEnabled;
    private AppDatabase database;
    private FusedLocationProviderClient locationClient;
    private LocationRequest locationRequest;
    /**
     * Written by locationCallback on the main looper and read by getLatitude and getLongitude when
     * the result is saved.
     */
    private Location lastLocation;
    /**
     * Keep the last coordinates read from lastLocation, so they stay 0.0 if no fix has arrived by
     * the end of a run.
     */
    private double latitude, longitude;
    private DecimalFormat decimalFormat = new DecimalFormat("#.##");
    /**
     * Only stores the newest fix; the updates are stopped when a run ends and in onDestroy.
     */
    private LocationCallback locationCallback = new LocationCallback() {
        @Override
        public void onLocationResult(LocationResult locationResult) {
            super.onLocationResult(locationResult);
            lastLocation = locationResult.getLastLocation();
        }
    };
    /**
     * Toggled by onPause and onResume; the final UI block reads it to decide whether to open the
     * history screen.
     */
    private boolean paused;
    private IntentFilter intentFilter = new IntentFilter();
    /**
     * The current worker; the final UI block and onBackPressed interrupt it and clear it, and
     * onDestroy interrupts it.
     */
    private Thread testThread;
    /**
     * Filled by the server response with addAllAbsent, so a URL is never added twice, and by the
     * built-in fallback list when still empty as the worker starts; copy-on-write because the
     * network callback and the worker both touch it.
     */
    private CopyOnWriteArrayList<String> downloadUrls = new CopyOnWriteArrayList<>();
    private CopyOnWriteArrayList<String> uploadUrls = new CopyOnWriteArrayList<>();
    private String[] locationPermissions = new String[]{
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /**
     * Closes any open permission dialog before showing a new one. If the system would not show a
     * rationale, the positive button opens the app settings screen with requestCode, whose result
     * comes back to onActivityResult; otherwise it asks for the permissions again. The negative
     * button only closes the dialog.
     */
    private void showPermissionRationale(final int requestCode, String title, String body, final String[] permissions) {
        PermissionUtils.dismissPermissionDialog();
        PermissionUtils.showPermissionDialog(SpeedTestActivity.this, title, body,
                v -> {
                    if (!PermissionUtils.shouldShowRationale(SpeedTestActivity.this, permissions)) {
                        AppUtils.openAppSettings(SpeedTestActivity.this, requestCode);
                    } else {
                        PermissionUtils.requestPermissions(SpeedTestActivity.this,
                                permissions, requestCode);
                    }
                },
                v -> {
                });
    }

    /**
     * Checks only the fine location permission and does nothing without it; fixes are delivered on
     * the main looper, so lastLocation is only written on the UI thread.
     */
    private void startLocationUpdates() {
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED)
            locationClient.requestLocationUpdates(locationRequest, locationCallback, Looper.getMainLooper());
    }

    /**
     * Switches the screen into test mode and then runs the whole test on a new thread that loops
     * until the upload task reports it is done or the thread is interrupted.
     */
    private void startSpeedTest() {
        tvStart.setVisibility(View.GONE);
        tvSpeed.setVisibility(View.VISIBLE);
        ivHistory.setVisibility(View.GONE);
        ivDataMsMbps.setVisibility(View.VISIBLE);
        tvDataMsMbps.setVisibility(View.VISIBLE);
        tvTestAgain.setVisibility(View.INVISIBLE);
        testing = true;
        // Captured before the thread starts, so the saved timestamp is the time the run began, not
        // the time it ended.
        Calendar currentCalendar = Calendar.getInstance();
        Animation myFadeInAnimation = new AlphaAnimation(0.0f, 1.0f);
        myFadeInAnimation.setDuration(500);
        myFadeInAnimation.setStartOffset(20);
        myFadeInAnimation.setRepeatMode(Animation.REVERSE);
        myFadeInAnimation.setRepeatCount(Animation.INFINITE);
        // The chart renderers are built on this worker thread and then captured by the UI lambdas,
        // which build a fresh chart view from them on every tick.
        testThread = new Thread(() -> {

            XYSeriesRenderer ping_seriesRenderer = new XYSeriesRenderer();
            // BOUNDS_ALL fills the area below the line along its whole length; using the line
            // colour gives a solid filled curve.
            XYSeriesRenderer.FillOutsideLine fillOutsideLinePing = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
            fillOutsideLinePing.setColor(getResources().getColor(R.color.color_ping));
            ping_seriesRenderer.addFillOutsideLine(fillOutsideLinePing);

            ping_seriesRenderer.setDisplayChartValues(false);
            ping_seriesRenderer.setShowLegendItem(false);
            ping_seriesRenderer.setFillPoints(false);
            ping_seriesRenderer.setFillBelowLine(false);
            ping_seriesRenderer.setColor(getResources().getColor(R.color.color_ping));
            ping_seriesRenderer.setLineWidth(5f);
            XYMultipleSeriesRenderer pingRenderer = new XYMultipleSeriesRenderer();
            // Zero labels on both axes hides the tick labels, leaving only the coloured axis
            // lines.
            pingRenderer.setXLabels(0);
            pingRenderer.setYLabels(0);
            pingRenderer.setZoomInLimitX(0);
            pingRenderer.setClickEnabled(false);
            pingRenderer.setFitLegend(false);
            pingRenderer.setZoomInLimitX(0);
            pingRenderer.setZoomEnabled(false, false);
            pingRenderer.setZoomEnabled(false);
            pingRenderer.setExternalZoomEnabled(false);
            pingRenderer.setXAxisColor(getResources().getColor(R.color.color_ping));
            pingRenderer.setYAxisColor(getResources().getColor(R.color.color_ping));
            pingRenderer.setPanEnabled(false, false);
            pingRenderer.setZoomButtonsVisible(false);
            // An alpha of 0 makes the chart margins fully transparent, so the container background
            // shows through.
            pingRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
            pingRenderer.addSeriesRenderer(ping_seriesRenderer);

//////////////// download chart configuration///////////////////////////

            XYSeriesRenderer download_seriesRenderer = new XYSeriesRenderer();
            XYSeriesRenderer.FillOutsideLine fillOutsideLine_Download = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
            fillOutsideLine_Download.setColor(getResources().getColor(R.color.color_download));
            download_seriesRenderer.addFillOutsideLine(fillOutsideLine_Download);
            download_seriesRenderer.setDisplayChartValues(false);
            download_seriesRenderer.setShowLegendItem(false);
            download_seriesRenderer.setFillPoints(false);
            download_seriesRenderer.setFillBelowLine(false);
            download_seriesRenderer.setColor(getResources().getColor(R.color.color_download));
            download_seriesRenderer.setLineWidth(5f);
            XYMultipleSeriesRenderer downloadRenderer = new XYMultipleSeriesRenderer();
            downloadRenderer.setXLabels(0);
            downloadRenderer.setYLabels(0);
            downloadRenderer.setExternalZoomEnabled(false);
            downloadRenderer.setZoomEnabled(false, false);
            downloadRenderer.setZoomEnabled(false);
            downloadRenderer.setXAxisColor(getResources().getColor(R.color.color_download));
            downloadRenderer.setYAxisColor(getResources().getColor(R.color.color_download));
            downloadRenderer.setPanEnabled(false, false);
            downloadRenderer.setZoomButtonsVisible(false);
            downloadRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
            downloadRenderer.addSeriesRenderer(download_seriesRenderer);
            ////////////// upload chart configuration///////////////////////////

            XYSeriesRenderer upload_seriesRenderer = new XYSeriesRenderer();
            XYSeriesRenderer.FillOutsideLine fillOutsideLine_upload = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BOUNDS_ALL);
            fillOutsideLine_upload.setColor(getResources().getColor(R.color.color_upload));
            upload_seriesRenderer.addFillOutsideLine(fillOutsideLine_upload);
            upload_seriesRenderer.setDisplayChartValues(false);
            upload_seriesRenderer.setShowLegendItem(false);
            upload_seriesRenderer.setFillPoints(false);
            upload_seriesRenderer.setFillBelowLine(false);
            upload_seriesRenderer.setColor(getResources().getColor(R.color.color_upload));
            upload_seriesRenderer.setLineWidth(5f);
            XYMultipleSeriesRenderer uploadRenderer = new XYMultipleSeriesRenderer();
            uploadRenderer.setXLabels(0);
            uploadRenderer.setYLabels(0);
            uploadRenderer.setZoomEnabled(false, false);
            uploadRenderer.setZoomEnabled(false);
            uploadRenderer.setExternalZoomEnabled(false);
            uploadRenderer.setXAxisColor(getResources().getColor(R.color.color_upload));
            uploadRenderer.setYAxisColor(getResources().getColor(R.color.color_upload));
            uploadRenderer.setPanEnabled(false, false);
            uploadRenderer.setZoomButtonsVisible(false);
            uploadRenderer.setMarginsColor(Color.argb(0, 255, 0, 0));
            uploadRenderer.addSeriesRenderer(upload_seriesRenderer);


            // Resets the three readings and the big number and removes the chart views left by a
            // previous run; the null check skips this when tvPingData is not bound.
            runOnUiThread(() -> {
                if (tvPingData != null) {
                    tvPingData.setText(getResources().getString(R.string.zero_packet));
                    tvSpeed.setText("0");
                    chartPing.removeAllViews();
                    tvDownloadData.setText(getResources().getString(R.string.zero_packet));
                    chartDownload.removeAllViews();
                    tvUploadData.setText(getResources().getString(R.string.zero_packet));
                    chartUpload.removeAllViews();
                }
            });

            // Each flag latches once its task reports isFinished near the end of an iteration, so
            // a phase's final value is shown on the following iteration.
            boolean pingFinished, downloadFinished, uploadFinished;
            pingFinished = downloadFinished = uploadFinished = false;
            List<Double> pingPoints = new CopyOnWriteArrayList<>();
            List<Double> downloadPoints = new CopyOnWriteArrayList<>();
            List<Double> uploadPoints = new CopyOnWriteArrayList<>();

            // The URL request was only queued just before this thread started, so the lists may
            // still be empty here; the fallback fills them, and the same list objects are handed
            // to the tasks below.
            if (downloadUrls.isEmpty())
                downloadUrls.addAll(Arrays.asList(getDownloadSpeedTestUrl()));

            if (uploadUrls.isEmpty())
                uploadUrls.addAll(Arrays.asList(getUploadSpeedTestUrl()));

            final PingTask pingTask = new PingTask();
            final DownloadSpeedTask downloadSpeedTask = new DownloadSpeedTask(downloadUrls);
            final UploadSpeedTask speedUploadTest = new UploadSpeedTask(uploadUrls);

            // These flags make sure start() is called on each task exactly once, in the order
            // ping, download, upload.
            boolean downloadStarted = false, uploadStarted = false, pingStarted = false;

            // Runs ping, then download, then upload, polling each task's progress
            while (true) {
                if (!pingStarted) {
                    pingTask.start();
                    ivDataMsMbps.setVisibility(View.VISIBLE);
                    tvDataMsMbps.setVisibility(View.VISIBLE);
                    pingStarted = true;
                }

                if (pingFinished && !downloadStarted) {
                    downloadSpeedTask.start();
                    downloadStarted = true;
                }

                if (downloadFinished && !uploadStarted) {
                    speedUploadTest.start();
                    uploadStarted = true;
                }
                // While ping is running every tick appends a sample and rebuilds the chart from
                // all samples, inserting the new view at index 0 ahead of the earlier views, which
                // stay until the next run clears the container.
                if (!pingFinished) {
                    double pingSpeed = pingTask.getCurrentPing();
                    pingPoints.add(pingSpeed);
                    runOnUiThread(() -> {
                        if (tvPingData != null) {
                            // The text reads getCurrentPing again on the UI thread, so it can
                            // differ from the pingSpeed value just charted.
                            tvPingData.setText(decimalFormat.format(pingTask.getCurrentPing()));
                            tvSpeed.setText(decimalFormat.format(pingTask.getCurrentPing()));
                            ivDataMsMbps.setImageResource(R.drawable.ic_ping);
                            tvDataMsMbps.setText(getString(R.string.ms));
                        }

                        XYSeries ping_series = new XYSeries("");
                        ping_series.setTitle("");
                        int x_time = 0;
                        // The loop copies pingPoints because the worker thread keeps appending to
                        // it while this lambda runs on the UI thread; the copy-on-write list
                        // gives a whole snapshot.
                        for (double value : new ArrayList<>(pingPoints)) {
                            ping_series.add(x_time, value);
                            x_time++;
                        }
                        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                        mDataset.addSeries(ping_series);
                        GraphicalView mChartView = org.achartengine.ChartFactory.getLineChartView(getBaseContext(), mDataset, pingRenderer);
                        if (chartPing != null)
                            chartPing.addView(mChartView, 0);
                    });
                } else {
                    // After ping finishes, the final value replaces the live one only when it is
                    // nonzero; a zero final keeps the last live reading on screen.
                    if (pingTask.getFinalPing() != 0) {
                        runOnUiThread(() -> {
                            if (tvPingData != null) {
                                tvPingData.setText(decimalFormat.format(pingTask.getFinalPing()));
                            }
                        });
                    }
                }
                // The download phase is sampled only once ping has finished and until the download
                // task finishes; the gauge follows the live speed.
                if (pingFinished && !downloadFinished) {

                    double speed = downloadSpeedTask.getCurrentSpeed();
                    downloadPoints.add(speed);

                    runOnUiThread(() -> {

                        if (tvDownloadData != null) {
                            speedView.speedTo((float) downloadSpeedTask.getCurrentSpeed());
                            tvDownloadData.setText(decimalFormat.format(downloadSpeedTask.getCurrentSpeed()));
                            tvSpeed.setText(decimalFormat.format(downloadSpeedTask.getCurrentSpeed()));
                            ivDataMsMbps.setImageResource(R.drawable.ic_download);
                            tvDataMsMbps.setText(getString(R.string.mbps));
                        }
                        XYSeries download_series = new XYSeries("");
                        download_series.setTitle("");
                        int x_time = 0;
                        for (double value : new ArrayList<>(downloadPoints)) {
                            download_series.add(x_time, value);
                            x_time++;
                        }
                        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                        mDataset.addSeries(download_series);
                        GraphicalView mChartView = org.achartengine.ChartFactory.getLineChartView(getBaseContext(), mDataset, downloadRenderer);
                        if (chartDownload != null)
                            chartDownload.addView(mChartView, 0);
                    });
                } else if (pingFinished) {
                    if (downloadSpeedTask.getFinalSpeed() != 0) {
                        runOnUiThread(() -> {
                            if (tvDownloadData != null) {
                                speedView.speedTo((float) downloadSpeedTask.getFinalSpeed());
                                tvDownloadData.setText(decimalFormat.format(downloadSpeedTask.getFinalSpeed()));
                            }
                        });
                    }
                }
                // The upload phase is sampled the same way, starting only after the download flag
                // has latched.
                if (downloadFinished && !uploadFinished) {

                    double uploadSpeed = speedUploadTest.measureSpeed();
                    uploadPoints.add(uploadSpeed);
                    runOnUiThread(() -> {
                        if (tvUploadData != null) {
                            speedView.speedTo((float) speedUploadTest.measureSpeed());
                            tvUploadData.setText(decimalFormat.format(speedUploadTest.measureSpeed()));
                            tvSpeed.setText(decimalFormat.format(speedUploadTest.measureSpeed()));
                            ivDataMsMbps.setImageResource(R.drawable.ic_upload);
                            tvDataMsMbps.setText(getString(R.string.mbps));
                        }
                        XYSeries upload_series = new XYSeries("");
                        upload_series.setTitle("");
                        int x_time = 0;
                        for (double value : new ArrayList<>(uploadPoints)) {
                            // the upload chart always starts at zero
                            if (x_time == 0)
                                value = 0;
                            // For samples 3.2, 4.1 and 5.0 the series becomes (0,0), (1,4.1),
                            // (2,5.0): the first real reading is replaced, not shifted.
                            upload_series.add(x_time, value);
                            x_time++;
                        }
                        XYMultipleSeriesDataset mDataset = new XYMultipleSeriesDataset();
                        mDataset.addSeries(upload_series);
                        GraphicalView mChartView = org.achartengine.ChartFactory.getLineChartView(getBaseContext(), mDataset, uploadRenderer);
                        if (chartUpload != null)
                            chartUpload.addView(mChartView, 0);
                    });
                } else if (downloadFinished) {
                    if (speedUploadTest.getSpeed() != 0) {
                        runOnUiThread(() -> {
                            if (tvUploadData != null) {
                                speedView.speedTo((float) speedUploadTest.getSpeed());
                                tvUploadData.setText(decimalFormat.format(speedUploadTest.getSpeed()));
                            }
                        });
                    }
                }

                // Tests the upload task directly rather than the uploadFinished flag, so the loop
                // can end on the same tick the upload reports completion.
                if (pingFinished && downloadFinished && speedUploadTest.isFinished()) {
                    runOnUiThread(() -> {

                        testing = false;
                        ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
                        NetworkInfo networkInfo = cm != null ? cm.getActiveNetworkInfo() : null;

                        PingRecord testData = new PingRecord();

                        if (tvDownloadData != null) {

                            // The record takes the text shown on screen, up to the first space;
                            // for a reading of 12.3456 the "#.##" format shows 12.35 and that
                            // string is what gets stored.
                            String[] download = tvDownloadData.getText().toString().split(" ");
                            String[] upload = tvUploadData.getText().toString().split(" ");
                            String[] ping = tvPingData.getText().toString().split(" ");
                            testData.setDownload(download[0]);
                            testData.setUploadSpeed(upload[0]);
                            testData.setPing(ping[0]);
                            // Uses the calendar captured when the run started.
                            testData.setTimestamp(currentCalendar.getTimeInMillis());
                            // Stores 0 for a mobile connection and 1 for any other type, including
                            // when there is no active network.
                            if (networkInfo != null && (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE))
                                testData.setNetworkName(0);
                            else
                                testData.setNetworkName(1);
                            testData.setSynced(false);
                            speedView.setWithTremble(false);
                            speedView.speedTo(0);
                        }
                        try {
                            if (testThread != null) {
                                // This interrupt comes from the UI thread after the loop has
                                // already left.
                                testThread.interrupt();
                                testThread = null;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Stops location updates once the result is built; a new run requests them
                        // again through beginTestIfGpsEnabled.
                        locationClient.removeLocationUpdates(locationCallback);

                        // The record is saved only when a download value was read; without a fix,
                        // the coordinates saved are the previous values or 0.0.
                        if (testData.getDownload() != null && !testData.getDownload().equals("")) {
                            testData.setLatitude(String.valueOf(getLatitude()));
                            testData.setLongitude(String.valueOf(getLongitude()));
                            database
                                    .getSavedDataDao()
                                    .insert(testData);
                        }
                        // When the activity is paused, the history screen is not opened and the
                        // Test Again and history buttons reappear at once.
                        if (!paused) {
                            openHistory();
                            // This lambda runs on the UI thread, so the no-argument Handler posts
                            // to the main looper.
                            new Handler().postDelayed(() -> {
                                tvTestAgain.setVisibility(View.VISIBLE);
                                ivHistory.setVisibility(View.VISIBLE);

                            }, 1000);
                        } else if (tvTestAgain != null) {
                            tvTestAgain.setVisibility(View.VISIBLE);
                            ivHistory.setVisibility(View.VISIBLE);
                        }
                    });
                    // Ends the loop right after posting the final UI block, so the worker does no
                    // more polling.
                    break;
                }


                // Flags are updated after the phase blocks, so the next task is started at the top
                // of the next iteration.
                if (pingTask.isFinished())
                    pingFinished = true;

                if (downloadSpeedTask.isFinished())
                    downloadFinished = true;

                if (speedUploadTest.isFinished())
                    uploadFinished = true;

                // Polls every 300 ms while ping runs and every 100 ms after that; an interrupt ends
                // the loop.
                if (!pingFinished) {
                    try {
                        // An interrupt that lands while the loop is busy stays pending on the
                        // thread, so the next sleep throws at once and the loop still ends.
                        Thread.sleep(300);
                    } catch (InterruptedException e) {
                        break;
                    }
                } else {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
            }
        });
        testThread.start();
    }

    /**
     * The confirm button asks to turn on location settings with request code 5, which
     * onRequestPermissionsResult also handles; onActivityResult ignores that code.
     */
    private void promptEnableGps() {
        DialogHelper.showLocationConfirmationDialog(SpeedTestActivity.this,
                v -> AppUtils.requestLocationSettings(SpeedTestActivity.this, 5));
    }

    /**
     * Asks for high-accuracy fixes every 500 ms; a new client and request are created on every
     * run.
     */
    private void initLocationClient() {
        locationClient = LocationServices.getFusedLocationProviderClient(this);
        locationRequest = LocationRequest.create();
        locationRequest.setInterval(500);
        locationRequest.setFastestInterval(500);
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
    }

    /**
     * Refuses to start when there is neither an internet nor a Wi-Fi connection. On Android M and
     * later, missing location permissions are requested with code 1 and the flow resumes in
     * onRequestPermissionsResult; older versions go straight to the GPS check.
     */
    private void requestPermissionsAndStart() {
        if (!AppUtils.isConnectingToInternet(this) && !AppUtils.isWifiConnected(this)) {
            gpsEnabled = false;
            DialogHelper.showNoInternetDialog(SpeedTestActivity.this);
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (PermissionUtils.hasAllPermissions(this, locationPermissions)) {
                beginTestIfGpsEnabled();
            } else {
                PermissionUtils.requestPermissions(this, locationPermissions, 1);
            }
        } else {
            beginTestIfGpsEnabled();
        }
    }

    /**
     * The location client must be created before startLocationUpdates uses it; the URL request is
     * queued before the worker starts, and the worker falls back to the built-in URLs when no
     * response has arrived yet.
     */
    private void beginTestIfGpsEnabled() {
        if (isGpsEnabled(SpeedTestActivity.this)) {
            gpsEnabled = true;
            speedView.speedTo(0);
            initLocationClient();
            startLocationUpdates();
            fetchSpeedTestUrls();
            startSpeedTest();
        } else {
            promptEnableGps();
        }
    }

    /**
     * The request is asynchronous. A response with no body and any failure are ignored, leaving
     * the built-in URLs in use.
     */
    private void fetchSpeedTestUrls() {
        ApiInterface api = RetrofitProvider.createSpeedTestService(
                getServerUrl(), ApiInterface.class);

        api.getSpeedTestUrl(getServerUrl())
                .enqueue(new Callback<SpeedTest>() {
                    @Override
                    public void onResponse(Call<SpeedTest> call,
                                           Response<SpeedTest> response) {
                        SpeedTest speedTest = response.body();
                        if (speedTest != null) {
                            downloadUrls.addAllAbsent(speedTest.getDownload());
                            uploadUrls.addAllAbsent(speedTest.getUpload());
                        }
                    }

                    @Override
                    public void onFailure(Call<SpeedTest> call,
                                          Throwable t) {
                    }
                });
    }


    /**
     * Reports only whether the GPS provider is enabled; network-based location alone counts as
     * disabled.
     */
    public static boolean isGpsEnabled(Activity activity) {
        LocationManager manager = (LocationManager) activity.getSystemService(LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Runs from onCreate after the superclass call and uses the bound view fields, so the views
     * must be bound by then.
     */
    private void init() {
        database = AppDatabase.getInstance(SpeedTestActivity.this);
        ivEnd.setVisibility(View.VISIBLE);
        tvToolbarTitle.setText(getString(R.string.speed_test_view));
        ivHistory.setVisibility(View.VISIBLE);
        ivEnd.setImageResource(R.drawable.ic_back);
        ivDataMsMbps.setVisibility(View.INVISIBLE);
        tvDataMsMbps.setVisibility(View.INVISIBLE);
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);

        initAds();

        // The gauge's default sections are cleared so only the twelve segments below are drawn.
        speedView.getSections().clear();

        // Twelve segments across the 0 to 1 range with gaps of 0.015 between them, for example 0
        // to .07 and then .085 to .155; the first two use one colour, the next two a second and
        // the last eight a third.
        speedView.addSections(
                new Section(0, .07f, getResources().getColor(R.color.color_sv_1), speedView.dpTOpx(22)),
                new Section(.085f, .155f, getResources().getColor(R.color.color_sv_1), speedView.dpTOpx(22)),
                new Section(.17f, .24f, getResources().getColor(R.color.color_sv_2), speedView.dpTOpx(22)),
                new Section(.255f, .325f, getResources().getColor(R.color.color_sv_2), speedView.dpTOpx(22)),
                new Section(.34f, .41f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.425f, .495f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.51f, .57f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.585f, .655f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.67f, .74f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.755f, .825f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.84f, .91f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22)),
                new Section(.925f, .999f, getResources().getColor(R.color.color_sv_3), speedView.dpTOpx(22))
        );
    }

    private void initAds() {
        AdManager.displayBanner(SpeedTestActivity.this, rlAds);
        AdManager.loadInterstitial(SpeedTestActivity.this);
    }

    private void openHistory() {
        startActivityDefault(new Intent(SpeedTestActivity.this, HistoryActivity.class));
    }

    @Override
    protected Integer getLayoutResId() {
        return R.layout.activity_speed_test;
    }

    /**
     * Refreshes the cached value from the latest fix when one exists; otherwise it returns the
     * previous value, which starts at 0.0.
     */
    public double getLatitude() {
        if (lastLocation != null)
            latitude = lastLocation.getLatitude();
        return latitude;
    }

    public double getLongitude() {
        if (lastLocation != null)
            longitude = lastLocation.getLongitude();
        return longitude;
    }

    /**
     * Both the start and the Test Again buttons go through the full connection, permission and GPS
     * checks before a run begins.
     */
    @OnClick({R.id.ivHistory, R.id.tvTestAgain, R.id.tvStart, R.id.ivEnd})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.ivHistory:
                openHistory();
                break;
            case R.id.tvTestAgain:
            case R.id.tvStart:
                requestPermissionsAndStart();
                break;
            case R.id.ivEnd:
                onBackPressed();
                break;
        }
    }

    @Override
    protected CompletionCallback getCompletionCallback() {
        return this;
    }

    @Override
    public void onComplete() {
    }

    /**
     * Only request code 1, used when the permission dialog sends the user to the app settings
     * screen, re-runs the start checks on return.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1)
            requestPermissionsAndStart();
    }

    /**
     * When idle, it interrupts any leftover worker, shows an interstitial ad and leaves. During a
     * run without GPS it leaves at once; otherwise it asks for confirmation, and confirming calls
     * finish(), so onDestroy interrupts the worker.
     */
    @Override
    public void onBackPressed() {
        if (!testing) {
            try {
                if (testThread != null) {
                    testThread.interrupt();
                    testThread = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            AdManager.displayInterstitial(SpeedTestActivity.this);
            super.onBackPressed();
        } else if (!gpsEnabled) {
            super.onBackPressed();
        } else {
            runOnUiThread(() -> DialogHelper.showStopTestingDialog(SpeedTestActivity.this,
                    getString(R.string.do_you_want_to_abort_the_ongoing_speed_test),
                    v -> finish()));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        // Interrupts the worker so its next sleep throws and the loop ends; location updates are
        // removed only when a client was ever created.
        if (testThread != null) {
            testThread.interrupt();
        }
        if (locationClient != null) {
            locationClient.removeLocationUpdates(locationCallback);
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Read by the worker's final UI block, which shows the buttons instead of opening history
        // while this is true.
        paused = true;
        super.onPause();
    }

    /**
     * Handles both the permission request (code 1) and the GPS request code (5). Each granted
     * entry is counted; if any was denied, the rationale dialog is shown with the same code, and
     * if all were granted the start checks run again. For example, fine denied and coarse granted
     * gives 1 of 2 and shows the dialog, while an empty result array does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if (requestCode == 1 ||
                requestCode == 5) {

            List<String> grantedPermissions = new ArrayList<>();

            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    grantedPermissions.add(permissions[i]);
                }
            }

            if (grantedPermissions.size() != grantResults.length) {
                showPermissionRationale(
                        requestCode,
                        getString(R.string.location),
                        getString(R.string.you_must_allow_location_for_speed_testing),
                        locationPermissions
                );
            } else if (grantResults.length > 0) {
                requestPermissionsAndStart();
            }
        }
    }
    @Override
    protected void onResume() {
        // Cleared on resume, so a run that finishes while the screen is visible opens the history
        // screen.
        paused = false;
        super.onResume();
    }

}
