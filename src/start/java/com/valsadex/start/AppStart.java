/*
 * Drives one launch in order: it prepares the shadowed phone state, opens the launcher screen,
 * accepts the first notice, follows every screen the app starts, then plugs the disk. Every step
 * goes through idle, which runs the main looper, destroys finishing screens and prints any new
 * dialog, while open prints each new screen once. screens and controllers grow together in the
 * order screens open. answeredRequests and answeredStarts remember what has already been answered,
 * so a request that stays visible on a shadow is not answered twice.
 */
package com.valsadex.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStubProvider;
import com.android.providers.media.MediaProvider;
import com.jni.EmulatedDisk;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registdevicehandle.StorageRegistInitHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowUsbManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app under Robolectric as a phone would: the Application first, then the launcher
 * activity from the manifest's launcher intent. It plays the phone's part only: it stands in for
 * the system screens (all-files access, runtime permissions), taps what the user would tap, and
 * prints the texts of every screen and dialog the app shows.
 *
 * A USB disk is plugged in once the home page is up: -Ddisk=plain (default), encrypted or
 * fingerprint chooses its kind, -Ddisk=none plugs none; -Ddisk.password sets the password it
 * already has. The disk's storage is a folder, -Ddisk.root (default target/disk).
 *
 * Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every opened activity, oldest first. Entries are never removed, so finished screens stay
     * here with isFinishing true.
     */
    private final List<Activity> screens = new ArrayList<>();
    /**
     * Kept in the same order as screens; idle uses these controllers to take finishing activities
     * through their lifecycle.
     */
    private final List<ActivityController<? extends Activity>> controllers = new ArrayList<>();
    /**
     * The last dialog printed, which lets idle print each dialog only once.
     */
    private Dialog shownDialog;
    /**
     * The screen printed last. print skips it, and plugDisk clears it to print the same screen
     * again.
     */
    private Activity printed;
    /**
     * Permission requests already answered, compared with contains, because a shadow keeps
     * returning its last request.
     */
    private final List<Object> answeredRequests = new ArrayList<>();
    /**
     * Intents already answered as starts for a result. The same start also appears on the
     * application shadow, and this list keeps followStartedScreens from opening it a second time.
     */
    private final List<Intent> answeredStarts = new ArrayList<>();

    @Test
    public void start() {
        // The phone: its shared storage, its media index over the disk's folder, and its media player.
        ShadowEnvironment.addExternalDir(new File(app.getFilesDir(), "sdcard").getAbsolutePath());
        // All-files access starts refused; followStartedScreens switches it to allowed when the
        // app opens the matching settings screen.
        allFilesAccess(AppOpsManager.MODE_ERRORED);
        EmulatedDisk.storageRoot = new File(System.getProperty("disk.root", "target/disk")).getAbsolutePath();
        // The folder is created before the media provider is pointed at it.
        new File(EmulatedDisk.storageRoot).mkdirs();
        MediaProvider.setVolume(new File(EmulatedDisk.storageRoot));
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        // Every media source reports a duration of 180000 ms and no preparation delay, so playback
        // prepares at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(180000, 0));
        // The launcher intent comes from the manifest, and its component names the class that open
        // loads by reflection.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(launcher);
        // The user agrees to the first-launch notice.
        tapButton("dialog_ok");
        // Screens the launcher starts are followed before the disk is plugged in, so the disk
        // arrives on the settled home page.
        followStartedScreens();
        plugDisk(System.getProperty("disk", "plain"));
    }

    private void plugDisk(String kind) {
        if ("none".equals(kind)) {
            return;
        }
        // Any kind other than encrypted or fingerprint, including a misspelt one, plugs a plain
        // disk, yet the printed line still names the given word.
        EmulatedDisk.kind = "encrypted".equals(kind) ? EmulatedDisk.KIND_ENCRYPTED
                : "fingerprint".equals(kind) ? EmulatedDisk.KIND_FINGERPRINT : EmulatedDisk.KIND_PLAIN;
        // null when -Ddisk.password is not set.
        EmulatedDisk.password = System.getProperty("disk.password");
        System.out.println("[host] a " + kind + " USB disk is plugged in");
        UsbDevice disk = EmulatedDisk.usbDevice(false);
        ShadowUsbManager usb = shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE));
        // The device is first added without permission and ATTACHED is broadcast, so the app sees
        // the device before it may use it.
        usb.addOrUpdateUsbDevice(disk, false);
        app.sendBroadcast(new Intent(UsbManager.ACTION_USB_DEVICE_ATTACHED).putExtra(UsbManager.EXTRA_DEVICE, disk));
        idle();
        System.out.println("[system] USB permission: the user allows it");
        // Permission is granted on the shadow before the broadcast, so a permission check inside
        // the app's receiver already passes; setPackage sends the broadcast only to this app.
        usb.addOrUpdateUsbDevice(disk, true);
        app.sendBroadcast(new Intent(StorageRegistInitHandler.ACTION_AOA_PERMISSION).setPackage(app.getPackageName())
                .putExtra(UsbManager.EXTRA_DEVICE, disk).putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
        // Three seconds of real time lets work on other threads finish and post back to the main
        // looper, which runs on every turn.
        waitIdle(3000);
        // Counting screens before following tells whether the disk opened a new screen.
        int opened = screens.size();
        followStartedScreens();
        if (screens.size() == opened) {
            // The disk came online on the screen already shown: show it again.
            printed = null;
            print(front());
        }
    }

    private void allFilesAccess(int mode) {
        AppOpsManager appOps = (AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE);
        // The mode applies to this app's uid and package only.
        shadowOf(appOps).setMode(AppOpsManager.OP_MANAGE_EXTERNAL_STORAGE, app.getApplicationInfo().uid, app.getPackageName(), mode);
    }

    private void waitIdle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // Runs the main looper and then sleeps 50 ms until the time is up, so a 250 ms wait gives
        // about five turns, and other threads run during the sleeps.
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the loop still runs until the end time.
                Thread.currentThread().interrupt();
            }
        }
    }

    private Activity open(Intent intent) {
        try {
            // The intent must name a component: a null component throws NullPointerException, and
            // a class not on the classpath becomes IllegalStateException.
            Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup runs create, start, postCreate, resume and visible, so the screen is fully
            // shown before its texts are printed.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            Activity activity = controller.get();
            // Added to both lists together, which keeps screens and controllers in the same order.
            screens.add(activity);
            controllers.add(controller);
            idle();
            print(activity);
            // Matched by package segment, so every screen under a guidepage package is passed with
            // its button.
            if (cls.getName().contains(".guidepage.")) {
                // The user goes on past the app's permission guide.
                tapButton("simple_page_button");
            }
            return activity;
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The screen in front: the newest one not finishing. */
    private Activity front() {
        // Returns null when no screen is open or all are finishing; followStartedScreens then only
        // checks starts recorded on the application.
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).isFinishing()) {
                return screens.get(i);
            }
        }
        return null;
    }

    /** Opens each screen the app starts, standing in for the system screens on the way. */
    private void followStartedScreens() {
        ShadowApplication shadowApp = shadowOf(app);
        // Handles at most 20 starts or requests per call, one per round followed by idle, so an
        // app that keeps starting screens cannot hold the run forever.
        for (int round = 0; round < 20; round++) {
            Activity front = front();
            ShadowActivity shadow = front == null ? null : shadowOf(front);
            ShadowActivity.IntentForResult forResult = shadow == null ? null : shadow.getNextStartedActivityForResult();
            // startActivity records request code -1, so a negative code marks a plain start rather
            // than one for a result.
            if (forResult != null && forResult.requestCode < 0) {
                forResult = null; // a plain start: it comes again below
            }
            Intent started;
            ShadowActivity.PermissionsRequest request = shadow == null ? null : shadow.getLastRequestedPermission();
            if (forResult != null) {
                // Recorded so that the copy of this start on the application shadow is not opened
                // again as a plain start.
                answeredStarts.add(forResult.intent);
                // The settings screen itself is not opened: access is switched to allowed and
                // RESULT_OK is handed back, as if the user had come back from it.
                if (Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION.equals(forResult.intent.getAction())) {
                    System.out.println("[system] all-files access: the user allows it");
                    allFilesAccess(AppOpsManager.MODE_ALLOWED);
                    shadow.receiveResult(forResult.intent, Activity.RESULT_OK, null);
                } else if (forResult.intent.getComponent() != null) {
                    // The app's own screen is opened in full, and the result code and data it has
                    // set by the time open returns go back to the screen that started it.
                    Activity opened = open(forResult.intent);
                    shadow.receiveResult(forResult.intent, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
                }
            } else if ((started = shadowApp.getNextStartedActivity()) != null) {
                // Implicit intents without a component are skipped, and so are starts already
                // answered for a result.
                if (started.getComponent() != null && !answeredStarts.contains(started)) {
                    open(started);
                }
            } else if (request != null && !answeredRequests.contains(request)) {
                answeredRequests.add(request);
                System.out.println("[system] permission request: the user allows " + String.join(", ", request.requestedPermissions));
                // Grants on the application shadow first, so checkSelfPermission agrees with the
                // result delivered next.
                shadowApp.grantPermissions(request.requestedPermissions);
                // new int[n] holds zeros, and 0 is PERMISSION_GRANTED, so every requested
                // permission reads as allowed.
                front.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[request.requestedPermissions.length]);
            } else {
                // Nothing is left to answer, so the method returns before the 20 rounds are used.
                return;
            }
            idle();
        }
    }

    private void tapButton(String idName) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Takes the newest screen in the list even if it is finishing, unlike front.
        Activity top = screens.isEmpty() ? null : screens.get(screens.size() - 1);
        View button = null;
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        // A showing dialog takes the search over the screen, so a screen button behind a dialog is
        // never tapped.
        if (dialog != null && dialog.isShowing()) {
            button = dialog.findViewById(id);
        } else if (top != null) {
            button = top.findViewById(id);
        }
        // A name not found in the dialog or screen leaves button null, and the tap is skipped
        // without error.
        if (button != null) {
            // The cast requires the id to name a TextView or a subclass such as Button; any other
            // view throws ClassCastException.
            System.out.println("[user] taps \"" + ((TextView) button).getText() + "\"");
            button.performClick();
            idle();
        }
    }

    private void idle() {
        waitIdle(250);
        // As Android does, a finished screen is taken down.
        for (ActivityController<? extends Activity> controller : controllers) {
            if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Only the latest dialog is checked, so when two dialogs appear within one idle, only the
        // newer one is printed.
        if (dialog != null && dialog != shownDialog && dialog.isShowing() && dialog.getWindow() != null) {
            shownDialog = dialog;
            System.out.println("  [dialog]");
            printTexts(dialog.getWindow().getDecorView(), "    ");
        }
    }

    private void print(Activity activity) {
        // Skips the screen printed last, so open followed by a later print of the same front
        // screen shows it once.
        if (activity == printed) {
            return;
        }
        printed = activity;
        System.out.println("== screen " + activity.getClass().getSimpleName());
        printTexts(activity.getWindow().getDecorView(), "  ");
    }

    private void printTexts(View view, String indent) {
        // Views that are not VISIBLE are skipped together with all their children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Every non-empty TextView, including buttons, prints on its own line with the same
        // indent, depth-first in child order.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }
}
