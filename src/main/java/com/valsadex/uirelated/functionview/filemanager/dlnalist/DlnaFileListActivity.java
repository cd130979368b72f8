/*
 * Shows one DLNA media category of the disk as a list that loads page by page. onCreate takes the
 * category and the title from the "FILE_TYPE" extra and binds a FileListAdapter to the
 * FileNodeArrayManager's list. It then starts the first read through the data-source handler,
 * which writes into that same manager. The handler calls back acceptFileListDataSuccful after each
 * page, and that callback only refreshes the adapter and the empty label. onScroll asks for
 * another page whenever the last row is in view. In the audio category, a tap hands the whole list
 * to the music player.
 */
package com.valsadex.uirelated.functionview.filemanager.dlnalist;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.FileNodeArrayManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.IAcceptFileListDataDelegate;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.dlna.HidDeviceDlnaFileListDataSourceHandler;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;
import com.valsadex.uirelated.functionview.filemanager.fileshow.FileListAdapter;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo, video, music or document list of the disk (extra "FILE_TYPE": grid position 0-3),
 * read page by page from HidDeviceDlnaFileListDataSourceHandler; the next page loads at the list's end.
 */
public class DlnaFileListActivity extends AppCompatActivity implements IAcceptFileListDataDelegate, AbsListView.OnScrollListener {

    /**
     * Indexed by the "FILE_TYPE" extra in parallel with TITLES, so index 2 picks both the audio
     * type and the audio title. The extra must be 0-3; any other value throws
     * ArrayIndexOutOfBoundsException on these arrays.
     */
    private static final int[] DLNA_TYPES = {DataContants.DLNA_TYPE_PHOTO, DataContants.DLNA_TYPE_VIDEO,
            DataContants.DLNA_TYPE_AUDIO, DataContants.DLNA_TYPE_DOC};
    private static final int[] TITLES = {R.string.Add_Actionbar_Label_Photo, R.string.Add_Actionbar_Label_Video,
            R.string.Add_Actionbar_Label_Audio, R.string.Add_Actionbar_Label_Files};

    /**
     * The same manager is given to the adapter and to the data-source handler. The handler adds
     * pages to it, and the adapter reads from it.
     */
    private final FileNodeArrayManager mFileNodeArrayManager = new FileNodeArrayManager();
    private HidDeviceDlnaFileListDataSourceHandler mDataSourceHandler;
    private FileListAdapter mAdapter;
    private TextView mEmpty;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dlna_file_list);
        // With no extra the default is 0, the photo list.
        int type = getIntent().getIntExtra("FILE_TYPE", 0);
        ((TextView) findViewById(R.id.dlna_list_title)).setText(Strings.getString(TITLES[type], this));
        findViewById(R.id.dlna_list_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mEmpty = findViewById(R.id.dlna_list_empty);
        mEmpty.setText(Strings.getString(R.string.File_Empty, this));
        ListView listView = findViewById(R.id.dlna_list_view);
        // The adapter keeps the list object returned here and reads it again on every
        // notifyDataSetChanged.
        mAdapter = new FileListAdapter(this, mFileNodeArrayManager.getmFileList());
        listView.setAdapter(mAdapter);
        listView.setOnScrollListener(this);
        if (DLNA_TYPES[type] == DataContants.DLNA_TYPE_AUDIO) {
            // A song tapped in the music list plays in the player, with the list as its songs.
            listView.setOnItemClickListener((parent, view, position, id) -> {
                // The copy freezes the songs handed to the player, so pages loaded later do not
                // change them. The tapped row's position is the same index in the copy.
                MusicPlayerInstance.getInstance().setData(new ArrayList<>(mFileNodeArrayManager.getmFileList()));
                MusicPlayerInstance.getInstance().setCurIndex(position);
                MainFrameHandleInstance.getInstance().showAudioPlayActivity(this, true);
            });
        }
        // This activity is passed as the delegate, so each page read ends in
        // acceptFileListDataSuccful.
        mDataSourceHandler = new HidDeviceDlnaFileListDataSourceHandler(DLNA_TYPES[type], mFileNodeArrayManager,
                new FileListWebDavCommandHandle(), this);
        // The first page is requested with an empty folder path and the current global sort type.
        mDataSourceHandler.acceptFileListForFolderPath("", DataContants.CURRENT_SORT_TYPE, false);
    }

    @Override
    public void acceptFileListDataSuccful(List<FileNode> list) {
        // By this callback the page is already in the shared list, so a refresh is enough. The
        // empty label shows only when nothing at all has been read.
        mAdapter.notifyDataSetChanged();
        mEmpty.setVisibility(mFileNodeArrayManager.getmFileList().isEmpty() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Example: with 20 rows, first visible 12 and 8 visible, 12 + 8 = 20 ≥ 20, so the end is
        // in view and the next page is asked for. totalItemCount > 0 keeps an empty list from
        // asking before the first page arrives. Repeated scroll events at the end are held back
        // only by isLoadMoreAble.
        if (totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount && mDataSourceHandler.isLoadMoreAble()) {
            mDataSourceHandler.acceptNextPage();
        }
    }
}
