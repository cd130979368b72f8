/*
 * Launches ComplexHomepageActivity with an empty intent under Robolectric and drives it with
 * DiskHost's static helpers. reset takes a kind, vendor and card count; allowStorage, attach and
 * detach set up the device; waitFor, running and sent let tests wait and inspect. Each test checks
 * the tabs, storage cards, function grid, settings list and dialogs, and the activities the page
 * starts, consuming started intents through started or getNextStartedActivity. The controller
 * field holds the page opened last, so the @After close can take it through pause, stop and
 * destroy before the next test.
 */
package com.valsadex.uirelated.maincontrolpage.homepage;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.provider.Settings;
import android.widget.GridView;

import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.functionview.backupandrestore.activity.BackupRestoreActivity;
import com.valsadex.uirelated.functionview.camerabackup.CameraBackupActivity;
import com.valsadex.uirelated.functionview.filemanager.dlnalist.DlnaFileListActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.EncryptionPdMange;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerPrintValidationActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.dialog.GeneralContentDialog;
import com.valsadex.uirelated.otherabout.dialog.RequestPermissionDialog;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.AppPathInfo;
import android.webkit.WebView;
import android.widget.ListView;

import com.valsadex.uirelated.functionview.appsystem.about.WsAboutActivity;
import com.valsadex.uirelated.functionview.appsystem.setting.LanguageActivity;
import com.valsadex.uirelated.functionview.backupandrestore.activity.BackupDataSettingActivity;
import com.valsadex.uirelated.functionview.appsystem.setting.WsClearCacheActivity;
import com.valsadex.uirelated.functionview.appsystem.setting.WsLoadWebActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerPrintManageActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import androidx.fragment.app.Fragment;

import com.valsadex.uirelated.functionview.filemanager.fileshow.FileManagerView;
import com.valsadex.uirelated.maincontrolpage.homepage.fragment.HomePageFragment;
import android.os.Environment;

import com.valsadex.uirelated.functionview.upload.UploadSelectTypeActivity;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.fwup.FiramwareUpgradeInstance;
import com.valsadex.uirelated.otherabout.dialog.AppExitDialog;
import com.valsadex.uirelated.otherabout.dialog.FwLodingDialog;
import com.valsadex.uirelated.otherabout.dialog.FwUpDialog;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The home page as the launcher opens it: its tabs, device events, dialogs and the screens they lead to. */
@RunWith(RobolectricTestRunner.class)
public class ComplexHomepageActivityTest {
    private ActivityController<ComplexHomepageActivity> controller;

