/*
 * Runs the app under Robolectric and prints a transcript to standard output. run reads the system
 * properties, installs packages, then taps the launcher or starts one activity. Both paths go
 * through follow, which starts an activity and then alternates step and settle until step reports
 * nothing left. step first prints new log lines and dialogs, then handles at most one start,
 * service or press. Nested follow calls share the presses, dialogs, external and activities lists,
 * and tests read them afterwards.
 */
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityThread;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPackageManager;

import qualevio.host.platform.HostPlatform;

import java.io.File;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;

/**
 * The device's part of the start command (README): installs the named host apps, taps the
 * launcher or starts a named exported activity as a host would, follows what the app starts,
 * presses the named dialog buttons and prints what the app did.
 *
 * Options (-D): hosts=1128,13  plugin=true  market=true  taps=N  activity=BridgeActivity
 * data=URI  extra.NAME=VALUE  press=LABEL,LABEL,...  update.port=PORT
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DeviceStorage.class, DevicePackages.class})
@LazyApplication(LazyLoad.ON)
public class Device {
    // Set by app() on first use, so code calls app() before it touches this field.
    private Application app;
    // Labels from the press property, taken head first: one per step, and only while the latest
    // dialog is showing. Leftovers stay unused.
    public final Deque<String> presses = new ArrayDeque<>();
    /** Each dialog shown and each intent the app started outside itself, in order. */
    public final List<Dialog> dialogs = new ArrayList<>();
    public final List<Intent> external = new ArrayList<>();
    // Every controller follow built, in start order, including ones that finished in onCreate.
    public final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    // Count of ShadowLog entries already printed, so each line prints once.
    private int logShown;

    @Test
    public void run() throws Exception {
        String port = System.getProperty("update.port", "");
        if (!port.isEmpty()) {
            System.setProperty("https.proxyHost", "127.0.0.1");
            System.setProperty("https.proxyPort", port);
        }
        install(System.getProperty("hosts", ""), Boolean.getBoolean("plugin"), Boolean.getBoolean("market"));
        // press=Update,back queues Update, then back. Empty pieces, such as the one an unset
        // property gives, are skipped.
        for (String press : System.getProperty("press", "").split(",")) {
            if (!press.isEmpty()) {
                presses.add(press);
            }
        }
        String activity = System.getProperty("activity", "");
        if (activity.isEmpty()) {
            // Each tap sends a fresh launcher intent, so with taps=2 the second tap meets whatever
            // the first left behind.
            int taps = Integer.parseInt(System.getProperty("taps", "1"));
            for (int tap = 1; tap <= taps; tap++) {
                System.out.println("== tap on the launcher icon (" + tap + ")");
                tap();
            }
        } else {
            startForResult(activity);
        }
        printLog();
        File[] files = app().getCacheDir().listFiles();
        for (File file : files == null ? new File[0] : files) {
            System.out.println("cache file: " + file.getName() + " (" + file.length() + " bytes)");
        }
    }

    /** The app's process: the manifest's Application, started on first use. */
    public Application app() {
        if (app == null) {
            // The system's package installer is always there.
            installApp(systemPackageManager(), "com.android.packageinstaller", "com.android.packageinstaller.InstallStart", "content",
                    "application/vnd.android.package-archive");
            // With LazyLoad.ON the manifest's Application is created here, so packages installed
            // earlier are already visible when it starts.
            app = RuntimeEnvironment.getApplication();
            // Stores the signatures in the package manager's own record of the app, so later
            // signature queries for the app return its key.
            DevicePackages.signApp(shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()));
            // From here on, starting an intent that no installed activity resolves throws
            // ActivityNotFoundException, as on a device.
            shadowOf(app).checkActivities(true);
        }
        return app;
    }

    public void tap() throws Exception {
        follow(app().getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        settle();
    }

    /** Installs apps before the app's process starts, through the system's package manager. */
    public static void install(String hosts, boolean plugin, boolean market) {
        // The package, shortcut activity and scheme come from the same HostPlatform the app uses.
        // An empty id, such as one from a trailing comma, is skipped.
        ShadowPackageManager pm = systemPackageManager();
        for (String id : hosts.split(",")) {
            if (!id.isEmpty()) {
                HostPlatform host = HostPlatform.forHostId(id);
                installApp(pm, host.getPackageName(), host.getShortcutActivity(), host.getShortcutScheme(), null);
                System.out.println("installed host " + id + ": " + host.getPackageName());
            }
        }
        if (plugin) {
            installApp(pm, "com.starksdk.qualevio.mockplugin", null, null, null);
            System.out.println("installed com.starksdk.qualevio.mockplugin");
        }
        if (market) {
            installApp(pm, "com.android.vending", "com.android.vending.AssetBrowserActivity", "market", null);
            System.out.println("installed a market app");
        }
    }

    private static ShadowPackageManager systemPackageManager() {
        return shadowOf(((Context) ((ActivityThread) RuntimeEnvironment.getActivityThread()).getSystemContext()).getPackageManager());
    }

    // With an activity, a VIEW filter in the default category for the scheme, plus the MIME type
    // if one is given, lets implicit intents resolve to that activity. This is how ApkInstaller's
    // content URI of an APK resolves to the package installer.
    private static void installApp(ShadowPackageManager pm, String packageName, String activity, String scheme, String type) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = "1.0";
        pm.installPackage(info);
        if (activity != null) {
            ComponentName component = new ComponentName(packageName, activity);
            pm.addActivityIfNotPresent(component);
            IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            filter.addDataScheme(scheme);
            if (type != null) {
                try {
                    filter.addDataType(type);
                } catch (IntentFilter.MalformedMimeTypeException e) {
                    throw new IllegalArgumentException(e);
                }
            }
            pm.addIntentFilterForActivity(component, filter);
        }
    }

    private void startForResult(String name) throws Exception {
        PackageInfo info = app().getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES);
        // BridgeActivity matches a declared name equal to it or ending in .BridgeActivity, and the
        // last match wins; with no match the name is used as given.
        String className = name;
        for (ActivityInfo activity : info.activities) {
            if (activity.name.equals(name) || activity.name.endsWith("." + name)) {
                className = activity.name;
            }
        }
        Intent intent = new Intent().setClassName(app, className);
        String data = System.getProperty("data", "");
        if (!data.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(data));
        }
        for (String key : System.getProperties().stringPropertyNames()) {
            if (key.startsWith("extra.")) {
                String value = System.getProperty(key);
                // The key is the name after extra.: extra.count=5 and extra.n=-7 add int extras,
                // and extra.name=abc adds a string. A digit string beyond the int range makes
                // parseInt throw.
                if (value.matches("-?\\d+")) {
                    intent.putExtra(key.substring(6), Integer.parseInt(value));
                } else {
                    intent.putExtra(key.substring(6), value);
                }
            }
        }
        System.out.println("== host starts " + className + " for result: " + describe(intent));
        // Returns once every follow-up start, dialog and press is handled, so the result printed
        // is what the app left.
        Activity activity = startForResult(intent);
        Intent result = shadowOf(activity).getResultIntent();
        System.out.println("result code: " + shadowOf(activity).getResultCode() + ", finishing: " + activity.isFinishing());
        Bundle extras = result == null ? null : result.getExtras();
        for (String key : extras == null ? new ArrayList<String>() : extras.keySet()) {
            System.out.println("result extra " + key + " = " + extras.get(key));
        }
    }

    /** Starts an activity as a host app would, and returns it once nothing is left to do. */
    public Activity startForResult(Intent intent) throws Exception {
        follow(intent);
        for (ActivityController<? extends Activity> controller : activities) {
            // Compared by reference: only the controller built from this same Intent object
            // matches, else null is returned.
            if (controller.getIntent() == intent) {
                return controller.get();
            }
        }
        return null;
    }

    /** Starts an activity of this app, then handles what follows until nothing is left to do. */
    private void follow(Intent intent) throws Exception {
        // The intent must name a class on the classpath that extends Activity; otherwise this
        // throws.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
        activities.add(controller);
        controller.create();
        settle();
        // An activity that finished in onCreate or in the work it caused, such as one that only
        // forwards, gets no start, resume or focus.
        if (!controller.get().isFinishing()) {
            controller.start().postCreate(null).resume().visible().windowFocusChanged(true);
        }
        // One event per step, with a settle after each, so an event's background work and posted
        // messages finish before the next event is looked at.
        while (step()) {
            settle();
        }
    }

    private boolean step() throws Exception {
        // Log lines come first, so they print before the dialog or start they led to.
        printLog();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // getShownDialogs lists every dialog shown so far; this check prints each one once.
            if (!dialogs.contains(dialog)) {
                dialogs.add(dialog);
                printDialog(dialog);
            }
        }
        Intent started = shadowOf(app()).getNextStartedActivity();
        if (started != null) {
            // Only explicit starts into the app's own package are run, recursively. Implicit
            // intents and other packages are recorded as external.
            if (started.getComponent() != null && started.getComponent().getPackageName().equals(app.getPackageName())) {
                System.out.println("app starts its activity " + started.getComponent().getShortClassName());
                follow(started);
            } else {
                System.out.println("app starts outside itself: " + describe(started));
                external.add(started);
                // Another app coming to the front pauses and stops every activity that is still
                // running.
                for (ActivityController<? extends Activity> controller : activities) {
                    if (!controller.get().isFinishing()) {
                        controller.pause().stop();
                    }
                }
            }
            return true;
        }
        Intent service = shadowOf(app()).getNextStartedService();
        if (service != null) {
            System.out.println("app starts service " + service.getComponent().getShortClassName());
            // Services run in-line: created, handed the intent through onHandleIntent, then
            // destroyed. getMethod sees only public methods, so the class must make onHandleIntent
            // public.
            Class<? extends Service> type = Class.forName(service.getComponent().getClassName()).asSubclass(Service.class);
            Service instance = Robolectric.buildService(type, service).create().get();
            type.getMethod("onHandleIntent", Intent.class).invoke(instance, service);
            instance.onDestroy();
            return true;
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Presses come last, so a press happens only when nothing was started, and only on the
        // newest dialog while it is showing.
        if (!presses.isEmpty() && dialog != null && dialog.isShowing()) {
            press(dialog, presses.poll());
            return true;
        }
        return false;
    }

    private void press(Dialog dialog, String label) {
        System.out.println("press: " + label);
        if (label.equals("back")) {
            // cancel runs the dialog's cancel listener, such as UpdateDialog's defer callback.
            dialog.cancel();
            return;
        }
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            // Buttons are tried positive, negative, then neutral, and after them the list items;
            // the first whose text equals the label is clicked.
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && label.contentEquals(button.getText())) {
                    button.performClick();
                    return;
                }
            }
            CharSequence[] items = shadowOf(alert).getItems();
            for (int i = 0; items != null && i < items.length; i++) {
                if (label.contentEquals(items[i])) {
                    shadowOf(alert).clickOnItem(i);
                    return;
                }
            }
        }
        // An unknown label, or any label but back on a dialog that is not an AlertDialog, stops
        // the run.
        throw new IllegalStateException("no button or item '" + label + "' in the dialog");
    }

    private void printDialog(Dialog dialog) {
        if (dialog instanceof AlertDialog) {
            AlertDialog alert = (AlertDialog) dialog;
            ShadowAlertDialog shadow = shadowOf(alert);
            StringBuilder buttons = new StringBuilder();
            for (int which : new int[]{AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_NEUTRAL}) {
                Button button = alert.getButton(which);
                if (button != null && button.getText().length() > 0) {
                    buttons.append(" [").append(button.getText()).append("]");
                }
            }
            System.out.println("dialog: title \"" + shadow.getTitle() + "\" message \"" + shadow.getMessage() + "\""
                    + (alert.getListView() == null ? "" : " items " + Arrays.toString(shadow.getItems())) + buttons);
        } else {
            System.out.println("dialog: " + dialog);
        }
    }

    private void printLog() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; logShown < logs.size(); logShown++) {
            ShadowLog.LogItem item = logs.get(logShown);
            // Indexes by priority minus one: Log.INFO (4) prints I, Log.ERROR (6) prints E, and
            // priorities above 7 print A.
            System.out.println("log " + "VVDIWEA".charAt(Math.min(item.type, 7) - 1) + "/" + item.tag + ": " + item.msg);
        }
    }

    private static String describe(Intent intent) {
        return "action=" + intent.getAction() + " data=" + intent.getData() + (intent.getType() == null ? "" : " type=" + intent.getType())
                + " component=" + (intent.getComponent() == null ? null : intent.getComponent().flattenToShortString());
    }

    /** Lets the app's background threads finish, then runs what they posted to the main looper. */
    public static void settle() throws InterruptedException {
        // Unnamed threads get the Java default name Thread-N, like MyImageView's loader. Each is
        // joined for at most 30 seconds, so a thread that never ends delays the run without
        // hanging it.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().matches("Thread-\\d+") && thread != Thread.currentThread()) {
                thread.join(30000);
            }
        }
        // Then runs what was posted to the main looper, such as MyImageView's setImageBitmap or
        // HostInitializer's handler callback.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
