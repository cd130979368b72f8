/*
 * Drives file browsing through ComplexHomepageActivity. setUp restarts DiskHost with a plain
 * emulated disk and writes a small tree on card 0. The files are Music/a.mp3, Music/Old/z.mp3,
 * b.jpg and c.txt. setUp then builds the home page and sets the static card flags. deviceTab and
 * localTab click a bottom-bar tab and reach the view through the fragment's private field. names,
 * path and list read the current content view. copyTo goes from the copy button through
 * SelectPathActivity and hands the chooser's result back to the home page.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.app;
import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.reset;
import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.functionview.localmanager.LocalFileManagerView;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.fragment.HomePageFragment;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Through the home page: the device-files tab and the local-disk tab, then their rules.
 */
@RunWith(RobolectricTestRunner.class)
public class FileManagerViewTest {

    private ActivityController<ComplexHomepageActivity> controller;
    private ComplexHomepageActivity home;
    /**
     * Root of emulated disk 0; the tree is written here and copies to the disk are checked under
     * it.
     */
    private File card0;

    @Before
    public void setUp() throws IOException {
        // Restarts DiskHost with a plain emulated disk before any file is written to card 0.
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        DataContants.ACCEPT_ROOTDIR_CURRENT_MODE = 2;
        card0 = EmulatedDisk.diskRoot(0);
        // The files are written before the activity is built, so the first listing already
        // contains them; each file's content is its own relative path.
        write(card0, "Music/a.mp3");
        write(card0, "Music/Old/z.mp3");
        write(card0, "b.jpg");
        write(card0, "c.txt");
        controller = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).setup();
        home = controller.get();
        // waitFor with a condition that is already true marks a point between an action and the
        // next read; it is used the same way after each tab click.
        waitFor(() -> true);
        // the card is in
        FunctionSwitch.CURRENT_DEVICE_TYPE = 2;
        Constants.CARD = 1;
        Constants.CARD0_IS_ONLINE = true;
    }

    @After
    public void tearDown() {
        controller.pause().stop().destroy();
    }

    static void write(File root, String path) throws IOException {
        File f = new File(root, path);
        // Creates missing parent folders first, so nested paths like Music/Old/z.mp3 or
        // DCIM/p1.jpg can be written in one call.
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(path);
        }
    }

    private FileManagerView deviceTab() {
        home.findViewById(R.id.app_homepage_file).performClick();
        waitFor(() -> true);
        // The fragment is read from the activity's private field mSecondFragment;
        // getmFileManagerView then gives the view whose content stack the helpers below inspect.
        return ((HomePageFragment) ReflectionHelpers.getField(home, "mSecondFragment")).getmFileManagerView();
    }

    private LocalFileManagerView localTab() {
        home.findViewById(R.id.app_homepage_camera_album).performClick();
        waitFor(() -> true);
        // Same as deviceTab but for the camera-album tab: mThirdFragment holds the phone-storage
        // view.
        return ((HomePageFragment) ReflectionHelpers.getField(home, "mThirdFragment")).getmLocalShowView().getLocalFileManagerView();
    }

    private static List<String> names(FileManagerView view) {
        List<String> names = new ArrayList<String>();
        // Names come out in the order the view holds them, and the assertions compare that order
        // exactly, e.g. Music, b.jpg, c.txt at the card root.
        for (FileNode node : view.getmCurrentShowContentView().getFileDataAcceptAndOperation().getmFileNodeArrayManager().getmFileList()) {
            names.add(node.getmFileName());
        }
        return names;
    }

    private static String path(FileManagerView view) {
        return view.getmCurrentShowContentView().getFileDataAcceptAndOperation().getmCurrentPath();
    }

    private static ListView list(FileManagerView view) {
        return view.getmCurrentShowContentView().getListView();
    }

    private static void longPress(FileManagerView view, int position) {
        // Calls the long-click listener directly with a null view and the position as row id, so
        // no laid-out row is needed.
        list(view).getOnItemLongClickListener().onItemLongClick(list(view), null, position, position);
    }

    private void back() {
        // Sends only the key-down event; depending on state it pops one folder level or leaves
        // edit mode.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
    }

    private ShadowActivity.IntentForResult pressCopy(String fragment) {
        ((HomePageFragment) ReflectionHelpers.getField(home, fragment)).getView().findViewById(R.id.file_manager_copy).performClick();
        // The copy button starts the chooser for a result; this returns that request, whose intent
        // the chooser is built with and the result is matched against.
        return shadowOf(home).getNextStartedActivityForResult();
    }

    /** Copy, then in the path chooser open the given rows and press OK; the home page gets the result. */
    private void copyTo(String fragment, int... rows) {
        ShadowActivity.IntentForResult request = pressCopy(fragment);
        SelectPathActivity chooser = Robolectric.buildActivity(SelectPathActivity.class, request.intent).setup().get();
        ListView folders = chooser.findViewById(R.id.select_path_list);
        for (int row : rows) {
            folders.performItemClick(null, row, row);
        }
        chooser.findViewById(R.id.select_path_ok).performClick();
        assertEquals(10, shadowOf(chooser).getResultCode());
        shadowOf(home).receiveResult(request.intent, 10, shadowOf(chooser).getResultIntent());
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
    }

    @Test
    public void deviceTabListsOpensPopsAndSwitchesModes() {
        FileManagerView view = deviceTab();
        // With one card online the tab opens straight on that card, at usb:/0.
        assertEquals("usb:/0", path(view));
        assertEquals(List.of("Music", "b.jpg", "c.txt"), names(view));

        list(view).performItemClick(null, 0, 0);
        assertEquals("usb:/0/Music", path(view));
        assertEquals(List.of("Old", "a.mp3"), names(view));
        // Back pops the Music level, leaving exactly one content view on the stack, back at the
        // card root.
        back();
        assertEquals(1, view.getmShowContentViewList().size());
        assertEquals("usb:/0", path(view));

        // Mode 2 lists files from the whole tree, not the current folder: a.mp3 from Music and
        // z.mp3 from Music/Old. Mode 0 lists only b.jpg, and mode 4 returns to the all-mode
        // listing of the three root entries.
        home.gotoSecondFragment(2);
        assertFalse(view.viewIsAllMode());
        assertEquals(List.of("a.mp3", "z.mp3"), names(view));
        home.gotoSecondFragment(0);
        assertEquals(List.of("b.jpg"), names(view));
        home.gotoSecondFragment(4);
        assertTrue(view.viewIsAllMode());
        assertEquals(3, names(view).size());
    }

    @Test
    public void deviceTabEditModeCopiesToAChosenPhoneFolder() {
        FileManagerView view = deviceTab();
        // The long press on row 1 (b.jpg) enters edit mode and hides the bottom bar. Then row 2
        // (c.txt) is added, and row 0 (Music) is tapped twice, which selects and deselects it. So
        // only b.jpg and c.txt end up copied.
        longPress(view, 1);
        assertTrue(home.ismIsEditMode());
        assertEquals(View.GONE, home.findViewById(R.id.app_homepage_bottombar).getVisibility());
        list(view).performItemClick(null, 2, 2);
        list(view).performItemClick(null, 0, 0);
        list(view).performItemClick(null, 0, 0);

        // Chooser row 0 leads to the phone's external storage root, where the copied files are
        // checked.
        copyTo("mSecondFragment", 0);

        File phone = Environment.getExternalStorageDirectory();
        assertEquals(home.getString(R.string.File_Copy_Success), ShadowToast.getTextOfLatestToast());
        assertTrue(new File(phone, "b.jpg").isFile());
        assertTrue(new File(phone, "c.txt").isFile());
        assertFalse(new File(phone, "Music").exists());
        assertFalse(view.isEditMode());
        assertEquals(View.VISIBLE, home.findViewById(R.id.app_homepage_bottombar).getVisibility());

        // A back press in edit mode leaves edit mode in both the view and the activity instead of
        // popping a folder.
        longPress(view, 0);
        back();
        assertFalse(view.isEditMode());
        assertFalse(home.ismIsEditMode());
    }

    @Test
    public void localTabListsThePhoneCopiesAFolderToTheDiskAndDropsADeletedPhoto() throws IOException {
        write(Environment.getExternalStorageDirectory(), "DCIM/p1.jpg");
        LocalFileManagerView view = localTab();
        // Phone storage may hold other entries, so DCIM's row is found by name rather than by
        // position.
        int dcim = names(view).indexOf("DCIM");

        longPress(view, dcim);
        // chooser: row 1 is the disk's card, then its folder "Music"
        copyTo("mThirdFragment", 1, 0);
        // Copying the folder to Music on the card puts the whole DCIM tree inside it, including
        // p1.jpg.
        assertTrue(new File(card0, "Music/DCIM/p1.jpg").isFile());

        list(view).performItemClick(null, dcim, dcim);
        FileNode photo = view.getmCurrentShowContentView().getFileDataAcceptAndOperation().getmFileNodeArrayManager().getmFileList().get(0);
        // The broadcast carries the node taken from the open DCIM listing; the view drops it,
        // leaving the folder's listing empty.
        app().sendBroadcast(new Intent("PHOTO_PREVIEW_DELETE_NOTIFY").putExtra("PHOTO_PREVIEW_DELETE_INFO", photo));
        waitFor(() -> true);
        assertEquals(0, names(view).size());
        back();
        assertEquals(1, view.getmShowContentViewList().size());
    }

    @Test
    public void rootFollowsTheCardsAndTheTappedCard() {
        Constants.CARD = 0;
        Constants.CARD0_IS_ONLINE = false;
        FileManagerView view = deviceTab();
        // With no card online the root path is empty.
        assertEquals("", path(view));

        Constants.CARD = 2;
        Constants.CARD0_IS_ONLINE = true;
        Constants.CARD1_IS_ONLINE = true;
        // After the broadcast the root becomes usb:/ and lists both storages by their localized
        // names, internal first.
        app().sendBroadcast(new Intent("CARD_INSEART_NOTIFY"));
        waitFor(() -> true);
        assertEquals("usb:/", path(view));
        assertEquals(List.of(home.getString(R.string.App_Storage_Internal), home.getString(R.string.App_Storage_Extraposition)), names(view));

        home.findViewById(R.id.app_homepage_Main).performClick();
        // Tapping the second card on the main tab opens the device tab's view at usb:/1.
        home.findViewById(R.id.storage_card2).performClick();
        assertEquals("usb:/1", path(view));
    }

    @Test
    public void aFailedCopySaysSoAndLeavesEditMode() {
        FileManagerView view = deviceTab();
        longPress(view, 1);
        shadowOf(home).receiveResult(pressCopy("mSecondFragment").intent, 10,
                new Intent().putExtra("SELECT_PATH", new File(app().getFilesDir(), "missing/folder").getPath()));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);

        // The failure toast uses Transfer_File_Operation_Copy_Field, and edit mode is left on both
        // the view and the activity just as after a success.
        assertEquals(home.getString(R.string.Transfer_File_Operation_Copy_Field), ShadowToast.getTextOfLatestToast());
        assertFalse(view.isEditMode());
        assertFalse(home.ismIsEditMode());
    }
}
