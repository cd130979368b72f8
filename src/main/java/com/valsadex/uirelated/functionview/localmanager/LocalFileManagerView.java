/*
 * Reuses FileManagerView's folder stack and supplies only its root, the external storage
 * directory. refreshList walks every folder view in mShowContentViewList and drops the node by its
 * path.
 */
package com.valsadex.uirelated.functionview.localmanager;

import android.content.Context;
import android.os.Environment;
import android.view.View;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.functionview.filemanager.fileshow.FileManagerView;
import com.valsadex.uirelated.functionview.filemanager.fileshow.ShowContentView;

/**
 * The local-disk tab's file view: the same folder stack over the phone's storage.
 */
public class LocalFileManagerView extends FileManagerView {

    public LocalFileManagerView(Context context, View parentView) {
        super(context, parentView, true);
    }

    @Override
    protected String getRootPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * A file was deleted elsewhere (photo preview): it leaves every folder shown.
     */
    public void refreshList(FileNode node) {
        for (ShowContentView view : mShowContentViewList) {
            // Removal is by path, so the FileNode passed in need not be the object the list holds.
            // Every view's adapter is redrawn whether or not it held the file.
            view.getFileDataAcceptAndOperation().removeNode(node.getmFilePath());
            view.getAdapter().notifyDataSetChanged();
        }
    }
}
