/*
 * Keeps one process-wide player that walks a list of FileNode songs with a single MediaPlayer.
 * Callers set the list with setData before calling play. play(index) resets the player, prepares
 * the song at that index synchronously, starts it, and tells the play handler with MUSIC_CHANGE.
 * next and previous wrap around the list, and the completion callback calls next, so the list
 * loops. setStatus keeps isPlaying and broadcasts MUSIC_PLAY_STATUS within the app's own package.
 * stopMusic releases the player, and the next play builds a new one.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.handler;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Handler;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Plays a list of songs with Android's MediaPlayer and tells the home page through the
 * MUSIC_PLAY_STATUS broadcast (1 playing, 0 not).
 */
public class MusicPlayerInstance implements MediaPlayer.OnCompletionListener {

    /** sent to the play handler each time a song starts */
    public static final int MUSIC_CHANGE = 1;

    private static MusicPlayerInstance sInstance;

    private MediaPlayer mMediaPlayer;
    private List<FileNode> mData = new ArrayList<>();
    /**
     * Index into mData of the current song. play sets it before preparing, so getCurMusicName
     * names the song being tried even if loading fails.
     */
    private int mCurIndex;
    private boolean isPlaying;
    /**
     * True only between a successful prepare and the next reset or release. It lets playOrPause
     * resume the loaded song instead of reloading it.
     */
    private boolean isPrepared;
    private Handler mPlayHandler;

    public static synchronized MusicPlayerInstance getInstance() {
        if (sInstance == null) {
            sInstance = new MusicPlayerInstance();
        }
        return sInstance;
    }

    public void setData(List<FileNode> data) {
        mData = data;
    }

    public List<FileNode> getData() {
        return mData;
    }

    public int getCurIndex() {
        return mCurIndex;
    }

    public void setCurIndex(int curIndex) {
        mCurIndex = curIndex;
    }

    public String getCurMusicName() {
        // An index out of range, including any index into an empty list, gives an empty name
        // instead of throwing.
        if (mCurIndex < 0 || mCurIndex >= mData.size()) {
            return "";
        }
        return mData.get(mCurIndex).getmFileName();
    }

    public boolean getMusicStatus() {
        return isPlaying;
    }

    public void setPlayHandler(Handler playHandler) {
        mPlayHandler = playHandler;
    }

    public void play(int index) {
        if (index < 0 || index >= mData.size()) {
            return;
        }
        mCurIndex = index;
        // The player is built on the first play or after stopMusic released it. The completion
        // listener is set once per player.
        if (mMediaPlayer == null) {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setOnCompletionListener(this);
        }
        // Cleared before the reset, so a failed prepare leaves playOrPause to reload the song on
        // the next press.
        isPrepared = false;
        try {
            // reset returns the player to idle, which setDataSource requires before a new song can
            // be loaded.
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(mData.get(index).getmFilePath());
            // prepare blocks the calling thread until the file is ready to play.
            mMediaPlayer.prepare();
            isPrepared = true;
            mMediaPlayer.start();
            setStatus(true);
        } catch (IOException e) {
            LogWD.writeMsg(e);
            setStatus(false);
        }
        if (mPlayHandler != null) {
            mPlayHandler.sendEmptyMessage(MUSIC_CHANGE);
        }
    }

    /** the play button: pauses a playing song, else goes on with the current one */
    public void playOrPause() {
        if (isPlaying) {
            mMediaPlayer.pause();
            setStatus(false);
        } else if (isPrepared) {
            mMediaPlayer.start();
            setStatus(true);
        } else {
            // Nothing is prepared (first press, after a failure or after stopMusic), so the
            // current index is loaded from scratch.
            play(mCurIndex);
        }
    }

    public void next() {
        if (mData.size() > 0) {
            // Wraps to the start after the last song: with 3 songs, index 2 becomes (2+1)%3 = 0.
            play((mCurIndex + 1) % mData.size());
        }
    }

    public void previous() {
        if (mData.size() > 0) {
            // Adding the size before the modulo keeps the result non-negative: with 3 songs, index
            // 0 becomes (0-1+3)%3 = 2.
            play((mCurIndex - 1 + mData.size()) % mData.size());
        }
    }

    public void stopMusic() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        isPrepared = false;
        setStatus(false);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Each finished song starts the next one, so playback loops over the list until it is
        // stopped.
        next();
    }

    private void setStatus(boolean playing) {
        isPlaying = playing;
        Context context = WDApplication.getInstance();
        Intent intent = new Intent("MUSIC_PLAY_STATUS");
        intent.putExtra("MUSIC_PLAY_STATUS_INFO", playing ? 1 : 0);
        // setPackage limits the broadcast to receivers inside this app.
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }
}
