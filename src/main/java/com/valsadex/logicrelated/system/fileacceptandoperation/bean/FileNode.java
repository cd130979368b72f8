/*
 * Mutable record of one list entry, filled through setters by the file commands and read by
 * sorting, selection and copying. mIsFile decides whether code treats the node as a folder or a
 * file, and mIsSelected is the state FileNodeArrayManager reads and sets.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.bean;

import java.io.Serializable;

/**
 * One file or folder shown in a list: of the disk, of the phone, or of a category.
 */
public class FileNode implements Serializable {

    private String mFileName;
    private String mFilePath;
    private long mFileSize;
    /**
     * Key for both time comparators; 0 until it is set.
     */
    private long mLastModifyTime;
    // DataContants.FILE_TYPE_xxx
    private int mFileType;
    /**
     * Defaults to true, so a node counts as a file unless setmIsFile(false) is called, as the
     * folder nodes built by the commands do.
     */
    private boolean mIsFile = true;
    private boolean mIsSelected;

    public String getmFileName() {
        return mFileName;
    }

    public void setmFileName(String mFileName) {
        this.mFileName = mFileName;
    }

    public String getmFilePath() {
        return mFilePath;
    }

    public void setmFilePath(String mFilePath) {
        this.mFilePath = mFilePath;
    }

    public long getmFileSize() {
        return mFileSize;
    }

    public void setmFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }

    public long getmLastModifyTime() {
        return mLastModifyTime;
    }

    public void setmLastModifyTime(long mLastModifyTime) {
        this.mLastModifyTime = mLastModifyTime;
    }

    public int getmFileType() {
        return mFileType;
    }

    public void setmFileType(int mFileType) {
        this.mFileType = mFileType;
    }

    public boolean ismIsFile() {
        return mIsFile;
    }

    public void setmIsFile(boolean mIsFile) {
        this.mIsFile = mIsFile;
    }

    public boolean ismIsSelected() {
        return mIsSelected;
    }

    public void setmIsSelected(boolean mIsSelected) {
        this.mIsSelected = mIsSelected;
    }
}
