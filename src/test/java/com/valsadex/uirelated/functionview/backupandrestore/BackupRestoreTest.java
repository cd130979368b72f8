/*
 * Tests album and contacts backup, restore and automatic backup. setUp resets a plain disk, allows
 * storage, installs a contacts provider and grants contacts permissions. It also fixes two
 * locations: the phone's DCIM folder and the disk's backup folder under disk0/PhoneBackup and the
 * device model. The job tests use plugDisk to bring the home page to the front and attach the
 * disk, then open screens from its grid. The rule tests set card flags with cardOnline and call
 * PhoneBackupDataInstance directly. tearDown stops the device search that plugDisk starts.
 */
package com.valsadex.uirelated.functionview.backupandrestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.contacts.ContactsStubProvider;
import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.uirelated.functionview.backupandrestore.activity.BackupDataSettingActivity;
import com.valsadex.uirelated.functionview.backupandrestore.activity.BackupRestoreActivity;
import com.valsadex.uirelated.functionview.backupandrestore.dialog.AutoBackupDialog;
import com.valsadex.uirelated.functionview.camerabackup.CameraBackupActivity;
import com.valsadex.uirelated.functionview.camerabackup.backupshow.view.AlbumListShowView;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.bean.WSBean;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Album and contacts backup, restore and automatic backup, opened from the home page with a stand-in disk. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    private Application app;
    private File dcim;
    private File diskBackup;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DiskHost.reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        DiskHost.allowStorage(true);
        Robolectric.setupContentProvider(ContactsStubProvider.class, ContactsContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS);
        dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The backup job writes photos under Photos and contacts as contacts.vcf in this folder,
        // and restore reads from it.
        diskBackup = new File(EmulatedDisk.storageRoot, "disk0/PhoneBackup/" + Build.MODEL);
    }

    @After
    public void tearDown() {
        SearchAndRegistHandlerInstance.getInstance().stopSearhDeviceList(app);
    }

    /** The home page in front, automatic backup switched on in the backup settings if asked, then a disk with a card plugged in. */
    private ComplexHomepageActivity plugDisk(boolean autoBackup) {
        // Set before every plug so that this test's card-online event can offer automatic backup.
        FunctionSwitch.Is_First_AotoBackup = true;
        ComplexHomepageActivity home = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).setup().get();
        if (autoBackup) {
            home.findViewById(R.id.app_homepage_setting).performClick();
            ListView settings = home.findViewById(R.id.setting_listview);
            // The settings entry is found by its title, so its position in the list does not
            // matter.
            for (int i = 0; i < settings.getAdapter().getCount(); i++) {
                if (app.getString(R.string.Settings_Label_Backup).equals(((WSBean) settings.getAdapter().getItem(i)).getWSTitle())) {
                    settings.performItemClick(null, i, i);
                }
            }
            // started returns null when no BackupDataSettingActivity was started. Building the
            // screen from it then fails the test.
            Intent intent = started(home, BackupDataSettingActivity.class);
            Activity screen = Robolectric.buildActivity(BackupDataSettingActivity.class, intent).setup().get();
            screen.findViewById(R.id.backup_setting_auto_switch).performClick();
            assertTrue(new SpUtils(app).getBoolean(Constant.AUTO_BACKUP, false));
            // Returns to the main tab so that openFromMainTab finds the function grid.
            home.findViewById(R.id.app_homepage_Main).performClick();
        }
        // A fake running task with the home page on top and a foreground process make the app
        // appear to be in front when the disk comes online. This must be set before the search
        // starts and the disk attaches.
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = home.getComponentName();
        shadowOf(am).setTasks(List.of(task));
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app.getPackageName(), Process.myPid(), null);
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf(am).setProcesses(List.of(process));
        SearchAndRegistHandlerInstance.getInstance().startSearhDeviceList(app);
        DiskHost.attach(EmulatedDisk.usbDevice(false), true);
        // CARD_INSEART_NOTIFY among the sent events marks the disk as registered. The one-second
        // idle then lets delayed main-looper work run.
        assertTrue(DiskHost.waitFor(() -> DiskHost.sent().contains("CARD_INSEART_NOTIFY")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return home;
    }

    /** Taps an entry of the main tab's function grid and opens the screen it starts. */
    private static Activity openFromMainTab(ComplexHomepageActivity home, int position) {
        GridView grid = home.findViewById(R.id.complex_homepage_function_gridview);
        grid.performItemClick(null, position, position);
        // Position 4 starts CameraBackupActivity, and positions 5 (backup) and 7 (restore) start
        // BackupRestoreActivity. The class is taken from the matched intent's component.
        Intent intent = started(home, position == 4 ? CameraBackupActivity.class : BackupRestoreActivity.class);
        try {
            return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        } catch (ClassNotFoundException e) {
            // The class name comes from the matched intent, so a lookup failure is reported as a
            // test failure.
            throw new AssertionError(e);
        }
    }

    private static void cardOnline() {
        // Sets the card flags directly, so the rule tests need no home page or plugged disk.
        Constants.CARD = 1;
        Constants.CARD0_IS_ONLINE = true;
    }

    private static void photo(File dir, String name, int size) throws IOException {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            // The file holds size zero bytes. Only its name and length matter to the backup rules.
            out.write(new byte[size]);
        }
    }

    private void addContact(String name, String number) {
        ContentValues account = new ContentValues();
        account.putNull(RawContacts.ACCOUNT_NAME);
        long id = ContentUris.parseId(app.getContentResolver().insert(RawContacts.CONTENT_URI, account));
        String[][] rows = {{StructuredName.CONTENT_ITEM_TYPE, name}, {Phone.CONTENT_ITEM_TYPE, number}};
        for (String[] row : rows) {
            // A null name skips the StructuredName row, so addContact(null, "666") inserts a
            // contact with only a phone number.
            if (row[1] == null) continue;
            ContentValues values = new ContentValues();
            values.put(Data.RAW_CONTACT_ID, id);
            values.put(Data.MIMETYPE, row[0]);
            values.put(Data.DATA1, row[1]);
            app.getContentResolver().insert(Data.CONTENT_URI, values);
        }
    }

    private List<String> phoneContacts() {
        List<String> list = new ArrayList<>();
        // Ordering by _ID returns rows in insertion order, so each name comes before its number.
        Cursor cursor = app.getContentResolver().query(Data.CONTENT_URI, new String[]{Data.DATA1}, null, null, Data._ID);
        while (cursor.moveToNext()) {
            list.add(cursor.getString(0));
        }
        cursor.close();
        return list;
    }

    /** The next screen the activity started of the given class, or null. */
    private static Intent started(Activity activity, Class<?> cls) {
        // Reads and discards started intents until one matches. Skipped intents are gone, so a
        // later call will not see them.
        for (Intent intent = shadowOf(activity).getNextStartedActivity(); intent != null; intent = shadowOf(activity).getNextStartedActivity()) {
            if (intent.getComponent() != null && cls.getName().equals(intent.getComponent().getClassName())) {
                return intent;
            }
        }
        return null;
    }

    private int lastNoBackupNumber() {
        int number = -1;
        // Keeps the extra of the last matching broadcast, or -1 if none was sent.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            if ("ALBUM_NOBACKUP_NUMBER_NOTIFY".equals(intent.getAction())) {
                number = intent.getIntExtra("ALBUM_NOBACKUP_NUMBER", -1);
            }
        }
        return number;
    }

    private static void waitForText(Activity activity, int id, String expected) {
        TextView view = activity.findViewById(id);
        // The waitFor result is ignored. The assertion that follows reports the expected and
        // actual text if the wait timed out.
        DiskHost.waitFor(() -> expected.equals(view.getText().toString()));
        assertEquals(expected, view.getText().toString());
    }

    // ---- jobs ----

    @Test
    public void albumBackupCopiesPhotosAndCountDropsToZero() throws Exception {
        // One photo in DCIM/Camera and one directly in DCIM. Both count, giving "Photos not backed
        // up: 2".
        photo(new File(dcim, "Camera"), "a.jpg", 10);
        photo(dcim, "b.png", 20);
        ComplexHomepageActivity home = plugDisk(false);
        Activity album = openFromMainTab(home, 4);
        waitForText(album, R.id.album_nobackup_num, "Photos not backed up: 2");
        assertEquals(2, lastNoBackupNumber());

        album.findViewById(R.id.album_backup_btn).performClick();
        assertTrue(AlbumListShowView.mIsBackupAlbum);
        // While the album backup runs, tapping settings leaves the home pager on page 0.
        home.findViewById(R.id.app_homepage_setting).performClick();
        assertEquals(0, home.<androidx.viewpager.widget.ViewPager>findViewById(R.id.app_homepage_viewpager).getCurrentItem());
        waitForText(album, R.id.album_nobackup_num, "Photos not backed up: 0");
        assertFalse(AlbumListShowView.mIsBackupAlbum);
        assertEquals(0, lastNoBackupNumber());
        // The copies keep the source sizes of 10 and 20 bytes.
        assertEquals(10, new File(diskBackup, "Photos/a.jpg").length());
        assertEquals(20, new File(diskBackup, "Photos/b.png").length());
    }

    @Test
    public void contactsBackupThenRestoreIntoEmptyPhone() {
        addContact("Ann", "111");
        addContact("Bob", "222");
        ComplexHomepageActivity home = plugDisk(false);
        Activity backup = openFromMainTab(home, 5);
        backup.findViewById(R.id.backup_restore_start).performClick();
        waitForText(backup, R.id.backup_restore_status, "Backed up 0 photos and 2 contacts");
        assertTrue(new File(diskBackup, "contacts.vcf").isFile());

        // Data rows and raw contacts are both deleted so the phone holds no contacts before the
        // restore.
        app.getContentResolver().delete(Data.CONTENT_URI, null, null);
        app.getContentResolver().delete(RawContacts.CONTENT_URI, null, null);
        Activity restore = openFromMainTab(home, 7);
        restore.findViewById(R.id.backup_restore_start).performClick();
        waitForText(restore, R.id.backup_restore_status, "Restored 0 photos and 2 contacts");
        assertEquals(List.of("Ann", "111", "Bob", "222"), phoneContacts());
    }

    /**
     * Worked run: one photo and one contact, with automatic backup switched on in settings before
     * the plug.
     */
    @Test
    public void autoBackupOnFirstOnlineShowsTheDialogWhoseScreenBacksUpAll() throws Exception {
        photo(dcim, "c.jpg", 5);
        addContact("Cy", "333");
        ComplexHomepageActivity home = plugDisk(true);
        assertTrue(DiskHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoBackupDialog));
        // After five seconds the dialog has closed itself and started BackupRestoreActivity with
        // AUTO set to true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        Intent intent = started(home, BackupRestoreActivity.class);
        assertTrue(intent.getBooleanExtra(BackupRestoreActivity.AUTO, false));
        Activity screen = Robolectric.buildActivity(BackupRestoreActivity.class, intent).setup().get();
        // The automatic screen backs up everything pending, here one photo and one contact.
        waitForText(screen, R.id.backup_restore_status, "Backed up 1 photos and 1 contacts");
        assertTrue(new File(diskBackup, "Photos/c.jpg").isFile());
    }

    // ---- rules ----

    @Test
    public void autoBackupOffStartsNothing() {
        ComplexHomepageActivity home = plugDisk(false);
        assertFalse(ShadowDialog.getLatestDialog() instanceof AutoBackupDialog);
        // Six seconds is longer than the dialog's five, so with automatic backup off nothing is
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(started(home, BackupRestoreActivity.class));
    }

    @Test
    public void diskGoingOfflineCancelsTheDialogAndItsTimer() {
        ComplexHomepageActivity home = plugDisk(true);
        assertTrue(DiskHost.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AutoBackupDialog));
        // Detaching while the dialog shows must close it, and its timer must not start the backup
        // screen afterwards.
        DiskHost.detach(EmulatedDisk.usbDevice(false));
        assertTrue(DiskHost.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing()));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertNull(started(home, BackupRestoreActivity.class));
    }

    @Test
    public void offlineCancelStopsReadingAndCopiesNothing() throws Exception {
        cardOnline();
        photo(dcim, "d.jpg", 4);
        addContact("Dee", "444");
        PhoneBackupDataInstance instance = PhoneBackupDataInstance.getInstance();
        // Accepting is cancelled straight after it starts, so both backups return -1 and the disk
        // folder is never created.
        instance.startAccept();
        instance.cancelAccept();
        assertEquals(-1, instance.backupPhotos(instance.acceptNoBackupPhotos()));
        assertEquals(-1, instance.backupContacts(app));
        assertFalse(diskBackup.exists());
    }

    @Test
    public void backedUpMeansSameNameAndSizeOnTheDisk() throws Exception {
        cardOnline();
        photo(dcim, "same.jpg", 8);
        photo(dcim, "resized.jpg", 8);
        photo(dcim, "new.jpg", 8);
        // notes.txt is not a photo and is ignored.
        photo(dcim, "notes.txt", 8);
        photo(new File(diskBackup, "Photos"), "same.jpg", 8);
        // same.jpg matches the disk copy's name and size, so it counts as backed up. resized.jpg
        // is 8 bytes on the phone but 3 on the disk, so it still needs backup, as does new.jpg.
        photo(new File(diskBackup, "Photos"), "resized.jpg", 3);
        List<String> names = new ArrayList<>();
        for (File file : PhoneBackupDataInstance.getInstance().acceptNoBackupPhotos()) {
            names.add(file.getName());
        }
        names.sort(null);
        assertEquals(List.of("new.jpg", "resized.jpg"), names);
    }

    @Test
    public void restoreAddsOnlyWhatThePhoneLacks() throws Exception {
        cardOnline();
        PhoneBackupDataInstance instance = PhoneBackupDataInstance.getInstance();
        instance.startAccept();
        // With no contacts file on the disk yet, restoring contacts adds 0.
        assertEquals(0, instance.restoreContacts(app));
        addContact("Eve", "555");
        // A contact with only a number still counts, so the backup below reports 2 contacts.
        addContact(null, "666");
        photo(dcim, "e.jpg", 6);
        photo(new File(diskBackup, "Photos"), "old.jpg", 7);
        assertEquals(2, instance.backupContacts(app));
        // Both contacts already exist on the phone, so restoring adds none.
        assertEquals(0, instance.restoreContacts(app));
        // Only old.jpg is missing from the phone. It is restored at 7 bytes, and a second restore
        // finds nothing to add.
        assertEquals(1, instance.restorePhotos());
        assertEquals(7, new File(dcim, "old.jpg").length());
        assertEquals(0, instance.restorePhotos());
    }
}
