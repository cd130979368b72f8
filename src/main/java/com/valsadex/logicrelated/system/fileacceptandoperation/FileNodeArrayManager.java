/*
 * Keeps the list a screen shows plus a separate dlna list. Pages are merged into the shown list,
 * selection is read and set over it, and clearFileNodeList empties both lists.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The nodes one list shows, and the dlna nodes read so far.
 */
public class FileNodeArrayManager {

    private final List<FileNode> mFileList = new ArrayList<FileNode>();
    private final List<FileNode> mDlnaList = new ArrayList<FileNode>();

    /**
     * Returns the live list, not a copy, so callers that change it change what the manager holds.
     */
    public List<FileNode> getmFileList() {
        return mFileList;
    }

    /**
     * A first page replaces the list; a next page adds the nodes not shown yet.
     */
    public void addFileNodeList(List<FileNode> list, boolean isFirstPage) {
        if (isFirstPage) {
            mFileList.clear();
        }
        for (FileNode node : list) {
            // contains relies on FileNode.equals, and FileNode defines none, so a node is skipped
            // only when that same object is already listed. Each check scans the whole list.
            if (!mFileList.contains(node)) {
                mFileList.add(node);
            }
        }
    }

    public void addDlnaList(FileNode node) {
        mDlnaList.add(node);
    }

    public void clearFileNodeList() {
        mFileList.clear();
        mDlnaList.clear();
    }

    /**
     * Builds a new list on each call, in display order. Changing that list leaves mFileList alone,
     * but the nodes in it are the same objects.
     */
    public List<FileNode> getSelectedList() {
        List<FileNode> list = new ArrayList<FileNode>();
        for (FileNode node : mFileList) {
            if (node.ismIsSelected()) {
                list.add(node);
            }
        }
        return list;
    }

    public void setAllSelected(boolean selected) {
        for (FileNode node : mFileList) {
            node.setmIsSelected(selected);
        }
    }
}
