/*
 * Tests the media lists opened from the home page grid and the data source behind them. setUp
 * resets the disk host, points EmulatedDisk's storage at a temporary folder, and registers
 * MediaProvider for the media authority with its volume at that folder's root, so files made with
 * write() show up in the queries. The first test drives ComplexHomepageActivity and
 * DlnaFileListActivity through Robolectric. The others build
 * HidDeviceDlnaFileListDataSourceHandler directly, with a FileNodeArrayManager that receives the
 * rows and a callback that records each delivered page.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.datasource.dlna;

import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.allowStorage;
import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.reset;
import static com.valsadex.logicrelated.system.devicesearchandregisthandle.DiskHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.providers.media.MediaProvider;
import com.filemanagersdk.utils.Constants;
import com.jni.EmulatedDisk;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.FileNodeArrayManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;
import com.valsadex.uirelated.functionview.filemanager.dlnalist.DlnaFileListActivity;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;

import org.junit.Before;
import org.junit.Rule;
import com.valsadex.uirelated.filenodeopen.audioplay.AudioPlayerActivity;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;

import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The photo, video, music and document lists of the disk opened from the home page's grid, and the paging rules of
 * HidDeviceDlnaFileListDataSourceHandler over the MediaStore stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaFileListTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    private File card0;

    @Before
    public void setUp() throws IOException {
        reset(EmulatedDisk.KIND_PLAIN, 7, 1);
        // Assigned after reset, which would otherwise put the disk under the app's files
        // directory.
        EmulatedDisk.storageRoot = tmp.newFolder("usb_disk").getPath();
        // The folder of the first card, where most test files are written.
        card0 = EmulatedDisk.diskRoot(0);
        MediaProvider.setVolume(tmp.getRoot());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
    }

    /**
     * Each file holds its own path as text and gets the given modification time, which the
     * newest-first order uses.
     */
    private static File write(File root, String path, long time) throws IOException {
        File f = new File(root, path);
        f.getParentFile().mkdirs();
        try (FileWriter w = new FileWriter(f)) {
            w.write(path);
        }
        f.setLastModified(time);
        return f;
    }

    /**
     * Reads the file names from the adapter, so no layout pass is needed.
     */
    private static List<String> names(ListView listView) {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            names.add(((FileNode) listView.getAdapter().getItem(i)).getmFileName());
        }
        return names;
    }

    @Test
    public void theHomeGridOpensTheDisksFilesOfEachKind() throws IOException {
        write(card0, "a/p1.jpg", 1000000L);
        write(card0, "p2.png", 2000000L);
        write(card0, "v.mp4", 1000000L);
        write(card0, "m/s.mp3", 1000000L);
        write(card0, "d.pdf", 1000000L);
        // x.bin belongs to none of the four kinds and is expected in no list.
        write(card0, "x.bin", 1000000L);
        allowStorage(true);
        ActivityController<ComplexHomepageActivity> controller = Robolectric.buildActivity(ComplexHomepageActivity.class, new Intent()).setup();
        ComplexHomepageActivity home = controller.get();
        // An always-true condition makes waitFor idle the main looper once.
        waitFor(() -> true);
        // Card state is set by hand after setup, as if one disk were registered, before any grid
        // item is clicked.
        FunctionSwitch.CURRENT_DEVICE_TYPE = 2;
        Constants.CARD = 1;
        Constants.CARD0_IS_ONLINE = true;
        GridView grid = home.findViewById(R.id.complex_homepage_function_gridview);
        String[][] expected = {{"p2.png", "p1.jpg"}, {"v.mp4"}, {"s.mp3"}, {"d.pdf"}};
        int[] titles = {R.string.Add_Actionbar_Label_Photo, R.string.Add_Actionbar_Label_Video,
                R.string.Add_Actionbar_Label_Audio, R.string.Add_Actionbar_Label_Files};
        for (int type = 0; type < 4; type++) {
            // Grid positions 0 to 3 open photos, videos, music and documents. Each click starts a
            // DlnaFileListActivity, whose intent is taken back and used to build that activity so
            // its list and title can be checked.
            grid.performItemClick(null, type, type);
            Intent intent = shadowOf(home).getNextStartedActivity();
            DlnaFileListActivity list = Robolectric.buildActivity(DlnaFileListActivity.class, intent).setup().get();
            ListView listView = list.findViewById(R.id.dlna_list_view);
            // Photos come newest first, so p2.png (2,000,000 ms) precedes p1.jpg (1,000,000 ms).
            // Files in subfolders such as a/ and m/ are included.
            assertEquals(List.of(expected[type]), names(listView));
            assertEquals(home.getString(titles[type]), ((TextView) list.findViewById(R.id.dlna_list_title)).getText().toString());
            if (type == 2) {
                // a tapped song plays in the player
                listView.performItemClick(null, 0, 0);
                assertEquals("s.mp3", MusicPlayerInstance.getInstance().getCurMusicName());
                assertEquals(AudioPlayerActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
            }
        }
        // a second card lists with the first, and alone once the first is safely removed
        write(EmulatedDisk.diskRoot(1), "p3.jpg", 3000000L);
        Constants.CARD1_IS_ONLINE = true;
        // In the first round both cards are online, so p3.jpg (3,000,000 ms) leads all three
        // photos. The loop then marks card 0 offline, so the second round lists only card 1.
        for (String[] photos : new String[][]{{"p3.jpg", "p2.png", "p1.jpg"}, {"p3.jpg"}}) {
            grid.performItemClick(null, 0, 0);
            DlnaFileListActivity list = Robolectric.buildActivity(DlnaFileListActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
            ListView listView = list.findViewById(R.id.dlna_list_view);
            assertEquals(List.of(photos), names(listView));
            Constants.CARD0_IS_ONLINE = false;
        }
        controller.pause().stop().destroy();
    }

    private HidDeviceDlnaFileListDataSourceHandler handler(int type, FileNodeArrayManager manager, List<List<FileNode>> pages) {
        // The callback copies each delivered list, so later changes the handler makes do not alter
        // the recorded pages.
        return new HidDeviceDlnaFileListDataSourceHandler(type, manager, new FileListWebDavCommandHandle(),
                list -> pages.add(new ArrayList<FileNode>(list)));
    }

    @Test
    public void pagesOfFiftyThenTheRestAndANewSortModeStartsAgain() throws IOException {
        // Sixty songs, s100 to s159, each 1 s newer than the one before, so name order and
        // newest-first order run in opposite directions.
        for (int i = 0; i < 60; i++) {
            write(card0, "music/s" + (100 + i) + ".mp3", 1000000L + i * 1000);
        }
        FileNodeArrayManager manager = new FileNodeArrayManager();
        List<List<FileNode>> pages = new ArrayList<List<FileNode>>();
        HidDeviceDlnaFileListDataSourceHandler handler = handler(DataContants.DLNA_TYPE_AUDIO, manager, pages);

        // The first query delivers 50 rows and leaves more to load. acceptNextPage appends the
        // remaining 10, so row 59 by name is s159.mp3.
        handler.acceptFileListForFolderPath("", DataContants.SORT_NAME_ASC, false);
        assertEquals(50, manager.getmFileList().size());
        assertTrue(handler.isLoadMoreAble());
        handler.acceptNextPage();
        assertEquals(60, manager.getmFileList().size());
        assertFalse(handler.isLoadMoreAble());
        assertEquals("s159.mp3", manager.getmFileList().get(59).getmFileName());

        handler.acceptFileListForFolderPath("", DataContants.SORT_TIME_DESC, false);
        // rows 0-49 again, newest first
        assertEquals(50, manager.getmFileList().size());
        // The page holds s100 to s149 sorted newest first, so s149.mp3 leads rather than s159.mp3.
        assertEquals("s149.mp3", manager.getmFileList().get(0).getmFileName());
        // Reloads the first page under the current mode. Four pages were delivered: the first
        // page, the next page, the new sort and the refresh.
        handler.reflash();
        assertEquals(50, manager.getmFileList().size());
        assertEquals(4, pages.size());
    }

    @Test
    public void rowsOutsideTheRootOrWithSkippedNamesAreLeftOut() throws IOException {
        // "usb_disk" in the LIKE pattern also matches "usbXdisk"
        write(new File(tmp.getRoot(), "usbXdisk/disk0"), "other.mp4", 1000000L);
        // Of these video and audio files, only keep.mp4 is expected. other.mp4 lies outside the
        // disk root, and the handler leaves out clip.dif.mp4 and song.rm.mp3 even though they end
        // in .mp4 and .mp3.
        write(card0, "keep.mp4", 1000000L);
        write(card0, "clip.dif.mp4", 1000000L);
        write(card0, "song.rm.mp3", 1000000L);
        FileNodeArrayManager videos = new FileNodeArrayManager();
        handler(DataContants.DLNA_TYPE_VIDEO, videos, new ArrayList<List<FileNode>>())
                .acceptFileListForFolderPath("", DataContants.SORT_NAME_ASC, true);
        FileNodeArrayManager songs = new FileNodeArrayManager();
        handler(DataContants.DLNA_TYPE_AUDIO, songs, new ArrayList<List<FileNode>>())
                .acceptFileListForFolderPath("", DataContants.SORT_NAME_ASC, true);

        assertEquals(1, videos.getmFileList().size());
        assertEquals("keep.mp4", videos.getmFileList().get(0).getmFileName());
        assertTrue(songs.getmFileList().isEmpty());
    }
}
