/*
 * Static helpers shared by the fingerprint and password screen tests, which import them with a
 * static wildcard. plug and unplug rewrite the EmulatedDisk fields and the device info cached in
 * FingerprintIdentify, then reset the card count, the FunctionSwitch flags and the
 * started-activity queue, so every test and every replug starts from a known state. Screens are
 * followed through that queue: next waits for the next started intent and checks its class, and
 * open builds the activity from it. await is the single waiting loop, idling the main looper in 20
 * ms steps until a condition holds or 10 s pass.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.jni.UStorageDeviceModule;
import com.jnibean.DevTypeInfo;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.function.BooleanSupplier;

/** Test support: the stand-in disk plugged as registration caches it, and the screens the app opens. */
final class UnlockDisk {

    /** A fresh disk of this kind, read by FingerprintIdentify as registration does; its card is up. */
    static void plug(int kind, int vendor, int disks) {
        // Kind, vendor and count are set before reset so the reset disk takes them. The cache is
        // cleared and then refilled from this disk's vsGetDevTypeInfo, so FingerprintIdentify
        // reads the new disk's type.
        EmulatedDisk.kind = kind;
        EmulatedDisk.vendorType = vendor;
        EmulatedDisk.diskCount = disks;
        EmulatedDisk.reset();
        FingerprintIdentify.getInstance().cleanCacheInfo();
        DevTypeInfo info = new DevTypeInfo();
        UStorageDeviceModule.getInstance().gStorageCommandHandle.vsGetDevTypeInfo(info);
        FingerprintIdentify.getInstance().setCacheInfo(info);
        // One card is up, login returns to its default, and partitioning is off. Clearing the
        // started activities drops intents left by earlier screens, so next sees only new ones.
        Constants.CARD = 1;
        FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.LOGIN_TAG;
        FunctionSwitch.IS_START_PARTITION = false;
        shadowOf(app()).clearNextStartedActivities();
    }

    /** No disk: the state other tests start from. */
    static void unplug() {
        // Plug sets CARD to 1, so it is set back to 0 afterwards to leave no card online.
        plug(EmulatedDisk.KIND_PLAIN, 7, 1);
        Constants.CARD = 0;
    }

    /** The disk gets a password and hint and is locked again. */
    static void lock(String password, String hint) {
        // unlocked is cleared after the password is created, so the next screen finds the disk
        // locked whatever the creation left behind.
        UStorageDeviceModule.getInstance().gStorageCommandHandle.vsCreatePassword(password, hint);
        EmulatedDisk.unlocked = false;
    }

    /** Enrolls the finger with this id into the slot, as the disk's own enrolment does. */
    static void enroll(int slot, int finger) {
        // The finger is on the sensor only for the enrolment call. It is set back to -1 so that
        // later polls do not read finger 7 until a test places it.
        EmulatedDisk.fingerOnSensor = finger;
        UStorageDeviceModule.getInstance().gStorageCommandHandle.vsEnrollNewUser(slot, 0, new com.jni.finger.EnrollNewUser());
        EmulatedDisk.fingerOnSensor = -1;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** The next screen the app started (waiting for worker threads), checked by class. */
    static Intent next(Class<?> cls) {
        // A one-slot array lets the lambda keep the intent it polled. getNextStartedActivity
        // removes that intent from the queue, so each intent is returned once, and a different
        // class fails the test.
        Intent[] found = new Intent[1];
        await(() -> (found[0] = shadowOf(app()).getNextStartedActivity()) != null);
        assertEquals(cls.getName(), found[0].getComponent().getClassName());
        return found[0];
    }

    static <T extends Activity> ActivityController<T> open(Class<T> cls) {
        return Robolectric.buildActivity(cls, next(cls)).setup();
    }

    static void await(BooleanSupplier condition) {
        // Each pass idles 20 ms of main-looper time so posted and delayed work runs, then checks
        // the condition. It then sleeps 10 ms of real time so worker threads can act. The
        // condition is checked before the 10 s timeout, so a condition met on the last pass still
        // passes.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    static void click(Activity a, int id) {
        // Idling after the click runs whatever the click handler posted, such as toasts and
        // started screens, before the next step.
        a.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Resolved through the app's Strings table, which follows the selected language, so the toast
     * is compared with the text the screen actually shows.
     */
    static String str(int id) {
        return Strings.getString(id, app());
    }

    static void toast(int id) {
        await(() -> str(id).equals(ShadowToast.getTextOfLatestToast()));
    }

    private UnlockDisk() {
    }
}
