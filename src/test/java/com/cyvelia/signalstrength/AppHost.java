package com.cyvelia.signalstrength;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowLooper.shadowMainLooper;

/**
 * Plays the part of Android's activity manager for the start and the tests: launches the manifest's
 * launcher activity, starts the activities the app asks for, pauses, stops and resumes them as the
 * front one changes, destroys finished ones, and lets the main looper run in step with real time so
 * that the app's background threads and network answers arrive.
 */
public class AppHost {

    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app started for other apps or the system (store page, settings, share). */
    public final List<Intent> outside = new ArrayList<>();
    private ShadowActivity.PermissionsRequest answered;

    public Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Device.networkChanged();
        return start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
    }

    public Activity start(Intent intent) {
        ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
        if (below != null) {
            below.pause();
        }
        try {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            stack.add(Robolectric.buildActivity(type, intent).setup());
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        if (below != null && !below.get().isFinishing()) {
            below.stop();
        }
        settle();
        return top();
    }

    public Activity top() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Runs the main looper for the given time, sleeping as long in real time, then settles. */
    public void run(long millis) {
        for (long t = 0; t < millis; t += 50) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            shadowMainLooper().idleFor(Duration.ofMillis(50));
            settle();
        }
        shadowMainLooper().idle();
        settle();
    }

    /** Starts what the app asked to start and removes what it finished. */
    public void settle() {
        ShadowActivity.IntentForResult next;
        while (top() != null && (next = shadowOf(top()).getNextStartedActivityForResult()) != null) {
            Intent intent = next.intent;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                // The system's permission dialog stays open until answerPermissions answers it.
                continue;
            }
            if (intent.getComponent() != null
                    && intent.getComponent().getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                start(intent);
            } else {
                outside.add(intent);
                Activity caller = top();
                if (next.requestCode >= 0 && caller != null) {
                    // The system screen is left at once, as a user pressing back would.
                    shadowOf(caller).receiveResult(intent, Activity.RESULT_CANCELED, null);
                }
            }
        }
        if (Task.affinityFinished) {
            // The activity and those below it in its task are finished.
            Task.affinityFinished = false;
            for (ActivityController<? extends Activity> controller : stack) {
                controller.get().finish();
            }
        }
        boolean topGone = false;
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing()) {
                topGone |= i == stack.size() - 1;
                controller.pause().stop().destroy();
                stack.remove(i);
            }
        }
        if (topGone && !stack.isEmpty()) {
            stack.get(stack.size() - 1).restart().resume();
        }
    }

    /** The front screen's open dialog, if any. */
    public Dialog dialog() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            Dialog dialog = dialogs.get(i);
            if (dialog.isShowing() && owner(dialog) == top()) {
                return dialog;
            }
        }
        return null;
    }

    private static Activity owner(Dialog dialog) {
        Context context = dialog.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The view with that id name in the open dialog, else in the front screen ("android:" names too). */
    public View find(String name) {
        Application app = RuntimeEnvironment.getApplication();
        int id = name.startsWith("android:")
                ? app.getResources().getIdentifier(name.substring(8), "id", "android")
                : app.getResources().getIdentifier(name, "id", app.getPackageName());
        View view = null;
        if (dialog() != null) {
            view = dialog().getWindow().getDecorView().findViewById(id);
        }
        if (view == null && top() != null) {
            view = top().getWindow().getDecorView().findViewById(id);
        }
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on " + screen());
        }
        return view;
    }

    public void tap(String name) {
        find(name).performClick();
        run(300);
    }

    public void longPress(String name) {
        find(name).performLongClick();
        run(300);
    }

    /** Taps the shown text: a list item in the open dialog, else the view showing it. */
    public void tapText(String text) {
        View root = dialog() != null ? dialog().getWindow().getDecorView() : top().getWindow().getDecorView();
        TextView view = findText(root, text);
        if (view == null) {
            throw new IllegalArgumentException("no text " + text + " on " + screen());
        }
        View item = view;
        while (item.getParent() instanceof View && !(item.getParent() instanceof AdapterView)) {
            item = (View) item.getParent();
        }
        if (item.getParent() instanceof AdapterView) {
            AdapterView<?> list = (AdapterView<?>) item.getParent();
            int position = list.getPositionForView(item);
            list.performItemClick(item, position, list.getItemIdAtPosition(position));
        } else {
            view.performClick();
        }
        run(300);
    }

    /** Answers the app's open permission request as a user does in the system's dialog; false if none is open. */
    public boolean answerPermissions(boolean allow) {
        ShadowActivity.PermissionsRequest request = top() == null ? null : shadowOf(top()).getLastRequestedPermission();
        if (request == null || request == answered) {
            return false;
        }
        answered = request;
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        top().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        run(300);
        return true;
    }

    public void back() {
        if (dialog() != null) {
            dialog().onBackPressed();
        } else {
            top().onBackPressed();
        }
        run(300);
    }

    private static TextView findText(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.contentEquals(((TextView) view).getText())) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    /** The front screen: the activity, its visible texts and the open dialog's texts. */
    public String screen() {
        StringBuilder out = new StringBuilder();
        Activity top = top();
        out.append("screen: ").append(top == null ? "(none: the app has closed)" : top.getClass().getSimpleName()).append('\n');
        if (top != null) {
            out.append("  texts: ").append(texts(top.getWindow().getDecorView())).append('\n');
        }
        if (dialog() != null) {
            out.append("  dialog: ").append(texts(dialog().getWindow().getDecorView())).append('\n');
        }
        return out.toString();
    }

    /**
     * Android's finishAffinity finishes the activity and those below it in its task; Robolectric's
     * marks only the caller finished, so the host notes the call and finishes the rest.
     * Registered in robolectric.properties.
     */
    @Implements(Activity.class)
    public static class Task extends ShadowActivity {

        static boolean affinityFinished;

        @Implementation
        @Override
        protected void finishAffinity() {
            affinityFinished = true;
            super.finishAffinity();
        }
    }
}
