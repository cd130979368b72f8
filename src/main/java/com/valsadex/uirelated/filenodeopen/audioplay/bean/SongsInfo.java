/*
 * Pairs a song's row id and uuid with its FileNode and carries its state in the list.
 * AudioPlayerActivity builds it with the id from addSong and with mDeviceSn as uuid.
 * AudioPlayListAdapter reads the check-box flags and writes the checked state.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.bean;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

/**
 * One song of a play list: its row in the music tables, its file and its state in the list.
 */
public class SongsInfo {

    private int songId;
    private String uuid;
    private FileNode fileNode;
    /**
     * Both start false: a new row has no check box and is unchecked.
     */
    private boolean isChecked;
    private boolean isOpenMore;
    private boolean showCb;

    public SongsInfo(int songId, String uuid, FileNode fileNode) {
        this.songId = songId;
        this.uuid = uuid;
        this.fileNode = fileNode;
    }

    public int getSongId() {
        return songId;
    }

    public String getUuid() {
        return uuid;
    }

    public FileNode getFileNode() {
        return fileNode;
    }

    public String getSongName() {
        // The file's name is what the list shows and what it matches against the current song.
        return fileNode.getmFileName();
    }

    public boolean getIsChecked() {
        return isChecked;
    }

    public void setIsChecked(boolean isChecked) {
        this.isChecked = isChecked;
    }

    public void setIsOpenMore(boolean isOpenMore) {
        this.isOpenMore = isOpenMore;
    }

    public boolean getShowCb() {
        return showCb;
    }

    public void setShowCb(boolean showCb) {
        this.showCb = showCb;
    }
}
