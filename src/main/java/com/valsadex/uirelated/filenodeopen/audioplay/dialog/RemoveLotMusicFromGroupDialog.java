/*
 * Confirms and then removes a set of songs from a music group in the music database. The
 * constructor keeps the songs, the group and a handler. onCreate sets the title and wires the two
 * buttons of dialog_music_group, and onClick does the work. On OK it shows the main frame's
 * progress dialog, removes each song through MusicSQLManager, then posts REMOVE_MUSIC_BACK with
 * the group to the handler.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.database.MusicSQLManager;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.fragment.AudioListFragment;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

import java.util.List;

/**
 * Asks before taking the chosen songs out of a group (out of every group when it is the
 * all-songs group), then sends REMOVE_MUSIC_BACK with the group to the handler.
 */
public class RemoveLotMusicFromGroupDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    /**
     * Songs to remove, visited in list order on OK; an empty list removes nothing, but the message
     * is still sent.
     */
    private List<SongsInfo> mSongsInfoList;
    /**
     * Its group type picks the removal: type 0 removes each song from all groups, any other type
     * only from getGroupId().
     */
    private MusicGroupInfo mMusicGroupInfo;
    /**
     * Receives REMOVE_MUSIC_BACK with the group as its obj once every removal call has returned.
     */
    private Handler mHandler;

    public RemoveLotMusicFromGroupDialog(Context context, int themeResId, List<SongsInfo> songsInfoList,
                                         MusicGroupInfo musicGroupInfo, Handler handler) {
        super(context, themeResId);
        mContext = context;
        mSongsInfoList = songsInfoList;
        mMusicGroupInfo = musicGroupInfo;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_group);
        ((TextView) findViewById(R.id.music_dialog_title)).setText(Strings.getString(R.string.MusicPlay_Remove_TipMessage, mContext));
        findViewById(R.id.music_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.music_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Cancel only dismisses. The other registered button, OK, falls through to the removal.
        if (v.getId() == R.id.music_dialog_cancel) {
            dismiss();
            return;
        }
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        MusicSQLManager musicSQLManager = DataBaseManager.getInstance().getmMusicSQLManager();
        for (SongsInfo songsInfo : mSongsInfoList) {
            // The group is the same for every song, so every song takes the same branch.
            if (mMusicGroupInfo.getGroupType() == 0) {
                musicSQLManager.removeSongFromAllGroups(songsInfo.getSongId());
            } else {
                musicSQLManager.removeSongFromGroup(mMusicGroupInfo.getGroupId(), songsInfo.getSongId());
            }
        }
        // Sent after the loop on this same thread, so the receiver runs after all removals have
        // been issued.
        mHandler.obtainMessage(AudioListFragment.REMOVE_MUSIC_BACK, mMusicGroupInfo).sendToTarget();
    }
}
