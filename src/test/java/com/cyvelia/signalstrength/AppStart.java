package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.telephony.CellInfo;
import android.telephony.SubscriptionInfo;
import android.view.View;
import android.widget.Toast;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;
import androidx.work.impl.WorkManagerImpl;

import com.cyvelia.signalstrength.notification.push.service.FCMIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import localserver.LocalServers;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app as its user does, in its host here, on a common phone screen. Starts the
 * stand-in servers, gives the phone the state named in -Ddevice, launches the manifest's launcher
 * activity, lets the app move on by itself, then carries out the steps given in -Dsteps (separated
 * by ";"): the user's ("tap ID", "longpress ID", "text SHOWN TEXT", "allow", "deny", "back",
 * "wait SECONDS"), the phone's (as in -Ddevice: "sim SLOT OPERATOR MCC MNC lte|gsm DBM", "nosim",
 * "wifi SSID DBM MHZ", "mobile", "nonet", "location LAT LNG", "gps on|off", "airplane on|off",
 * "installer PACKAGE") and the system's ("push TITLE|BODY", "work"). After each it prints the screen
 * in front and what the phone shows outside the app; at the end it writes target/screen.png.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h800dp-xxhdpi")
public class AppStart {

    private final AppHost host = new AppHost();
    private final List<SubscriptionInfo> sims = new ArrayList<>();
    /** The serving cell of each slot. */
    private final CellInfo[] cells = new CellInfo[2];
    private final Set<Notification> notified = Collections.newSetFromMap(new IdentityHashMap<>());
    /** Wi-Fi is on: the phone's scans report between steps. */
    private boolean wifiOn;
    private int outsideSeen;
    private Toast toastSeen;

