/*
 * Drives the music screen over the MusicPlayerInstance singleton. onCreate stores the songs the
 * player holds in the device's all-songs group, gives them to the song-list page, and registers
 * mAudioHandle so the player's messages reach this screen. Fragments and player talk back through
 * two handlers. mAudioHandle takes song changes, play requests, page changes, share requests and
 * the start of edit mode. mUiHandler, set by a fragment, carries this screen's orders to the list.
 * Choosing a group replaces the player's data and restarts at its first song.
 */
package com.valsadex.uirelated.filenodeopen.audioplay;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.database.MusicSQLManager;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.RegistUserDeviceInfo;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.filenodeopen.audioplay.adapter.AudioPlayListAdapter;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.fragment.AudioListFragment;
import com.valsadex.uirelated.filenodeopen.audioplay.fragment.MusicGroupListFragment;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;
import com.valsadex.uirelated.filenodeopen.audioplay.view.MusicVoiceDialog;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * The music player: the play list and the group list in two pages, and the play buttons.
 * Opened with "isNewPlay" true it plays the songs set in MusicPlayerInstance from its current
 * index; else it shows what is playing.
 */
public class AudioPlayerActivity extends BaseActivity implements View.OnClickListener {

    /** the device whose songs and groups are shown: the last registered one, or the phone */
    public static String mDeviceSn;

    /**
     * Static, so it outlives the activity; it is null only before the first opening, which then
     * falls back to the all-songs title.
     */
    private static String sCurrPlayMusicGroupName;

    private AudioListFragment mAudioListFragment;
    private MusicGroupListFragment mMusicGroupListFragment;
    private ViewPager mViewPager;
    /**
     * Adapter of the list now shown; until setCurrentAdapter is called, showCurrentSong updates
     * only the name and the play button.
     */
    private AudioPlayListAdapter mCurrentAdapter;
    /**
     * Set by a fragment through setUiHandler. cancelEditModel, select all and showCurrentSong
     * (past its adapter check) all send to it, so it must be set before any of them runs.
     */
    private Handler mUiHandler;

    private TextView mTitle;
    private TextView mSelectAll;
    private TextView mEditDone;
    private TextView mCurName;
    private Button mPlayBtn;

    /**
     * Bound to the main looper, so views can be touched here whatever thread sends the message.
     */
    private Handler mAudioHandle = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case MusicPlayerInstance.MUSIC_CHANGE:
                    showCurrentSong();
                    break;
                case 9:
                    // Plays the song at index arg1 of the player's list.
                    MusicPlayerInstance.getInstance().play(msg.arg1);
                    break;
                case 50:
                    // obj true: the group page is shown, which leaves edit mode
                    if ((Boolean) msg.obj && AudioListFragment.getIsEdit()) {
                        cancelEditModel();
                    }
                    break;
                case 51:
                    // obj is the song's FileNode, shared through shareMusic.
                    shareMusic((FileNode) msg.obj);
                    break;
                case AudioListFragment.JOIN_EDIT_MODEL:
                    mSelectAll.setText(Strings.getString(R.string.File_Operate_Select_All, AudioPlayerActivity.this));
                    mSelectAll.setVisibility(View.VISIBLE);
                    mEditDone.setVisibility(View.VISIBLE);
                    // The buttons show here first, and then the list page gets the same message.
                    mUiHandler.sendEmptyMessage(AudioListFragment.JOIN_EDIT_MODEL);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        mTitle = findViewById(R.id.audio_title);
        mSelectAll = findViewById(R.id.audio_select_all);
        mEditDone = findViewById(R.id.audio_edit_done);
        mCurName = findViewById(R.id.audio_cur_name);
        mPlayBtn = findViewById(R.id.audio_play);
        mViewPager = findViewById(R.id.audio_viewpager);
        findViewById(R.id.audio_back).setOnClickListener(this);
        findViewById(R.id.audio_previous).setOnClickListener(this);
        findViewById(R.id.audio_next).setOnClickListener(this);
        findViewById(R.id.audio_voice).setOnClickListener(this);
        mPlayBtn.setOnClickListener(this);
        mSelectAll.setOnClickListener(this);
        mEditDone.setOnClickListener(this);

