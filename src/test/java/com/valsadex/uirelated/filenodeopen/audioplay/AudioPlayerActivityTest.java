/*
 * Exercises AudioPlayerActivity with three empty files that Robolectric's media shadows treat as
 * playable songs. openPlayer hands them to MusicPlayerInstance with index 1 current and opens the
 * screen through the intent that showAudioPlayActivity starts. The tests then drive playback and
 * auto-advance, edit mode, playlist groups and the volume dialog. Group contents live in
 * MusicSQLManager's database, which persists across tests, so counts go through mine and group
 * names carry the temporary folder's name. stop halts playback after every test.
 */
package com.valsadex.uirelated.filenodeopen.audioplay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.database.MusicSQLManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The player screen as the app opens it: songs of a folder, played with the host's MediaPlayer. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerActivityTest {

    /**
     * The root path identifies this test's songs in the shared database, and the root name makes
     * group names unique per test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Context app;
    private AudioPlayerActivity activity;
    private ListView list;

    @Before
    public void openPlayer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        List<FileNode> songs = new ArrayList<>();
        for (String name : new String[]{"a.mp3", "b.mp3", "c.mp3"}) {
            File f = folder.newFile(name);
            // MediaInfo(1000, 0) gives each song a duration of 1000 ms and no preparation delay,
            // which is what the 1100 ms idle in the first test relies on.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(f.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
            // The artist metadata becomes the singer line of a row, for example "Singer c.mp3".
            ShadowMediaMetadataRetriever.addMetadata(f.getPath(), MediaMetadataRetriever.METADATA_KEY_ARTIST, "Singer " + name);
            songs.add(LocalConversionUtil.localFile2FileNode(f));
        }
        MusicPlayerInstance.getInstance().setData(songs);
        // Index 1 makes b.mp3 the current song when the screen opens.
        MusicPlayerInstance.getInstance().setCurIndex(1);
        showPlayer();
    }

    /** The app opens the player, as the home page's music icon does. */
    private void showPlayer() {
        MainFrameHandleInstance.getInstance().showAudioPlayActivity(app, true);
        // The activity is built from the intent the app actually started, so it receives the same
        // extras as in the app.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        activity = Robolectric.buildActivity(AudioPlayerActivity.class, intent).setup().get();
        // the home page makes it in the app; one left by an earlier test would belong to a gone window
        MainFrameHandleInstance.getInstance().initCenterProgressDialog(activity);
        // Runs posted main-looper work so that the list is filled before lv_current_play is looked
        // up.
        idle();
        list = activity.findViewById(R.id.lv_current_play);
    }

    @After
    public void stop() {
        MusicPlayerInstance.getInstance().stopMusic();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** the database outlives a test: count only this test's songs */
    private int mine(List<SongsInfo> songs) {
        int n = 0;
        for (SongsInfo song : songs) {
            // Counts a song only if its path lies under this test's folder. For example, two of
            // this test's songs plus one left by an earlier test give 2.
            n += song.getFileNode().getmFilePath().startsWith(folder.getRoot().getPath()) ? 1 : 0;
        }
        return n;
    }

    private List<SongsInfo> listed() {
        List<SongsInfo> songs = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            songs.add((SongsInfo) list.getAdapter().getItem(i));
        }
        return songs;
    }

    private View row(int position) {
        // Passing null as the convertView builds a fresh row, so it reflects the adapter's current
        // state.
        return list.getAdapter().getView(position, null, list);
    }

    @Test
    public void playsTheListMarksTheCurrentSongAndGoesToTheNext() {
        MusicPlayerInstance player = MusicPlayerInstance.getInstance();
        assertEquals(3, list.getAdapter().getCount());
        assertTrue(player.getMusicStatus());
        assertEquals("b.mp3", player.getCurMusicName());
        // The first broadcast after opening is MUSIC_PLAY_STATUS with info 1, sent while b.mp3
        // plays.
        Intent status = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("MUSIC_PLAY_STATUS", status.getAction());
        assertEquals(1, status.getIntExtra("MUSIC_PLAY_STATUS_INFO", 0));

        // Position 2 is c.mp3. After the click only its row shows item_audio_playing, and row 1
        // hides it.
        list.performItemClick(null, 2, 2);
        idle();
        assertEquals("c.mp3", player.getCurMusicName());
        assertEquals(View.VISIBLE, row(2).findViewById(R.id.item_audio_playing).getVisibility());
        assertEquals("Singer c.mp3", ((TextView) row(2).findViewById(R.id.item_audio_singer)).getText().toString());
        assertEquals(View.GONE, row(1).findViewById(R.id.item_audio_playing).getVisibility());

        // 1100 ms is past c.mp3's 1000 ms duration, so the player advances from the last index 2
        // around to a.mp3 at index 0.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("a.mp3", player.getCurMusicName());

        // audio_play toggles playback, so pressing it while playing leaves getMusicStatus false.
        activity.findViewById(R.id.audio_play).performClick();
        assertEquals(false, player.getMusicStatus());
    }

    @Test
    public void playerOpenedAgainAfterEditModeEntersItOnALongPress() {
        // The long press enters edit mode. The player is then reopened, and a long press there
        // must again show the edit layout.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        showPlayer();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handler_music_other_layout).getVisibility());
    }

    @Test
    public void editModeLovesAddsToANewGroupRemovesAndShares() {
        MusicSQLManager sql = DataBaseManager.getInstance().getmMusicSQLManager();
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.handler_music_other_layout).getVisibility());

        // Select-all followed by love adds all three songs to the "Love" group, found with group
        // type 1. mine is needed because that group may hold songs from earlier tests.
        activity.findViewById(R.id.audio_select_all).performClick();
        idle();
        activity.findViewById(R.id.bottom_love_rl).performClick();
        assertEquals("Added", ShadowToast.getTextOfLatestToast());
        int loveId = sql.getGroupId(1, "Love", AudioPlayerActivity.mDeviceSn);
        assertEquals(3, mine(sql.getGrooupMusics(AudioPlayerActivity.mDeviceSn, loveId)));

        activity.findViewById(R.id.bottom_addto_rl).performClick();
        // The add-to picker's create entry opens a second dialog for the name. After confirming,
        // the new group is the last row of the picker's list.
        Dialog picker = ShadowAlertDialog.getLatestAlertDialog();
        picker.findViewById(R.id.tv_creat_group).performClick();
        Dialog create = ShadowDialog.getLatestDialog();
        ((EditText) create.findViewById(R.id.music_dialog_edit)).setText("Road " + folder.getRoot().getName());
        create.findViewById(R.id.music_dialog_ok).performClick();
        idle();
        ListView groups = picker.findViewById(R.id.tv_add_other_group_list);
        int last = groups.getAdapter().getCount() - 1;
        groups.performItemClick(null, last, last);
        // The "Road" group is found with type 2, and its name is unique to this test, so size()
        // needs no filtering.
        int roadId = sql.getGroupId(2, "Road " + folder.getRoot().getName(), AudioPlayerActivity.mDeviceSn);
        assertEquals(3, sql.getGrooupMusics(AudioPlayerActivity.mDeviceSn, roadId).size());

        // select all again unselects; then only the first song is chosen
        activity.findViewById(R.id.audio_select_all).performClick();
        idle();
        row(0).findViewById(R.id.item_audio_cb).performClick();
        // With only the first song selected, share starts a system chooser.
        activity.findViewById(R.id.bottom_share_rl).performClick();
        idle();
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(activity).getNextStartedActivity().getAction());

        // Removing the first song after confirming leaves two of this test's songs listed. The
        // player's data shrinks to match, and the "Love" group keeps 2.
        activity.findViewById(R.id.bottom_remove_rl).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.music_dialog_ok).performClick();
        idle();
        assertEquals(2, mine(listed()));
        assertEquals(list.getAdapter().getCount(), MusicPlayerInstance.getInstance().getData().size());
        assertEquals(2, mine(sql.getGrooupMusics(AudioPlayerActivity.mDeviceSn, loveId)));
    }

    @Test
    public void groupListSwitchesTheSongListAndSaysWhenAGroupIsEmpty() {
        MusicSQLManager sql = DataBaseManager.getInstance().getmMusicSQLManager();
        ViewPager pager = activity.findViewById(R.id.audio_viewpager);
        String groupName = "Empty " + folder.getRoot().getName();
        // Adding the empty group first makes it the last row of lv_new_songlist.
        sql.addGroup(2, groupName, AudioPlayerActivity.mDeviceSn);
        pager.setCurrentItem(1);
        idle();
        TextView all = activity.findViewById(R.id.tv_songlist_all);
        // Page 1 is the group page, with an "All songs(" entry followed by the group rows.
        assertTrue(all.getText().toString().startsWith("All songs("));

        ListView groups = activity.findViewById(R.id.lv_new_songlist);
        int last = groups.getAdapter().getCount() - 1;
        groups.performItemClick(null, last, last);
        // Picking a group with no songs only shows a toast.
        assertEquals("This playlist is empty", ShadowToast.getTextOfLatestToast());

        FileNode song = MusicPlayerInstance.getInstance().getData().get(2);
        // Once c.mp3 is in the group, picking it switches back to page 0, lists its one song and
        // plays it.
        sql.addSong2Group(sql.addSong(AudioPlayerActivity.mDeviceSn, song), 2, AudioPlayerActivity.mDeviceSn, groupName);
        groups.performItemClick(null, last, last);
        idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(groupName, activity.getCurrPlayMusicGroupName());
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("c.mp3", MusicPlayerInstance.getInstance().getCurMusicName());
    }

    @Test
    public void volumeDialogShowsAndChangesTheMusicVolume() {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The stream is set to 5 before the dialog opens, so the bar starts at 5 of the stream's
        // maximum.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        activity.findViewById(R.id.audio_voice).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        SeekBar bar = dialog.findViewById(R.id.voice_progress);
        assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
        assertEquals(5, bar.getProgress());

        // add raises the stream by one, from 5 to 6, and moves the bar with it. sub lowers it back
        // to 5.
        dialog.findViewById(androidx.appcompat.R.id.add).performClick();
        assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(6, bar.getProgress());
        dialog.findViewById(R.id.sub).performClick();
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        bar.setProgress(2);
        ((SeekBar.OnSeekBarChangeListener) dialog).onProgressChanged(bar, 2, true);
        assertEquals(2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // its own timer closes it later from another thread: close it here first
        dialog.dismiss();
    }
}