    @Test
    public void start() throws Exception {
        LocalServers.start();
        for (String step : steps("device")) {
            System.out.println("> " + step);
            if (!phone(word(step), args(step))) {
                throw new IllegalArgumentException("unknown phone state: " + step);
            }
        }
        Activity splash = host.launch();
        System.out.print(host.screen());
        for (int waited = 0; host.top() == splash && host.dialog() == null && waited < 30000; waited += 500) {
            host.run(500);
        }
        System.out.print(host.screen() + outside());
        for (String step : steps("steps")) {
            String word = word(step);
            String rest = step.substring(word.length()).trim();
            System.out.println("> " + step);
            if (word.equals("tap")) {
                host.tap(rest);
            } else if (word.equals("longpress")) {
                host.longPress(rest);
            } else if (word.equals("text")) {
                host.tapText(rest);
            } else if (word.equals("allow") || word.equals("deny")) {
                if (!host.answerPermissions(word.equals("allow"))) {
                    System.out.println("  no permission request is open");
                }
            } else if (word.equals("back")) {
                host.back();
            } else if (word.equals("wait")) {
                host.run((long) (Double.parseDouble(rest) * 1000));
            } else if (word.equals("push")) {
                String[] message = rest.split("\\|", 2);
                FCMIntentService service = Device.deliver(Device.pushMessage().putExtra("gcm.n.e", "1")
                        .putExtra("gcm.n.title", message[0].trim()).putExtra("gcm.n.body", message.length > 1 ? message[1].trim() : ""));
                TestKit.await(host, 5000, () -> shadowOf(service).isStoppedBySelf());
            } else if (word.equals("work")) {
                runScheduledWork();
            } else if (phone(word, args(step))) {
                host.run(300);
            } else {
                throw new IllegalArgumentException("unknown step: " + step);
            }
            if (wifiOn) {
                Device.scanFinished();
                host.run(0);
            }
            System.out.print(host.screen() + outside());
        }
        if (host.top() != null) {
            View root = host.top().getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            root.draw(canvas);
            if (host.dialog() != null) {
                View dialog = host.dialog().getWindow().getDecorView();
                canvas.translate((root.getWidth() - dialog.getWidth()) / 2f, (root.getHeight() - dialog.getHeight()) / 2f);
                dialog.draw(canvas);
            }
            try (OutputStream out = new FileOutputStream("target/screen.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("picture: target/screen.png");
        }
    }

    private static List<String> steps(String property) {
        List<String> steps = new ArrayList<>();
        for (String step : System.getProperty(property, "").split(";")) {
            if (!step.trim().isEmpty()) {
                steps.add(step.trim());
            }
        }
        return steps;
    }

    private static String word(String step) {
        return step.split(" +")[0];
    }

    private static String[] args(String step) {
        String[] words = step.split(" +");
        return Arrays.copyOfRange(words, 1, words.length);
    }

    /** Sets the phone's state a word names, as the phone's radio and the system do; false if it names none. */
    private boolean phone(String word, String[] args) throws Exception {
        switch (word) {
            case "sim": {
                // The cell's other values are examples.
                int slot = Integer.parseInt(args[0]) - 1;
                int dbm = Integer.parseInt(args[5]);
                sims.removeIf(sim -> sim.getSimSlotIndex() == slot);
                Device.sim(sims, slot + 1, slot, args[1], args[2], args[3]);
                sims.sort(Comparator.comparingInt(SubscriptionInfo::getSimSlotIndex));
                cells[slot] = args[4].equals("lte") ? Device.lte(6300, dbm, 123456, 20000, args[2], args[3])
                        : Device.gsm(62, dbm, 4321, 77, args[2], args[3]);
                Device.cells(Arrays.stream(cells).filter(Objects::nonNull).toArray(CellInfo[]::new));
                return true;
            }
            case "nosim":
                sims.clear();
                Arrays.fill(cells, null);
                Device.noSims();
                Device.cells();
                return true;
            case "wifi": {
                // The link speed and the addresses are examples.
                WifiManager wifi = Device.wifi(args[0], Integer.parseInt(args[1]), Integer.parseInt(args[2]), 433,
                        "192.168.1.23", "aa:bb:cc:dd:ee:ff");
                Device.dhcp(wifi, "192.168.1.1", "8.8.8.8", "1.1.1.1", "192.168.1.1");
                wifiOn = true;
                networkChanged();
                return true;
            }
            case "mobile":
            case "nonet":
                Device.app().getSystemService(WifiManager.class).setWifiEnabled(false);
                wifiOn = false;
                if (word.equals("mobile")) {
                    Device.mobileData();
                } else {
                    Device.noNetwork();
                }
                networkChanged();
                return true;
            case "location":
                Device.location(Double.parseDouble(args[0]), Double.parseDouble(args[1]));
                return true;
            case "gps":
                Device.gps(args[0].equals("on"));
                return true;
            case "airplane":
                Device.airplane(args[0].equals("on"));
                return true;
            case "installer":
                Device.installer(args[0]);
                return true;
            default:
                return false;
        }
    }

    /** The network state's broadcast, once the app runs (the launch sends the first). */
    private void networkChanged() {
        if (host.top() != null) {
            Device.networkChanged();
        }
    }

    /** The system's job scheduler runs each work the app has scheduled, now. */
    private void runScheduledWork() throws Exception {
        WorkManagerImpl scheduler = WorkManagerImpl.getInstance(Device.app());
        List<WorkInfo> scheduled = WorkManager.getInstance(Device.app())
                .getWorkInfos(WorkQuery.Builder.fromStates(Collections.singletonList(WorkInfo.State.ENQUEUED)).build()).get();
        if (scheduled.isEmpty()) {
            System.out.println("  work: none scheduled");
        }
        for (WorkInfo info : scheduled) {
            System.out.println("  work: " + info.getTags());
            scheduler.startWork(info.getId().toString());
        }
        host.run(2000);
    }

    /** What the phone shows outside the app since the last step: intents for other apps, new notifications, the last toast. */
    private String outside() {
        StringBuilder out = new StringBuilder();
        for (; outsideSeen < host.outside.size(); outsideSeen++) {
            out.append("  outside: ").append(describe(host.outside.get(outsideSeen))).append('\n');
        }
        NotificationManager manager = Device.app().getSystemService(NotificationManager.class);
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (notified.add(notification)) {
                out.append("  notification: ").append(notification.extras.getCharSequence(Notification.EXTRA_TITLE))
                        .append(" | ").append(notification.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
            }
        }
        if (ShadowToast.getLatestToast() != null && ShadowToast.getLatestToast() != toastSeen) {
            toastSeen = ShadowToast.getLatestToast();
            out.append("  toast: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
        }
        return out.toString();
    }

    private static String describe(Intent intent) {
        StringBuilder out = new StringBuilder(String.valueOf(intent.getAction()));
        if (intent.getData() != null) {
            out.append(' ').append(intent.getData());
        }
        if (intent.getPackage() != null) {
            out.append(" package=").append(intent.getPackage());
        }
        if (intent.getStringExtra(Intent.EXTRA_TEXT) != null) {
            out.append(" text=").append(intent.getStringExtra(Intent.EXTRA_TEXT));
        }
        Intent inner = intent.getParcelableExtra(Intent.EXTRA_INTENT);
        if (inner != null) {
            out.append(" [").append(describe(inner)).append(']');
        }
        return out.toString();
    }
}