        RegistUserDeviceInfo registInfo = DataBaseManager.getInstance().getmRegistUserDataBaseManager().acceptRegisterInfo2LastTime();
        // With no registered device, songs and groups are stored under the key "local".
        mDeviceSn = registInfo == null ? "local" : registInfo.getDeviceInfoBean().getmDeviceSN();

        boolean isNewPlay = getIntent().getBooleanExtra("isNewPlay", false);
        String allGroupName = Strings.getString(R.string.MusicPlay_AllGroup_Title, this);
        // A new play always starts in the all-songs group. An opening without it keeps the group
        // chosen last, so for example a user-made group's name stays as the title.
        if (isNewPlay || sCurrPlayMusicGroupName == null) {
            sCurrPlayMusicGroupName = allGroupName;
        }
        mTitle.setText(sCurrPlayMusicGroupName);

        // the songs the player was opened with join the device's all-songs group
        MusicSQLManager musicSQLManager = DataBaseManager.getInstance().getmMusicSQLManager();
        List<SongsInfo> songsInfoList = new ArrayList<>();
        for (FileNode fileNode : MusicPlayerInstance.getInstance().getData()) {
            // addSong gives the song's row id, which then joins this device's all-songs group
            // under the same device key.
            int songId = musicSQLManager.addSong(mDeviceSn, fileNode);
            musicSQLManager.addSong2Group(songId, 0, mDeviceSn, allGroupName);
            songsInfoList.add(new SongsInfo(songId, mDeviceSn, fileNode));
        }

