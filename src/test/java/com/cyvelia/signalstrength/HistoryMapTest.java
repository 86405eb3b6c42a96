/*
 * Exercises the speed-test history list and the map of saved results against the app's real
 * database and preferences. `save` inserts records through the DAO, and `openHistory` starts the
 * history screen, then runs the loading task that `setUp` captured instead of executing it. That
 * order lets a test see the loading state first. The history tests check row order and selection
 * mode; the map tests compare marker text, the camera, and the info window with the stored values.
 * Mode 0 and mode 1 of `change_mode` decide whether the map gets a style and which info-window
 * background is used.
 */
package com.cyvelia.signalstrength;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.common.module.storage.AppPref;
import com.cyvelia.signalstrength.activities.HistoryActivity;
import com.cyvelia.signalstrength.activities.MapPingActivity;
import com.cyvelia.signalstrength.roomdatabase.AppDatabase;
import com.cyvelia.signalstrength.roomdatabase.dao.SavedDataDao;
import com.cyvelia.signalstrength.roomdatabase.entity.PingRecord;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class HistoryMapTest {

    /**
     * One day in milliseconds: 86,400,000.
     */
    private static final long DAY = 24 * 60 * 60 * 1000L;
    /**
     * A fixed epoch-millisecond base, so timestamps built from it (for example `T - 2 * DAY`)
     * always sort the same way and format the same way.
     */
    private static final long T = 1_700_000_000_000L;

    private final Application app = RuntimeEnvironment.getApplication();
    private final AppHost host = new AppHost();
    /**
     * Tasks the history screen hands to `AsyncTask` collect here; they run only when a test runs
     * them.
     */
    private final List<Runnable> background = new ArrayList<>();
    private SavedDataDao dao;

    @Before
    public void setUp() throws Exception {
        dao = AppDatabase.getInstance(app).getSavedDataDao();
        // Deletes every stored record, so each test starts with an empty table regardless of
        // earlier tests.
        for (PingRecord record : dao.getAll()) {
            dao.delete(record);
        }
        // Mode 0 gives the light map, with no style and the light info window; the dark-mode test
        // switches it to 1.
        AppPref.getInstance(app).setValue("change_mode", 0);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // The history's loading task waits until the test lets it run.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    @After
    public void tearDown() {
        // Restores the `AsyncTask` executor that `setUp` overrode.
        ShadowPausedAsyncTask.reset();
    }

    /** Saves a result through the app's DAO and returns it as read back, with its id. */
    private PingRecord save(String ping, String download, String upload, long time, int network, String lat, String lng) {
        PingRecord record = new PingRecord();
        record.setPing(ping);
        record.setDownload(download);
        record.setUploadSpeed(upload);
        record.setTimestamp(time);
        record.setNetworkName(network);
        record.setLatitude(lat);
        record.setLongitude(lng);
        dao.insert(record);
        List<PingRecord> all = dao.getAll();
        // Treats the last record of `getAll` as the one just inserted, which is how it gets its
        // generated id; this holds only while `getAll` returns records in insertion order.
        return all.get(all.size() - 1);
    }

    private HistoryActivity openHistory() {
        HistoryActivity history = (HistoryActivity) host.start(new Intent(app, HistoryActivity.class));
        // The screen must already be started so its task is queued; the list is then cleared so a
        // later `openHistory` does not run old tasks again.
        background.forEach(Runnable::run);
        background.clear();
        host.run(300);
        return history;
    }

    private View row(int position) {
        RecyclerView list = host.top().findViewById(R.id.rvHistory);
        // Returns only rows the `RecyclerView` has laid out; for any other position the holder is
        // null and this throws.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int icon(View row, int id) {
        // Compares the resource id the drawable was inflated from, not its pixels.
        return shadowOf(((ImageView) row.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static List<Integer> visibility(View root, int... ids) {
        List<Integer> shown = new ArrayList<>();
        for (int id : ids) {
            shown.add(root.findViewById(id).getVisibility());
        }
        return shown;
    }

    private static List<Integer> visibility(Activity activity, int... ids) {
        return visibility(activity.getWindow().getDecorView(), ids);
    }

    private static Object field(Object target, String name) throws Exception {
        // Looks only at the runtime class's own fields, not inherited ones; it is used for
        // `googleMap` on the map activity and `mapStyle` on `GoogleMap`.
        Field field = target.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target);
    }

    private static ViewGroup mapContent(Activity map) {
        View view = ((FragmentActivity) map).getSupportFragmentManager().findFragmentById(R.id.mapFragment).getView();
        // The tests read the fragment view's first child as the map's content: one text row per
        // marker and, after a tap, the info window appended last.
        return (ViewGroup) ((ViewGroup) view).getChildAt(0);
    }

    private static String markerRow(PingRecord record) {
        // For latitude "48.8584", longitude "2.2945" and id 3, this gives "48.858400, 2.294500
        // z-index 3.0": the id becomes a float, so `%s` prints it with ".0".
        return String.format(Locale.US, "%.6f, %.6f  z-index %s", Double.parseDouble(record.getLatitude()),
                Double.parseDouble(record.getLongitude()), (float) record.getId());
    }

    private static List<String> shown(PingRecord record) {
        Date date = new Date(record.getTimestamp());
        // Date and 12-hour time are formatted in the default locale, the same way the rows show
        // them, so this stays correct whatever the runner's locale is.
        return List.of(new SimpleDateFormat("dd MMM yyyy", Locale.getDefault()).format(date),
                new SimpleDateFormat("hh:mm a", Locale.getDefault()).format(date),
                record.getPing(), record.getDownload(), record.getUploadSpeed());
    }

    @Test
    public void historyListsSelectsAndDeletes() {
        // The loading task is not run yet, so the screen must still show its loader and
        // "Loading…".
        HistoryActivity empty = (HistoryActivity) host.start(new Intent(app, HistoryActivity.class));
        View emptyView = empty.findViewById(R.id.llEmptyViewMain);
        assertTrue(AppHost.texts(emptyView).contains("Loading…"));
        assertEquals(View.VISIBLE, empty.findViewById(R.id.pbLoader).getVisibility());
        background.forEach(Runnable::run);
        background.clear();
        host.run(300);
        assertTrue(AppHost.texts(emptyView).contains("No speed test history yet"));
        // Once the task has run on an empty table, the loader and the list header are gone and
        // only the empty view remains.
        assertEquals(List.of(View.GONE, View.GONE, View.VISIBLE), visibility(empty, R.id.pbLoader, R.id.clTopView, R.id.llEmptyViewMain));
        host.back();

        // `network` 0 must show `ic_signal` and 1 must show `ic_wifi`; the middle record's "0.0"
        // location matters only to the map tests.
        PingRecord oldest = save("12", "85.5", "31.2", T - 2 * DAY, 0, "48.8584", "2.2945");
        PingRecord middle = save("20", "40.1", "10.7", T - DAY, 1, "0.0", "0.0");
        PingRecord newest = save("8", "95.3", "38.9", T, 1, "40.6892", "-74.0445");
        HistoryActivity history = openHistory();
        // The rows are expected newest first, the reverse of insertion order.
        PingRecord[] order = {newest, middle, oldest};
        for (int i = 0; i < order.length; i++) {
            assertEquals(shown(order[i]), AppHost.texts(row(i)));
            assertEquals(order[i].getNetworkName() == 0 ? R.drawable.ic_signal : R.drawable.ic_wifi, icon(row(i), R.id.ivType));
        }
        int[] actions = {R.id.ivDelete, R.id.ivSelectAll, R.id.ivMapView};
        // The delete, select-all and map actions stay hidden until selection mode starts.
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), visibility(history, actions));

        // A long press starts selecting (map icons hide); back only clears the selection.
        row(0).performLongClick();
        host.run(300);
        assertEquals(List.of(View.VISIBLE, View.VISIBLE, View.VISIBLE), visibility(history, actions));
        assertEquals(List.of(View.VISIBLE, View.INVISIBLE), visibility(row(0), R.id.ivSelect, R.id.ivMap));
        // While rows are selected, back clears the selection and stays on the history screen
        // instead of finishing it.
        host.back();
        assertEquals(history, host.top());
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE), visibility(row(0), R.id.ivSelect, R.id.ivMap));
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), visibility(history, actions));

        // Taps add rows; select all selects the rest, then clears all and leaves selecting.
        row(0).performLongClick();
        host.run(300);
        row(1).performClick();
        host.run(300);
        // The untouched third row is still unselected before select all.
        assertEquals(View.INVISIBLE, row(2).findViewById(R.id.ivSelect).getVisibility());
        // The first tap selects the remaining rows; the second clears every row and, with nothing
        // left selected, ends selection mode.
        host.tap("ivSelectAll");
        for (int i = 0; i < order.length; i++) {
            assertEquals(View.VISIBLE, row(i).findViewById(R.id.ivSelect).getVisibility());
        }
        host.tap("ivSelectAll");
        for (int i = 0; i < order.length; i++) {
            assertEquals(View.INVISIBLE, row(i).findViewById(R.id.ivSelect).getVisibility());
        }
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), visibility(history, actions));

        // Delete asks, then removes the selected rows from the list and the database.
        row(2).performLongClick();
        host.run(300);
        row(1).performClick();
        host.run(300);
        host.tap("ivDelete");
        assertTrue(host.screen(), host.screen().contains("Delete the selected speed test results?"));
        // Confirms with the dialog's positive button; only then are the rows deleted.
        host.tap("android:button1");
        assertEquals(1, dao.getAll().size());
        assertEquals(newest.getId(), dao.getAll().get(0).getId());
        assertEquals(1, ((RecyclerView) history.findViewById(R.id.rvHistory)).getAdapter().getItemCount());
        assertEquals(shown(newest), AppHost.texts(row(0)));
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), visibility(history, actions));
    }

    @Test
    public void mapShowsSelectedResultsInDarkMode() throws Exception {
        PingRecord first = save("15", "70.2", "20.4", T - DAY, 0, "51.5007", "-0.1246");
        // The "0.0"/"0.0" location counts as none, so this record must get no marker.
        save("18", "60.0", "22.0", T - DAY / 2, 1, "0.0", "0.0");
        PingRecord last = save("9", "91.8", "35.5", T, 1, "35.6586", "139.7454");
        AppPref.getInstance(app).setValue("change_mode", 1);
        HistoryActivity history = openHistory();
        Activity map = mapOfAll();

        // One marker per selected result with a location, the newest first; the camera on the last.
        ViewGroup content = mapContent(map);
        // Two markers, newest first; the `assertCamera` call shows the camera ends on the last
        // marker added, which is the oldest located result.
        assertEquals(List.of(markerRow(last), markerRow(first)), AppHost.texts(content));
        assertEquals(View.GONE, map.findViewById(R.id.pbMap).getVisibility());
        GoogleMap googleMap = (GoogleMap) field(map, "googleMap");
        assertCamera(googleMap, first);
        // Mode 1 applies a map style; in light mode `mapStyle` stays null.
        assertNotNull(field(googleMap, "mapStyle"));

        // Tapping a marker shows that result in the dark info window.
        content.getChildAt(0).performClick();
        host.run(300);
        // The info window is appended after the marker rows, so it is the last child.
        View window = content.getChildAt(content.getChildCount() - 1);
        assertTrue(AppHost.texts(window).containsAll(shown(last)));
        assertEquals(R.drawable.ic_wifi, icon(window, R.id.tvTypeValue));
        assertEquals(app.getColor(R.color.layout_info_window_dark_background), ((ColorDrawable) window.getBackground()).getColor());

        // After the user moves the map, the GPS button goes back to the last marker.
        googleMap.animateCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(3f).build()));
        // Moving the camera to (0, 0) at zoom 3 first proves that the button itself brings the
        // camera back to the marker.
        host.tap("ivGps");
        assertCamera(googleMap, first);

        host.back();
        assertEquals(history, host.top());
        // The selection was cleared when the map opened.
        assertEquals(List.of(View.INVISIBLE, View.VISIBLE), visibility(row(0), R.id.ivSelect, R.id.ivMap));
        assertEquals(List.of(View.INVISIBLE, View.INVISIBLE, View.INVISIBLE), visibility(history, R.id.ivDelete, R.id.ivSelectAll, R.id.ivMapView));
    }

    @Test
    public void mapShowsMarkersWithoutLocationPermissionAndSkipsHalfLocations() {
        PingRecord located = save("10", "75.0", "25.0", T - DAY, 0, "52.5163", "13.3777");
        // A record with an empty latitude but a valid longitude has only half a location and must
        // be skipped.
        save("13", "65.0", "24.0", T, 1, "", "13.3777");
        // Overrides the grant from `setUp`, so the map is built without location permission.
        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        openHistory();
        Activity map = mapOfAll();
        assertEquals(List.of(markerRow(located)), AppHost.texts(mapContent(map)));
        // The progress bar is hidden even though no permission was given.
        assertEquals(View.GONE, map.findViewById(R.id.pbMap).getVisibility());
    }

    /** Selects every result on the open history and shows them on the map. */
    private Activity mapOfAll() {
        // The long press selects row 0, and select all adds every other row, giving every result
        // on the map.
        row(0).performLongClick();
        host.run(300);
        host.tap("ivSelectAll");
        host.tap("ivMapView");
        assertTrue(host.screen(), host.top() instanceof MapPingActivity);
        return host.top();
    }

    private static void assertCamera(GoogleMap map, PingRecord record) {
        CameraPosition camera = map.getCameraPosition();
        assertEquals(Double.parseDouble(record.getLatitude()), camera.target.latitude, 1e-9);
        assertEquals(Double.parseDouble(record.getLongitude()), camera.target.longitude, 1e-9);
        // Zoom must be exactly 16; the tolerance is 0.
        assertEquals(16f, camera.zoom, 0f);
    }

    @Test
    public void rowMapIconOpensThatResultOrSaysNoLocation() throws Exception {
        PingRecord located = save("11", "80.4", "30.1", T - DAY, 0, "-33.8568", "151.2153");
        save("14", "50.5", "19.9", T, 1, "0.0", "0.0");
        openHistory();
        // Row 0 is the newer record, whose "0.0" location counts as missing, so a toast appears
        // and no map opens.
        row(0).findViewById(R.id.ivMap).performClick();
        host.run(300);
        assertEquals("Location data not available", ShadowToast.getTextOfLatestToast());
        assertTrue(host.top() instanceof HistoryActivity);

        row(1).findViewById(R.id.ivMap).performClick();
        host.run(300);
        Activity map = host.top();
        assertTrue(host.screen(), map instanceof MapPingActivity);
        ViewGroup content = mapContent(map);
        assertEquals(List.of(markerRow(located)), AppHost.texts(content));
        assertCamera((GoogleMap) field(map, "googleMap"), located);
        // `change_mode` is still 0 from `setUp`, so the light map has no style.
        assertNull(field(field(map, "googleMap"), "mapStyle"));
        content.getChildAt(0).performClick();
        host.run(300);
        View window = content.getChildAt(content.getChildCount() - 1);
        assertTrue(AppHost.texts(window).containsAll(shown(located)));
        assertEquals(R.drawable.ic_signal, icon(window, R.id.tvTypeValue));
        assertEquals(app.getColor(R.color.layout_info_window_background), ((ColorDrawable) window.getBackground()).getColor());
        // `ivEnd` closes the map and returns to the history screen.
        host.tap("ivEnd");
        assertTrue(host.screen(), host.top() instanceof HistoryActivity);
    }
}
