/*
 * Lets the user walk down folders and choose one as a copy destination. mPathStack holds the
 * opened folders, deepest last. showFolder rebuilds mList from the top entry; a tap pushes the
 * row's path, and back pops one level or leaves the activity from the top level. The top level
 * lists the phone's storage followed by the folders read at DEVICE_HEAD. Deeper levels show only
 * folders, sorted by name.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.ShowSortStyle;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.util.ArrayList;
import java.util.List;

/**
 * Chooses a destination folder, on the phone or on a card of the disk. OK returns it as result 10
 * with "SELECT_PATH".
 */
public class SelectPathActivity extends AppCompatActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private final FileListWebDavCommandHandle mCommandHandle = new FileListWebDavCommandHandle();
    /**
     * The adapter is bound to this one list object, so it is cleared and refilled and never
     * replaced.
     */
    private final List<FileNode> mList = new ArrayList<FileNode>();
    private final List<String> mPathStack = new ArrayList<String>();
    private FileListAdapter mAdapter;
    private TextView mTitle;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_path);
        mTitle = findViewById(R.id.select_path_title);
        ListView listView = findViewById(R.id.select_path_list);
        mAdapter = new FileListAdapter(this, mList);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
        Button ok = findViewById(R.id.select_path_ok);
        ok.setText(Strings.getString(R.string.App_Button_OK, this));
        ok.setOnClickListener(this);
        findViewById(R.id.select_path_back).setOnClickListener(this);
        showFolder();
    }

    private void showFolder() {
        mList.clear();
        if (mPathStack.isEmpty()) {
            mTitle.setText(Strings.getString(R.string.File_Select_Path, this));
            FileNode local = new FileNode();
            local.setmFileName(Strings.getString(R.string.My_Local_Disk, this));
            local.setmFilePath(Environment.getExternalStorageDirectory().getPath());
            local.setmIsFile(false);
            mList.add(local);
            // The top level is not sorted, so the phone's storage stays first and the disk's
            // entries keep their order.
            mList.addAll(mCommandHandle.acceptFolderList(FileListWebDavCommandHandle.DEVICE_HEAD));
        } else {
            String path = mPathStack.get(mPathStack.size() - 1);
            mTitle.setText(path.substring(path.lastIndexOf('/') + 1));
            // A null result leaves the page empty.
            List<FileNode> list = mCommandHandle.acceptFolderList(path);
            if (list != null) {
                for (FileNode node : list) {
                    // Files are dropped because only a folder can be a destination.
                    if (!node.ismIsFile()) {
                        mList.add(node);
                    }
                }
            }
            ShowSortStyle.doSortForFileNode(mList, DataContants.SORT_NAME_ASC);
        }
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Every row is a folder here, so a tap always goes one level deeper.
        mPathStack.add(mList.get(position).getmFilePath());
        showFolder();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_path_ok) {
            // At the top level no folder is open, so OK does nothing.
            if (!mPathStack.isEmpty()) {
                Intent intent = new Intent();
                intent.putExtra("SELECT_PATH", mPathStack.get(mPathStack.size() - 1));
                // Result code 10 carries the deepest open folder under "SELECT_PATH".
                setResult(10, intent);
                finish();
            }
        } else {
            // Any other view using this listener, such as the back button, acts like the back key.
            onBackPressed();
        }
    }

    @Override
    public void onBackPressed() {
        if (mPathStack.isEmpty()) {
            super.onBackPressed();
        } else {
            mPathStack.remove(mPathStack.size() - 1);
            showFolder();
        }
    }
}