        mAudioListFragment = new AudioListFragment();
        // The list page gets exactly the songs the player holds, in the same order, so a list
        // position is also a player index.
        mAudioListFragment.updataSongList(songsInfoList);
        mMusicGroupListFragment = new MusicGroupListFragment();
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // Page 0 is the song list and page 1 the group list; changMusicPage relies on page
                // 0 being the songs.
                return position == 0 ? mAudioListFragment : mMusicGroupListFragment;
            }

            @Override
            public int getCount() {
                return 2;
            }
        });

        // Registered before play starts, so messages from that start can already reach
        // mAudioHandle.
        MusicPlayerInstance.getInstance().setPlayHandler(mAudioHandle);
        if (isNewPlay) {
            MusicPlayerInstance.getInstance().play(MusicPlayerInstance.getInstance().getCurIndex());
        } else {
            // Reopened on a player that already has a song: only the display catches up, nothing
            // is restarted.
            showCurrentSong();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The player outlives this screen, so the handler is taken back and no more messages go to
        // a destroyed activity.
        MusicPlayerInstance.getInstance().setPlayHandler(null);
    }

    @Override
    public void onBackPressed() {
        // Back leaves edit mode first; only outside edit mode does it close the screen.
        if (AudioListFragment.getIsEdit()) {
            cancelEditModel();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.audio_back) {
            onBackPressed();
        } else if (id == R.id.audio_play) {
            MusicPlayerInstance.getInstance().playOrPause();
            // The label follows right away from the player's new status.
            showPlayStatus();
        } else if (id == R.id.audio_next) {
            // Unlike play, next and previous set no view here.
            MusicPlayerInstance.getInstance().next();
        } else if (id == R.id.audio_previous) {
            MusicPlayerInstance.getInstance().previous();
        } else if (id == R.id.audio_voice) {
            new MusicVoiceDialog(this).show();
        } else if (id == R.id.audio_select_all) {
            // The select-all view goes as obj so that the list can change its text.
            mUiHandler.obtainMessage(AudioListFragment.SELECT_ALL_MUSIC, mSelectAll).sendToTarget();
        } else if (id == R.id.audio_edit_done) {
            cancelEditModel();
        }
    }

    public Handler getmAudioHandle() {
        return mAudioHandle;
    }

    public void setUiHandler(Handler uiHandler) {
        mUiHandler = uiHandler;
    }

    public void setCurrentAdapter(AudioPlayListAdapter adapter) {
        mCurrentAdapter = adapter;
        showCurrentSong();
    }

    public String getCurrPlayMusicGroupName() {
        return sCurrPlayMusicGroupName;
    }

    public void changAllMusicPage(List<SongsInfo> songsInfoList) {
        // These three only pick the title; changMusicPage does the rest.
        changMusicPage(songsInfoList, Strings.getString(R.string.MusicPlay_AllGroup_Title, this));
    }

    public void changLoveMusicPage(List<SongsInfo> songsInfoList) {
        changMusicPage(songsInfoList, Strings.getString(R.string.MusicPlay_EditMenu_Addlike, this));
    }

    public void changOurMusicPage(List<SongsInfo> songsInfoList, MusicGroupInfo musicGroupInfo) {
        changMusicPage(songsInfoList, musicGroupInfo.getGroupName());
    }

    /** the group's songs become the play list, shown on the first page, from its first song */
    private void changMusicPage(List<SongsInfo> songsInfoList, String groupName) {
        // The title changes first, so getCurrPlayMusicGroupName already returns the new group to
        // the fragments.
        sCurrPlayMusicGroupName = groupName;
        mTitle.setText(groupName);
        List<FileNode> musicLists = new ArrayList<>();
        for (SongsInfo songsInfo : songsInfoList) {
            musicLists.add(songsInfo.getFileNode());
        }
        // For example, a group of 3 songs gives the player 3 FileNodes in list order, and play(0)
        // starts the first; the list page gets the same songs, so positions match.
        MusicPlayerInstance.getInstance().setData(musicLists);
        mAudioListFragment.updataSongList(songsInfoList);
        // Switches back to the song page so the new list is what the user sees.
        mViewPager.setCurrentItem(0);
        MusicPlayerInstance.getInstance().play(0);
    }

    private void cancelEditModel() {
        mSelectAll.setVisibility(View.GONE);
        mEditDone.setVisibility(View.GONE);
        // Hides the edit buttons here and tells the list page to leave edit mode.
        mUiHandler.sendEmptyMessage(AudioListFragment.CANCEL_EDIT_MODEL);
    }

    private void showPlayStatus() {
        // getMusicStatus true shows the pause label, false shows the play label.
        mPlayBtn.setText(Strings.getString(MusicPlayerInstance.getInstance().getMusicStatus()
                ? R.string.MusicPlay_Pause : R.string.MusicPlay_Play, this));
    }

    /** marks the current song and its singer in the list and below it */
    private void showCurrentSong() {
        MusicPlayerInstance player = MusicPlayerInstance.getInstance();
        String musicName = player.getCurMusicName();
        mCurName.setText(musicName);
        showPlayStatus();
        if (mCurrentAdapter == null) {
            // No list yet, so there is nothing to mark.
            return;
        }
        mCurrentAdapter.setCurPlaySong(musicName);
        String singer = "";
        // An empty name means there is no current song, so no file is read and the singer stays
        // empty.
        if (!musicName.isEmpty()) {
            singer = getSinger(player.getData().get(player.getCurIndex()));
        }
        // The singer text goes first, then the selection refresh; both are sent to the list page.
        mUiHandler.obtainMessage(AudioListFragment.CHANGE_MUSIC_UPDATA_UI, singer).sendToTarget();
        mUiHandler.sendEmptyMessage(AudioListFragment.UPDATA_MUSIC_SELECT);
    }

    private String getSinger(FileNode fileNode) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        String singer = null;
        try {
            retriever.setDataSource(fileNode.getmFilePath());
            singer = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        } catch (IllegalArgumentException e) {
            // not a file the retriever can read: no singer shown
        }
        try {
            retriever.release();
        } catch (IOException e) {
            // nothing to free
        }
        // A file without an artist tag gives null, which is shown as an empty singer.
        return singer == null ? "" : singer;
    }

    private void shareMusic(FileNode fileNode) {
        // The authority must match the FileProvider declared for this package, and the file must
        // lie in one of its paths; otherwise getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(fileNode.getmFilePath()));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        // Lets the app picked in the chooser read the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(intent, Strings.getString(R.string.EditModel_ToolBtn_Title_Share, this)));
    }
}
