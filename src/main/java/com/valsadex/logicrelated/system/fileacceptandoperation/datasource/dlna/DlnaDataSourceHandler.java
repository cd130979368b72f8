/*
 * Base for paged sources of one file kind. The public methods record the request, reset the
 * collected list and call abstract steps that subclasses implement. State shared with subclasses
 * is the type, the last path, the collecting list, the load-more flag, and the manager and command
 * handle given to the constructor. acceptFileListForFolderPath must run first, because it sets the
 * path and clears the list that later pages extend.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.datasource.dlna;

import com.valsadex.logicrelated.system.fileacceptandoperation.FileNodeArrayManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.IAcceptFileListDataDelegate;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;

import java.util.ArrayList;
import java.util.List;

/**
 * A paged list of one kind of file (dlna type: 1 audio, 2 video, 3 photo, 4 document).
 */
public abstract class DlnaDataSourceHandler {

    // rows accepted per page
    protected static final int ACCEPT_SIZE = 50;

    /**
     * Holds the sharedFileType passed to the constructor.
     */
    protected int mDlanType;
    /**
     * Never set in this class and so false at first; acceptNextPage does nothing until a subclass
     * or other code in the package sets it.
     */
    protected boolean isLoadMoreAble;
    protected String mLastAcceptPath;
    protected List<FileNode> mFileList = new ArrayList<FileNode>();
    protected FileNodeArrayManager mFileNodeArrayManager;
    protected FileListWebDavCommandHandle mFileListHandle;
    protected IAcceptFileListDataDelegate iAcceptFileListDataDelegate;

    public DlnaDataSourceHandler(int sharedFileType, FileNodeArrayManager fileAcceptManager,
                                 FileListWebDavCommandHandle fileListHandle,
                                 IAcceptFileListDataDelegate iacceptFileListDataDelegate) {
        mDlanType = sharedFileType;
        mFileNodeArrayManager = fileAcceptManager;
        mFileListHandle = fileListHandle;
        iAcceptFileListDataDelegate = iacceptFileListDataDelegate;
    }

    /**
     * Reads the first page (or everything when isAll) of this handler's kind.
     */
    public void acceptFileListForFolderPath(String path, int sortMode, boolean isAll) {
        // Stored before the read step runs, so the subclass step sees the new path.
        mLastAcceptPath = path;
        // Clearing here makes every first read start from an empty list.
        mFileList.clear();
        if (isAll) {
            acceptDlnaFileList2All(sortMode);
        } else {
            acceptDlnaFileList(sortMode);
        }
    }

    public void acceptNextPage() {
        // When the flag is false the call is ignored without any callback.
        if (isLoadMoreAble) {
            acceptNextPageFileList();
        }
    }

    public void reflash() {
        reflashFileList();
    }

    public boolean isLoadMoreAble() {
        return isLoadMoreAble;
    }

    protected abstract void acceptDlnaFileList(int sortMode);

    protected abstract void acceptDlnaFileList2All(int sortMode);

    protected abstract void acceptNextPageFileList();

    protected abstract void acceptSearchFileList(String keyword, String folderPath, int sortMode, int fileSelectFilterStyle);

    protected abstract void reflashFileList();
}
