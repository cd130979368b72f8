/*
 * Holds the path and nodes of one folder page for ShowContentView, whose adapter reads this
 * manager's list. acceptFileList reads either a folder or a type list. It sorts the result unless
 * the path is the device root, and only then stores the path and the nodes. A failed folder read
 * therefore leaves the old path and nodes untouched. removeNode edits the same list in place.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow;

import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.FileNodeArrayManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.ShowSortStyle;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * The data of one folder view: its path and its nodes. The path stays empty until a list is read.
 */
public class FileDataAcceptAndOperation {

    private final FileListWebDavCommandHandle mCommandHandle;
    private final FileNodeArrayManager mFileNodeArrayManager = new FileNodeArrayManager();
    private String mCurrentPath = "";

    public FileDataAcceptAndOperation(FileListWebDavCommandHandle commandHandle) {
        mCommandHandle = commandHandle;
    }

    public String getmCurrentPath() {
        return mCurrentPath;
    }

    public FileNodeArrayManager getmFileNodeArrayManager() {
        return mFileNodeArrayManager;
    }

    /**
     * Reads a folder (showMode -1) or the files of one kind below it (showMode 0 photo, 1 video,
     * 2 music, 3 document). False when the folder cannot be read.
     */
    public boolean acceptFileList(String path, int showMode) {
        List<FileNode> list;
        // Negative modes read a folder; a null result is the only failure this method reports.
        if (showMode < 0) {
            list = mCommandHandle.acceptFolderList(path);
            if (list == null) {
                return false;
            }
        } else {
            // acceptTypeList fills a fresh list and reports no failure, so type modes always
            // return true. The mode is shifted by one for it: mode 0 becomes 1, and mode 3 becomes
            // 4.
            list = new ArrayList<FileNode>();
            mCommandHandle.acceptTypeList(path, showMode + 1, list);
        }
        // the disk's root keeps its cards in order
        if (!FileListWebDavCommandHandle.DEVICE_HEAD.equals(path)) {
            ShowSortStyle.doSortForFileNode(list, DataContants.CURRENT_SORT_TYPE);
        }
        // Nothing is stored before this point, so ShowContentView.reload sees an empty path until
        // the first successful read.
        mCurrentPath = path;
        mFileNodeArrayManager.addFileNodeList(list, true);
        return true;
    }

    public void removeNode(String path) {
        List<FileNode> list = mFileNodeArrayManager.getmFileList();
        // Walks backwards so a removal does not shift entries still to be checked. Every node with
        // the path is removed. The adapter is not notified here.
        for (int i = list.size() - 1; i >= 0; i--) {
            if (list.get(i).getmFilePath().equals(path)) {
                list.remove(i);
            }
        }
    }
}