    private ComplexHomepageActivity open() {
        // Built and set up with an empty intent. waitFor with a condition that is already true
        // serves as one idle step, so queued work has run before the page is returned.
        controller = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).setup();
        waitFor(() -> true);
        return controller.get();
    }

    @After
    public void close() {
        // The upgrade result is static on EmulatedDisk, so it is set back to 0 after a test that
        // made the upgrade fail.
        EmulatedDisk.fwUpgradeResult = 0;
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * Reads a TextView under any root view, such as a dialog's decor view or a list row built by
     * an adapter.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(ComplexHomepageActivity a, int id) {
        return text(a.getWindow().getDecorView(), id);
    }

    /**
     * Returns the current pager page. The tests below show 0 as home, 1 as device files, 2 as
     * camera album and 3 as settings.
     */
    private static int tab(ComplexHomepageActivity a) {
        return ((ViewPager) a.findViewById(R.id.app_homepage_viewpager)).getCurrentItem();
    }

    @Test
    public void fourTabsSwitchTheFileTabNeedsACardAndBackAsksToExit() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        ComplexHomepageActivity a = open();
        assertEquals("Home", text(a, R.id.app_homepage_Main_text));
        assertEquals("Settings", text(a, R.id.app_homepage_setting_text));
        // before any disk has come, the file tab is refused as after one has gone
        a.findViewById(R.id.app_homepage_file).performClick();
        assertEquals(0, tab(a));
        assertEquals(a.getString(R.string.Init_Frame_NoDevice_Tip_Message2), ShadowToast.getTextOfLatestToast());
        // The pager switches pages only after an idle step, so the index is read after waitFor.
        a.findViewById(R.id.app_homepage_camera_album).performClick();
        waitFor(() -> true);
        assertEquals(2, tab(a));
        a.findViewById(R.id.app_homepage_setting).performClick();
        waitFor(() -> true);
        assertEquals(3, tab(a));
        assertTrue(a.findViewById(R.id.app_homepage_setting).isSelected());
        assertNotNull(a.findViewById(R.id.setting_listview));

        // Back on the home page shows AppExitDialog instead of closing the page.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(ShadowDialog.getLatestDialog() instanceof AppExitDialog);
    }

    /**
     * Returns the view only when it exists and is shown. One null check then covers both a view
     * absent from the layout and one that is hidden.
     */
    private static View shown(ComplexHomepageActivity a, int id) {
        View v = a.findViewById(id);
        return v != null && v.isShown() ? v : null;
    }

    @Test
    public void plainDiskComesOnlineShowsItsCardOffersFirmwareAndGoesOffline() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // Storage is allowed, card status toasts are on, the disk firmware is 1.0.1, and a Music
        // folder exists in the first disk root, so the file list has a folder to open.
        allowStorage(true);
        Constant.SHOW_CARD_STATUS = true;
        EmulatedDisk.firmwareVersion = "1.0.1";
        new File(EmulatedDisk.diskRoot(0), "Music").mkdirs();
        ComplexHomepageActivity a = open();
        UsbDevice disk = EmulatedDisk.usbDevice(false);
        // Attaching the disk shows card 1 with the card-added toast. A one-card plain disk shows
        // no second card.
        attach(disk, true);
        assertTrue(waitFor(() -> shown(a, R.id.storage_card1) != null));
        assertEquals(a.getString(R.string.Camera_Card_Notify_Status_Add), ShadowToast.getTextOfLatestToast());
        assertEquals(a.getString(R.string.App_Storage_Internal), text(a, R.id.storage_space_title));
        assertTrue(text(a, R.id.storage_space_percentage).endsWith("%"));
        assertTrue(text(a, R.id.storage_space_content3).startsWith("/"));
        assertNull(shown(a, R.id.storage_card2));

        // the card opens the device-files tab; Back pops the folder, then leaves edit mode
        a.findViewById(R.id.storage_card1).performClick();
        waitFor(() -> true);
        assertEquals(1, tab(a));
        FileManagerView files = null;
        // Searches the fragments for the one holding the file manager view. The cast assumes that
        // every fragment is a HomePageFragment.
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (((HomePageFragment) f).getmFileManagerView() != null) files = ((HomePageFragment) f).getmFileManagerView();
        }
        ListView folder = files.getmCurrentShowContentView().getListView();
        // Opening row 0, the Music folder, pushes a second content view. The first Back pops it
        // instead of leaving the page.
        folder.performItemClick(folder.getAdapter().getView(0, null, folder), 0, 0);
        assertEquals(2, files.getmShowContentViewList().size());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, files.getmShowContentViewList().size());
        folder = files.getmCurrentShowContentView().getListView();
        // A long press enters edit mode, which hides the bottom bar. The next Back clears edit
        // mode on both the page and the file view.
        folder.getOnItemLongClickListener().onItemLongClick(folder, null, 0, 0);
        assertTrue(a.ismIsEditMode());
        assertEquals(View.GONE, a.findViewById(R.id.app_homepage_bottombar).getVisibility());
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.ismIsEditMode() || files.isEditMode());

        // firmware 1.0.1 on the disk, 1.0.2 in the app: the upgrade is offered, then done
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FwUpDialog && ShadowDialog.getLatestDialog().isShowing()));
        // Confirming starts the upgrade. The loading dialog then shows the success text, and the
        // disk reports the app's firmware version.
        ShadowDialog.getLatestDialog().findViewById(R.id.fw_up_confirm).performClick();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FwLodingDialog
                && a.getString(R.string.Fw_Upgrade_Suss).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.fw_loading_text))));
        assertEquals(FiramwareUpgradeInstance.APP_FW_VERSION, EmulatedDisk.firmwareVersion);

        // Detaching hides the card, and the registration handler reports itself offline.
        detach(disk);
        assertTrue(waitFor(() -> shown(a, R.id.storage_card1) == null && !SearchAndRegistHandlerInstance.getInstance().ismIsOnline()));

        // plugged again with an old firmware that fails to upgrade: the error is shown
        EmulatedDisk.firmwareVersion = "1.0.0";
        // A negative upgrade result makes the upgrade fail. The dialog shows the error text, and
        // the version stays at 1.0.0.
        EmulatedDisk.fwUpgradeResult = -5;
        attach(disk, true);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof FwUpDialog && ShadowDialog.getLatestDialog().isShowing()));
        ShadowDialog.getLatestDialog().findViewById(R.id.fw_up_confirm).performClick();
        assertTrue(waitFor(() -> a.getString(R.string.Fw_Upgrade_Err).equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.fw_loading_text))));
        assertEquals("1.0.0", EmulatedDisk.firmwareVersion);
    }

    /** Whether the app started the given screen (consumes the started intents up to it). */
    private static boolean started(Class<?> cls) {
        // Drains the started queue up to the first match. Earlier unrelated starts are dropped, a
        // second call cannot see the same intent again, and intents with no component are skipped.
        Intent intent;
        while ((intent = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void lockedDisksGoToTheirUnlockScreens() {
        reset(EmulatedDisk.KIND_ENCRYPTED, 7, 1);
        EmulatedDisk.password = "1234";
        allowStorage(true);
        // the phone's lock is chosen for unlocking, and the phone has none: the unlock page opens
        new SpUtils(app()).putBoolean("USE_FINGERPRINT", true);
        ComplexHomepageActivity a = open();
        attach(EmulatedDisk.usbDevice(false), true);
        // The home page starts EncryptionPdMange for the encrypted disk with password 1234, and no
        // storage card is shown while the disk is locked.
        assertTrue(waitFor(() -> started(EncryptionPdMange.class)));
        assertNull(shown(a, R.id.storage_card1));
        // the disk's cards went offline: back on the home page, the unlock page is not asked again
        MainFrameHandleInstance.getInstance().sendDiskOfflineBoradcastNotify();
        waitFor(() -> true);
        controller.pause().resume();
        // After the offline notice and a pause and resume, no second unlock page is started. The
        // right password verifies as 0, and the card then shows.
        assertFalse(started(EncryptionPdMange.class));
        assertEquals(0, FingerprintIdentify.verifyPassword("1234"));
        assertTrue(waitFor(() -> shown(a, R.id.storage_card1) != null));
        // The first page is destroyed before the fingerprint disk is set up. The second page's
        // controller is nulled at the end so @After does not close it.
        close();

        // A vendor 10 fingerprint disk with password 1234 and finger 7 enrolled in slot 0 leads to
        // FingerPrintValidationActivity instead of the encrypted unlock page.
        reset(EmulatedDisk.KIND_FINGERPRINT, 10, 1);
        EmulatedDisk.password = "1234";
        EmulatedDisk.userName[0] = "Finger1";
        EmulatedDisk.userFinger[0] = 7;
        open();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> started(FingerPrintValidationActivity.class)));
        controller = null;
    }

    @Test
    public void errorDialogsLanguageAndMusicIndicator() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // music playing before the home tab has made its view
        controller = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).create();
        app().sendBroadcast(new Intent("MUSIC_PLAY_STATUS").setPackage(app().getPackageName()).putExtra("MUSIC_PLAY_STATUS_INFO", 0));
        waitFor(() -> true);
        controller.start().postCreate(null).resume().visible();
        ComplexHomepageActivity a = controller.get();
        // Both the disk-error notice and the DEVICE_USBDISK_ERROR_NOTIFY broadcast show a
        // GeneralContentDialog. The first is dismissed, so the one found afterwards must be a
        // newly shown dialog.
        MainFrameHandleInstance.getInstance().sendDiskErrorBoradcastNotify();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof GeneralContentDialog));
        ShadowDialog.getLatestDialog().dismiss();
        app().sendBroadcast(new Intent("DEVICE_USBDISK_ERROR_NOTIFY").setPackage(app().getPackageName()));
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof GeneralContentDialog && ShadowDialog.getLatestDialog().isShowing()));

        // Switching to schinese and sending the language notice relabels the tabs on the open
        // page.
        Strings.setLanguage("schinese");
        MainFrameHandleInstance.getInstance().sendLanguageChangeNotify();
        assertTrue(waitFor(() -> "首页".equals(text(a, R.id.app_homepage_Main_text))));
        assertEquals("设置", text(a, R.id.app_homepage_setting_text));

        // A status value of 1 shows the music indicator image in the home tab's top bar.
        app().sendBroadcast(new Intent("MUSIC_PLAY_STATUS").setPackage(app().getPackageName()).putExtra("MUSIC_PLAY_STATUS_INFO", 1));
        assertTrue(waitFor(() -> shown(a, R.id.app_topbar_left_image) != null));
    }

    @Test
    public void diskWithoutCardsIsWaitedForUntilThePageCloses() {
        // With zero cards, attaching starts a waitCardInsert thread. It is found by removing the
        // threads that were running before the attach.
        reset(EmulatedDisk.KIND_PLAIN, 7, 0);
        allowStorage(true);
        open();
        Set<Thread> earlier = running("waitCardInsert");
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> !earlier.containsAll(running("waitCardInsert"))));
        Set<Thread> waiting = running("waitCardInsert");
        waiting.removeAll(earlier);
        // Closing the page must end those waiting threads. controller is nulled because close has
        // already destroyed the page.
        close();
        controller = null;
        assertTrue(waitFor(() -> Collections.disjoint(running("waitCardInsert"), waiting)));
    }

    @Test
    public void storagePermissionIsAskedAndItsResultsGoOn() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // With storage not allowed, the permission notice shows RequestPermissionDialog. Its OK
        // starts the all-files-access settings screen for a result.
        allowStorage(false);
        ComplexHomepageActivity a = open();
        MainFrameHandleInstance.getInstance().sendRequestStoragePermissionNotify();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof RequestPermissionDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, request.getAction());
        // Permission is granted before the result comes back. The thumbnail cache directory,
        // deleted first, is created again when RESULT_OK arrives.
        allowStorage(true);
        new java.io.File(AppPathInfo.getThumbCachePath()).delete();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, null);
        assertTrue(new java.io.File(AppPathInfo.getThumbCachePath()).isDirectory());
    }

    private static GridView grid(ComplexHomepageActivity a) {
        return a.findViewById(R.id.complex_homepage_function_gridview);
    }

    /**
     * Clicks a grid item through its adapter's view, so the page's item listener runs with that
     * position.
     */
    private static void tap(GridView grid, int position) {
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, position);
    }

    @Test
    public void mainTabCardsReadOnlyGridAndItsScreens() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 2);
        // Two read-only cards and no storage permission. Both card titles get the read-only
        // suffix, and the grid has 6 items, with item 4 invisible.
        EmulatedDisk.readonly = 1;
        allowStorage(false);
        ComplexHomepageActivity a = open();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> shown(a, R.id.storage_card2) != null && Constants.CARD == 2));
        a.findViewById(R.id.app_homepage_Main).performClick();
        waitFor(() -> true);
        String suffix = " (read only)";
        assertEquals(a.getString(R.string.App_Storage_Internal) + suffix, text(a, R.id.storage_space_title));
        assertEquals(a.getString(R.string.App_Storage_Extraposition) + suffix, text(a, R.id.storage_space_title2));
        assertEquals(6, grid(a).getAdapter().getCount());
        assertEquals(View.INVISIBLE, grid(a).getAdapter().getView(4, null, grid(a)).getVisibility());

        // no storage permission: it is asked for first
        tap(grid(a), 0);
        assertTrue(ShadowDialog.getLatestDialog() instanceof RequestPermissionDialog);
        allowStorage(true);
        tap(grid(a), 0);
        assertTrue(started(DlnaFileListActivity.class));
        // The invisible item 4 starts no camera backup.
        tap(grid(a), 4);
        assertFalse(started(CameraBackupActivity.class));

        // Clearing read-only and sending the card-inserted notice rebuilds the full grid of 9. In
        // it, position 3 opens the file list, 4 opens camera backup and 7 opens backup and
        // restore.
        EmulatedDisk.readonly = 0;
        MainFrameHandleInstance.getInstance().sendCardInseatBoradcastNotify();
        assertTrue(waitFor(() -> grid(a).getAdapter().getCount() == 9));
        assertEquals(a.getString(R.string.App_Storage_Internal), text(a, R.id.storage_space_title));
        tap(grid(a), 3);
        assertTrue(started(DlnaFileListActivity.class));
        tap(grid(a), 4);
        assertTrue(started(CameraBackupActivity.class));
        tap(grid(a), 7);
        assertTrue(started(BackupRestoreActivity.class));

        // no card: a toast instead
        Constants.CARD = 0;
        tap(grid(a), 0);
        assertEquals(a.getString(R.string.Init_Frame_NoDevice_Tip_Message2), ShadowToast.getTextOfLatestToast());
        // Restored to 2 so the remaining step and teardown see both cards again.
        Constants.CARD = 2;
    }

    @Test
    public void safeRemovalCountsTheCardsLeft() {
        reset(EmulatedDisk.KIND_PLAIN, 7, 2);
        allowStorage(true);
        Constant.SHOW_CARD_STATUS = true;
        ComplexHomepageActivity a = open();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> shown(a, R.id.storage_card2) != null && Constants.CARD == 2));
        // Removing card 1 through its button and the dialog's OK has several effects. The count
        // drops to 1, card 0 is marked offline, CARD_PULLOUT_NOTIFY is sent and the removal toast
        // shows. Card 2 stays and the device stays online.
        a.findViewById(R.id.complex_homepage_filelist).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        String removed = a.getString(R.string.Camera_Card_Notify_Status_Remove);
        assertTrue(waitFor(() -> shown(a, R.id.storage_card1) == null && removed.equals(ShadowToast.getTextOfLatestToast())));
        assertTrue(sent().contains("CARD_PULLOUT_NOTIFY"));
        assertEquals(1, Constants.CARD);
        assertFalse(Constants.CARD0_IS_ONLINE);
        assertNotNull(shown(a, R.id.storage_card2));
        assertFalse(sent().contains("DEVICE_OFFLINE_NOTIFY"));
        // card 2 still answers: the home tab keeps its full grid, not the read-only one
        a.findViewById(R.id.app_homepage_Main).performClick();
        waitFor(() -> true);
        assertEquals(9, grid(a).getAdapter().getCount());

        // Removing the last card takes the whole device offline with DEVICE_OFFLINE_NOTIFY, and
        // the count drops to 0.
        a.findViewById(R.id.complex_homepage_filelist2).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        assertTrue(waitFor(() -> sent().contains("DEVICE_OFFLINE_NOTIFY") && shown(a, R.id.storage_card2) == null));
        assertEquals(0, Constants.CARD);
    }

    /**
     * Collects the titles of every row through the adapter, so rows that are off screen are
     * included.
     */
    private static List<String> rows(ListView list) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            titles.add(text(list.getAdapter().getView(i, null, list), R.id.ws_item_title));
        }
        return titles;
    }

    /**
     * Taps the row with this title. A title that is not in the list gives index -1.
     */
    private static void tap(ListView list, String title) {
        int position = rows(list).indexOf(title);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    @Test
    public void settingsRowsFollowTheDiskAndOpenTheirScreens() throws Exception {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        allowStorage(true);
        // A 3000-byte file in the thumbnail cache makes the first row read 2.93KB, that is 3000 /
        // 1024 = 2.9297 shown to two places.
        File thumb = new File(AppPathInfo.getThumbCachePath());
        thumb.mkdirs();
        Files.write(new File(thumb, "a.jpg").toPath(), new byte[3000]);
        ComplexHomepageActivity a = open();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> Constants.CARD == 1));
        a.findViewById(R.id.app_homepage_setting).performClick();
        ListView cache = a.findViewById(R.id.setting_listview);
        assertTrue(waitFor(() -> "2.93KB".equals(text(cache.getAdapter().getView(0, null, cache), R.id.ws_item_info))));
        assertEquals(Arrays.asList("Clear cache", "Backup settings", "Language", "About", "Privacy policy", "Terms of service"), rows(cache));

        tap(cache, "Clear cache");
        assertTrue(started(WsClearCacheActivity.class));
        // WsClearCacheActivity is built directly. Its button empties the cache and shows 0B, and
        // after the page resumes the settings row also shows 0B.
        WsClearCacheActivity clear = Robolectric.buildActivity(WsClearCacheActivity.class).setup().get();
        clear.findViewById(R.id.clear_cache_button).performClick();
        assertEquals(0, thumb.list().length);
        assertEquals("0B", text(clear.getWindow().getDecorView(), R.id.clear_cache_size));
        controller.pause().resume();
        ListView list = a.findViewById(R.id.setting_listview);
        assertTrue(waitFor(() -> "0B".equals(text(list.getAdapter().getView(0, null, list), R.id.ws_item_info))));
        tap(list, "Backup settings");
        assertTrue(started(BackupDataSettingActivity.class));
        tap(list, "About");
        assertTrue(started(WsAboutActivity.class));

        // The privacy row starts WsLoadWebActivity, which loads the English asset page.
        tap(list, "Privacy policy");
        Intent privacy = shadowOf((android.app.Application) app()).getNextStartedActivity();
        WsLoadWebActivity web = Robolectric.buildActivity(WsLoadWebActivity.class, privacy).setup().get();
        assertEquals("file:///android_asset/privacy/privacy_en.html", shadowOf((WebView) web.findViewById(R.id.ws_load_webview)).getLastLoadedUrl());

        tap(list, "Language");
        assertTrue(started(LanguageActivity.class));
        LanguageActivity language = Robolectric.buildActivity(LanguageActivity.class).setup().get();
        ListView languages = language.findViewById(R.id.language_listview);
        // Row 1 of the language list selects schinese. The settings list relabels, and its terms
        // row then carries the Chinese asset URL.
        languages.performItemClick(languages.getAdapter().getView(1, null, languages), 1, 1);
        assertEquals("schinese", Strings.getLanguage());
        assertTrue(waitFor(() -> rows(list).get(0).equals("清除缓存")));
        tap(list, "使用条款");
        assertEquals("file:///android_asset/service/service_cn.html",
                shadowOf((android.app.Application) app()).getNextStartedActivity().getStringExtra(WsLoadWebActivity.URL));
        // The English page is destroyed, and the language is set back to english for the
        // fingerprint disk that follows.
        close();

        // a two-disk fingerprint disk adds its management row: first through the fingerprint check, then straight in
        reset(EmulatedDisk.KIND_FINGERPRINT, 10, 2);
        Strings.setLanguage("english");
        EmulatedDisk.password = "1234";
        EmulatedDisk.userName[0] = "Finger1";
        EmulatedDisk.userFinger[0] = 7;
        // On a vendor 10 fingerprint disk with two cards, the first card is titled as the public
        // plate.
        ComplexHomepageActivity b = open();
        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> shown(b, R.id.storage_card1) != null));
        assertEquals(b.getString(R.string.Homepage_Public_Plate), text(b, R.id.storage_space_title));
        b.findViewById(R.id.app_homepage_setting).performClick();
        ListView list2 = b.findViewById(R.id.setting_listview);
        String manage = b.getString(R.string.Fingerprint_Manage_Title);
        assertTrue(waitFor(() -> rows(list2).contains(manage)));
        // While not logged in, the management row starts FingerPrintValidationActivity. Finger 7
        // then makes isLoginSuss return 0, after which the second card shows as the encrypted disk
        // and the same row starts FingerPrintManageActivity directly.
        tap(list2, manage);
        assertTrue(waitFor(() -> started(FingerPrintValidationActivity.class)));
        EmulatedDisk.fingerOnSensor = 7;
        assertEquals(0, FingerprintIdentify.isLoginSuss());
        b.findViewById(R.id.app_homepage_Main).performClick();
        String encrypted = b.getString(R.string.Homepage_Encrypted_Disk);
        assertTrue(waitFor(() -> shown(b, R.id.storage_card2) != null && encrypted.equals(text(b, R.id.storage_space_title2))));
        b.findViewById(R.id.app_homepage_setting).performClick();
        waitFor(() -> true);
        ListView list3 = b.findViewById(R.id.setting_listview);
        tap(list3, manage);
        assertTrue(waitFor(() -> started(FingerPrintManageActivity.class)));
    }

    @Test
    public void uploadCopiesThePhonesFilesOfAKindToTheDisk() throws Exception {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        allowStorage(true);
        // A 10-byte photo under DCIM on external storage is the file the upload screen offers.
        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/p.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[10]);
        ComplexHomepageActivity a = open();
        View mainTab = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (((HomePageFragment) f).getmComplexMainView() != null) mainTab = f.getView();
        }
        // no card yet: upload says so, and the notice's OK removes nothing
        mainTab.findViewById(R.id.app_topbar_right_image).performClick();
        assertEquals(a.getString(R.string.App_Device_Disk_None), text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.dialog_message));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_ok).performClick();
        waitFor(() -> true);
        // A real 200 ms wait gives any worker started by OK time to act before the test checks
        // that the card count and the offline broadcast are unchanged.
        Thread.sleep(200);
        assertEquals(0, Constants.CARD);
        assertFalse(sent().contains("DEVICE_OFFLINE_NOTIFY"));

        attach(EmulatedDisk.usbDevice(false), true);
        assertTrue(waitFor(() -> Constants.CARD == 1));
        mainTab.findViewById(R.id.app_topbar_right_image).performClick();
        assertTrue(started(UploadSelectTypeActivity.class));
        // Row 0 is tapped first, after which the list has one row. That row is checked and
        // uploaded, which copies p.jpg into the first disk root.
        UploadSelectTypeActivity upload = Robolectric.buildActivity(UploadSelectTypeActivity.class).setup().get();
        ListView list = upload.findViewById(R.id.upload_listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertEquals(1, list.getAdapter().getCount());
        list.setItemChecked(0, true);
        upload.findViewById(R.id.upload_button).performClick();
        assertTrue(new File(EmulatedDisk.diskRoot(0), "p.jpg").isFile());
    }
}
