/*
 * Runs the BiometricBluetoothManager singleton through its whole flow in Robolectric, with the
 * test itself as the callback, recording each call as a string. With Bluetooth off, init followed
 * by start and resume must request enabling it. The bonded PC is then reported by
 * scanBondedDevices, a state-on broadcast reports Bluetooth on, and a successful prompt on a
 * secure keyguard reports identification. JSON written into the PC's RFCOMM input yields the
 * result code, while malformed or empty text passed to onReceviedData adds no event. waitFor only
 * sleeps and never idles the looper, so the events it waits for arrive from other threads; close()
 * runs after the test.
 */
package com.valsadex.logicrelated.function.biometric_bluetooth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.KeyguardManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptFaceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBiometricPrompt;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * BiometricBluetoothManager asks to switch Bluetooth on, connects the bonded PC and reports
 * it, runs the phone's biometric check, and passes the PC's JSON result on (malformed or empty text dropped).
 */
@RunWith(RobolectricTestRunner.class)
public class BiometricBluetoothManagerTest implements BiometricBluetoothManager.OnBiometricBluetoothCallback {
    /**
     * Copy-on-write, so callbacks from other threads can append while the test thread reads the
     * list.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    @After
    public void tearDown() {
        BiometricBluetoothManager.getInstance().close();
    }

    private void waitFor(String event) throws InterruptedException {
        // At most 100 rounds of 50 ms, about five seconds; the failure message lists the events
        // that did arrive.
        for (int i = 0; i < 100 && !events.contains(event); i++) {
            Thread.sleep(50);
        }
        assertTrue(events + " lacks " + event, events.contains(event));
    }

    @Test
    public void bluetoothBondedPcBiometricAndResult() throws Exception {
        // The face prompt is held in a static field; clearing it keeps a prompt left by another
        // test from being reused.
        ReflectionHelpers.setStaticField(BiometricPromptFaceManager.class, "mBiometricPrompt", null);
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class).create();
        AppCompatActivity activity = controller.get();
        BluetoothAdapter adapter = ((android.bluetooth.BluetoothManager) activity.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // Bluetooth is switched off before init, so start and resume are expected to launch the
        // ACTION_REQUEST_ENABLE screen.
        shadowOf(adapter).setEnabled(false);
        BiometricBluetoothManager.getInstance().init(activity);
        controller.start().resume();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivity().getAction());

        BluetoothDevice pc = ShadowBluetoothDevice.newInstance("00:11:22:33:44:55");
        // The bonded set must be in place before scanBondedDevices looks for the PC.
        shadowOf(adapter).setBondedDevices(Collections.singleton(pc));
        BiometricBluetoothManager.getInstance().scanBondedDevices(this);
        waitFor("device 00:11:22:33:44:55");

        shadowOf(adapter).setEnabled(true);
        // The broadcast only reaches the receiver once the main looper is idled, which produces
        // "bluetooth on".
        activity.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED).putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        shadowOf(Looper.getMainLooper()).idle();

        // A secure keyguard is required; the face-prompt tests show that without it the result is
        // "not registered" rather than a prompt.
        shadowOf((KeyguardManager) activity.getSystemService(Context.KEYGUARD_SERVICE)).setIsKeyguardSecure(true);
        BiometricBluetoothManager.getInstance().startBiometric(this, activity);
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        shadowOf(Looper.getMainLooper()).idle();

        // The PC answers over the RFCOMM connection.
        shadowOf(pc.createRfcommSocketToServiceRecord(UUID.randomUUID())).getInputStreamFeeder()
                .write("{\"cmd\":1,\"result\":3,\"blename\":\"PC\"}".getBytes());
        // The JSON written above carries result 3, which arrives as onDevCheckResult(3).
        waitFor("result 3");
        BiometricBluetoothManager.getInstance().onReceviedData("{not json");
        BiometricBluetoothManager.getInstance().onReceviedData("");
        // The exact list proves that the malformed and empty texts added nothing and that the
        // events came in this order.
        assertEquals(Arrays.asList("device 00:11:22:33:44:55", "bluetooth on", "identified", "result 3"), events);
    }

    @Override public void onIdentifyFailure(int code) { events.add("failure " + code); }
    @Override public void onIdentifySuccess() { events.add("identified"); }
    @Override public void onOpenBluetooth() { events.add("bluetooth on"); }
    @Override public void onScanBlueDevice(BluetoothDevice device) { events.add("device " + device.getAddress()); }
    @Override public void onIdentifyNotRegister() { events.add("not registered"); }
    @Override public void onDevCheckResult(int code) { events.add("result " + code); }
}
