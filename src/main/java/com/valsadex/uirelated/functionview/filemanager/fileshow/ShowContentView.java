/*
 * One page of FileManagerView's stack: a ListView and its empty label in a FrameLayout, backed by
 * its own FileDataAcceptAndOperation. The adapter reads that object's node list, so load reads
 * through the data object and then refreshes the adapter. Clicks and long clicks go straight to
 * the listeners passed in, which read rows back through getAdapter. reload repeats the last load's
 * path and show mode.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * One folder of the stack: its list and its data.
 */
public class ShowContentView extends FrameLayout {

    private final FileDataAcceptAndOperation mFileDataAcceptAndOperation;
    private final FileListAdapter mAdapter;
    private final ListView mListView;
    private final TextView mEmptyView;
    /**
     * Holds the mode of the last load, so reload reads the page the same way.
     */
    private int mShowMode = -1;

    public ShowContentView(Context context, FileListWebDavCommandHandle commandHandle,
                           AdapterView.OnItemClickListener clickListener,
                           AdapterView.OnItemLongClickListener longClickListener) {
        super(context);
        mFileDataAcceptAndOperation = new FileDataAcceptAndOperation(commandHandle);
        mListView = new ListView(context);
        mEmptyView = new TextView(context);
        mEmptyView.setGravity(Gravity.CENTER);
        mEmptyView.setText(Strings.getString(R.string.File_Empty, context));
        addView(mListView);
        addView(mEmptyView);
        // The ListView itself hides the list and shows the label whenever the adapter has no rows.
        mListView.setEmptyView(mEmptyView);
        mAdapter = new FileListAdapter(context, mFileDataAcceptAndOperation.getmFileNodeArrayManager().getmFileList());
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(clickListener);
        mListView.setOnItemLongClickListener(longClickListener);
    }

    public FileDataAcceptAndOperation getFileDataAcceptAndOperation() {
        return mFileDataAcceptAndOperation;
    }

    public ListView getListView() {
        return mListView;
    }

    public FileListAdapter getAdapter() {
        return mAdapter;
    }

    public boolean load(String path, int showMode) {
        mShowMode = showMode;
        // The refresh also runs on failure, when the list is unchanged. FileManagerView.openFolder
        // pops the page on false.
        boolean ok = mFileDataAcceptAndOperation.acceptFileList(path, showMode);
        mAdapter.notifyDataSetChanged();
        return ok;
    }

    /**
     * Reads the folder again, in the mode it was read in; nothing before a first read.
     */
    public void reload() {
        String path = mFileDataAcceptAndOperation.getmCurrentPath();
        // An empty path means no read has succeeded yet.
        if (path.length() > 0) {
            load(path, mShowMode);
        }
    }
}
