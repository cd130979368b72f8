/*
 * Loads photos, audio, video or documents from Android's MediaStore whose stored path lies under
 * the HID/OTG device root directory, turning each existing, not-yet-seen file into a FileNode.
 * Requests arrive through the overridden accept methods and all go through getDlnaFileListHandler,
 * which picks one loader by mDlanType, stores its more-pages flag, and pushes mFileList to the
 * file-node manager and the delegate. Paging works by remembering, per media type, the cursor
 * position of the last accepted row, so each new query skips what earlier pages already read. The
 * per-type path lists drop repeated paths, and clearPage rewinds every type to the first row.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.datasource.dlna;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.logicrelated.hid.HidOtgDeviceInstance;
import com.valsadex.logicrelated.system.fileacceptandoperation.FileNodeArrayManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.ComparatorFile;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.IAcceptFileListDataDelegate;
import com.valsadex.logicrelated.system.fileacceptandoperation.datasource.ShowSortStyle;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 *
 * dlna文件列表数据源处理实现
 *
 */
public class HidDeviceDlnaFileListDataSourceHandler extends DlnaDataSourceHandler {

    /**
     * Paths already turned into nodes, one list per type; each loader skips a path found here, and
     * they are emptied only on first-page and load-all requests, so next-page calls cannot add a
     * path a second time.
     */
    private List<String> tepVideoList = new ArrayList<String>();
    private List<String> tepAudioList = new ArrayList<String>();
    private List<String> tepPicList = new ArrayList<String>();
    private List<String> tepDocList = new ArrayList<String>();
    /**
     * Cursor position of the last accepted row per type; -1 sits before the first row, so
     * moveToPosition(-1) and then moveToNext land on row 0, and a stored 9 resumes at row 10.
     */
    private int photoPageIndex = -1;
    private int videoPageIndex = -1;
    private int musicPageIndex = -1;
    private int documentPageIndex = -1;
    /**
     * Sort mode of the last first-page request; next-page calls reuse it, and a different incoming
     * mode rewinds paging.
     */
    private int mSortMode = 0;

    public HidDeviceDlnaFileListDataSourceHandler(int sharedFileType,
                                                  FileNodeArrayManager fileAcceptManager,
                                                  FileListWebDavCommandHandle fileListHandle,
                                                  IAcceptFileListDataDelegate iacceptFileListDataDelegate) {

        super(sharedFileType, fileAcceptManager, fileListHandle, iacceptFileListDataDelegate);
    }

    @Override
    protected void acceptDlnaFileList(int sortMode) {
        // Positions are rewound only when the mode changes; an equal mode keeps the stored
        // positions, so reading resumes from them.
        if(mSortMode != sortMode){
            clearPage();
        }

        mSortMode = sortMode;

        // Emptying the seen-path lists lets this request accept paths that earlier pages already
        // emitted.
        tepVideoList.clear();
        tepAudioList.clear();
        tepPicList.clear();
        tepDocList.clear();

        getDlnaFileListHandler(mDlanType, sortMode, true, false);
    }

    /**
     * Unlike acceptDlnaFileList, this neither rewinds the page positions nor stores sortMode, so a
     * later next-page call still uses the earlier mode.
     */
    @Override
    protected void acceptDlnaFileList2All(int sortMode) {
        tepVideoList.clear();
        tepAudioList.clear();
        tepPicList.clear();
        tepDocList.clear();

        // images (type 3) always use sort mode 201 when loading everything
        int sortModeForAll = sortMode;
        if(mDlanType == DataContants.DLNA_TYPE_PHOTO){
            sortModeForAll = DataContants.SORT_TIME_DESC;
        }
        // loadAll raises the per-call quota so the loader reads to the end of the cursor in one
        // pass.
        getDlnaFileListHandler(mDlanType, sortModeForAll, true, true);
    }

    /**
     * Continues from the stored per-type positions; isFirstPage false is passed to the manager's
     * addFileNodeList.
     */
    @Override
    protected void acceptNextPageFileList() {
        getDlnaFileListHandler(mDlanType, mSortMode, false, false);
    }

    @Override
    protected void acceptSearchFileList(String keyword, String folderPath, int sortMode, int fileSelectFilterStyle) {

    }

    @Override
    protected void reflashFileList() {
        // Positions must be rewound before the reload, or it would resume after the last page
        // instead of reading from row 0.
        this.clearPage();
        mFileNodeArrayManager.clearFileNodeList();
        this.acceptFileListForFolderPath(this.mLastAcceptPath, DataContants.CURRENT_SORT_TYPE, false);
    }



    /**
     * An unmatched dlanType runs no loader and leaves isLoadMoreAble as it was, yet the current
     * mFileList is still handed to the manager and the delegate.
     */
    private void getDlnaFileListHandler(int dlanType, int sortMode, boolean isFirstPage, boolean loadAll){
        LogWD.writeMsg(this, 2, "acceptDlnaFileList() dlanType = " + dlanType + "---sortMode: " + sortMode);
        if (dlanType == DataContants.DLNA_TYPE_PHOTO) {
            isLoadMoreAble = getPhotoData(loadAll);
        } else if (dlanType == DataContants.DLNA_TYPE_AUDIO) {
            isLoadMoreAble = getAudioData(sortMode, loadAll);
        } else if (dlanType == DataContants.DLNA_TYPE_VIDEO) {
            isLoadMoreAble = getVideoData(sortMode, loadAll);
        }else if(dlanType == DataContants.DLNA_TYPE_DOC){
            isLoadMoreAble = getDoc(sortMode, loadAll);
        }

        LogWD.writeMsg(this, 2, "获取dlna数据结束  " + mFileList.size());
        LogWD.writeMsg(this, 2, "acceptDlnaFileList end  " + isLoadMoreAble);

        mFileNodeArrayManager.addFileNodeList(mFileList, isFirstPage);

        iAcceptFileListDataDelegate.acceptFileListDataSuccful(mFileList);
    }

    /**
     * Reads video rows under the device root with no query order, accepting up to ACCEPT_SIZE new
     * files after videoPageIndex; returns true when that quota was used up.
     */
    private boolean getVideoData(int sortMode, boolean isLoadAll) {
        Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        String[] mediaColumns = {
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.ARTIST
        };

        String rootDirectory = HidOtgDeviceInstance.getInstance().getRootDirectory();
        ContentResolver resolver = WDApplication.getInstance().getContentResolver();

        String selectionVideo = MediaStore.Video.Media.DATA + " LIKE ?";
        // LIKE with a trailing % selects paths beginning with the root; SQLite's LIKE also treats
        // _ in the root as a wildcard and ignores ASCII case, so the startsWith check below
        // enforces the exact prefix.
        String[] selectionArgsVideo = { rootDirectory + "%"};
        Cursor cursor = resolver.query(uri, mediaColumns, selectionVideo, selectionArgsVideo, null);

        // 100000 means load everything at once
        int acceptCountMode = ACCEPT_SIZE;
        if(isLoadAll){
            acceptCountMode = 100000;
        }

        int fileSize = mFileNodeArrayManager.getmFileList().size();
        if (cursor != null) {
            // Positions the cursor on the last accepted row, so moveToNext starts at the first
            // unread one.
            cursor.moveToPosition(videoPageIndex);
            while (cursor.moveToNext()) {
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));
                String title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

                File f = new File(filePath);
                // Rows are skipped when the file is gone from disk, when the path contains ".dif"
                // anywhere, or when it is outside the exact root prefix.
                if(!f.exists() || filePath.contains(".dif")  || !filePath.startsWith(rootDirectory)){
                    continue;
                }

                FileNode fileNode = new FileNode();
                String path = f.getPath();
                // The check scans the whole list, so its cost grows with the number of videos
                // already accepted.
                if(tepVideoList.contains(path)){
                    long currentTimeMillis2 = System.currentTimeMillis();
                    continue;
                }
                tepVideoList.add(path);
                LocalConversionUtil.dlanFile2FileNode(path, f.getName(), f.lastModified(), DataContants.FILE_TYPE_VIDEO, "" + f.length(), fileNode);
                mFileList.add(fileNode);
                mFileNodeArrayManager.addDlnaList(fileNode);
                // Only accepted rows move the position; rows skipped after it are read and skipped
                // again on the next page.
                videoPageIndex = cursor.getPosition();
                // The quota counts accepted rows only; with ACCEPT_SIZE 20, the twentieth accepted
                // row takes it to 0 and ends the loop.
                acceptCountMode--;
                if(acceptCountMode <= 0){
                    break;
                }
            }
            cursor.close();
        }

        // Sorts all of mFileList, not only the rows added by this call.
        ShowSortStyle.doSortForFileNode(mFileList, sortMode);
        // a full page was read, so more items may follow
        return acceptCountMode <= 0;
    }

    private boolean getAudioData(int sortMode, boolean isLoadAll) {
        String rootDirectory = HidOtgDeviceInstance.getInstance().getRootDirectory();
        ContentResolver resolver = WDApplication.getInstance().getContentResolver();
        String selection = MediaStore.Audio.Media.DATA + " LIKE ?";
        String[] selectionArgs = { rootDirectory + "%"};
        // A null projection fetches every audio column, which the _ID, DATA and DISPLAY_NAME reads
        // below need.
        Cursor cursor = resolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, null);

        int acceptCountMode = ACCEPT_SIZE;
        if(isLoadAll){
            acceptCountMode = 100000;
        }

        int fileSize = mFileNodeArrayManager.getmFileList().size();

        if (cursor != null) {
            cursor.moveToPosition(musicPageIndex);
            while (cursor.moveToNext()) {
                // 音频的id
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID));
                // 音频文件的路径
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));
                String title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Audio.Media.DISPLAY_NAME));

                File f = new File(filePath);
                // contains(".rm") also drops paths like ".rmvb" files or folders whose names
                // contain ".rm".
                if(!f.exists() || filePath.contains(".rm") || !filePath.startsWith(rootDirectory)){
                    continue;
                }

                FileNode fileNode = new FileNode();
                String path = f.getPath();
                if(tepAudioList.contains(path)){
                    long currentTimeMillis2 = System.currentTimeMillis();
                    continue;
                }
                tepAudioList.add(path);
                // The node receives the raw cursor path while the seen-path key is File.getPath(),
                // which collapses repeated separators and drops a trailing one.
                LocalConversionUtil.dlanFile2FileNode(filePath, f.getName(), f.lastModified(), DataContants.FILE_TYPE_AUDIO, "" + f.length(), fileNode);
                mFileList.add(fileNode);
                mFileNodeArrayManager.addDlnaList(fileNode);
                musicPageIndex = cursor.getPosition();
                acceptCountMode--;
                if(acceptCountMode <= 0){
                    break;
                }
            }
            cursor.close();
        }

        ShowSortStyle.doSortForFileNode(mFileList, sortMode);//对数据进行排序
        return acceptCountMode <= 0;
    }

    /**
     * Reads document rows from the Files table, same paging scheme as the other loaders, filtering
     * by MEDIA_TYPE_DOCUMENT and the root prefix.
     */
    private boolean getDoc(int sortMode, boolean loadAll) {
        Cursor cursor = null;

        String[] projection =  {
                MediaStore.Files.FileColumns._ID,
                MediaStore.Files.FileColumns.DISPLAY_NAME,
                MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE,
                MediaStore.Files.FileColumns.DATE_MODIFIED,
                MediaStore.Files.FileColumns.MIME_TYPE,
        };
        Uri uri = MediaStore.Files.getContentUri(MediaStore.VOLUME_EXTERNAL);
        String rootDirectory = HidOtgDeviceInstance.getInstance().getRootDirectory();
        String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + " = ? AND " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
        String[] selectionArgs = new String[] {String.valueOf(MediaStore.Files.FileColumns.MEDIA_TYPE_DOCUMENT), rootDirectory + "%"};
        // The query orders rows newest first, which fixes which rows fall on each page; the result
        // is then sorted again by sortMode.
        String sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " DESC";
        cursor = WDApplication.getInstance().getContentResolver().query(uri, projection, selection, selectionArgs, sortOrder);

        int acceptCountMode = ACCEPT_SIZE;
        if(loadAll){
            acceptCountMode = 100000;
        }

        int fileSize = mFileNodeArrayManager.getmFileList().size();

        if (cursor != null) {
            cursor.moveToPosition(documentPageIndex);
            while (cursor.moveToNext()) {

                String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Files.FileColumns.DATA));

                File f = new File(path);
                if(!f.exists()){
                    continue;
                }

                // Logging comes after the existence check but before the root check, so existing
                // files outside the root are logged too.
                LogWD.writeMsg(this, 2, "doc filePath ：  " + path);

                if(!path.startsWith(rootDirectory)) continue;

                FileNode fileNode = new FileNode();
                String filePath = f.getPath();
                if(tepDocList.contains(filePath)){
                    long currentTimeMillis2 = System.currentTimeMillis();
                    continue;
                }
                tepDocList.add(filePath);
                LocalConversionUtil.dlanFile2FileNode(path, f.getName(), f.lastModified(), DataContants.FILE_TYPE_DOC, "" + f.length(), fileNode);
                mFileList.add(fileNode);
                mFileNodeArrayManager.addDlnaList(fileNode);
                documentPageIndex = cursor.getPosition();
                acceptCountMode--;
                if(acceptCountMode <= 0){
                    break;
                }
            }
            cursor.close();
        }


        ShowSortStyle.doSortForFileNode(mFileList, sortMode);//对数据进行排序
        return acceptCountMode <= 0;
    }

    /**
     * Takes no sort mode: rows come newest first from the query and the whole list is then ordered
     * by ComparatorFile.
     */
    private boolean getPhotoData(boolean isLoadAll) {
        String orderBy = MediaStore.Images.Media.DATE_MODIFIED + " DESC";

        String rootDirectory = HidOtgDeviceInstance.getInstance().getRootDirectory();
        ContentResolver resolver = WDApplication.getInstance().getContentResolver();
        String selection = MediaStore.Images.Media.DATA + " LIKE ?";
        String[] selectionArgs = { rootDirectory + "%"};
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, selection, selectionArgs, orderBy);

        int acceptCountMode = ACCEPT_SIZE;
        if(isLoadAll){
            acceptCountMode = 100000;
        }

        int fileSize = mFileNodeArrayManager.getmFileList().size();
        if (cursor != null) {
            cursor.moveToPosition(photoPageIndex);
            while (cursor.moveToNext()) {
                //图片的id
                String id = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                //图片的路径
                String filePath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                //图片标题
                String title = cursor.getString(cursor
                        .getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));

                File f = new File(filePath);
                // Same exact-prefix recheck as the other loaders, with no name-based exclusion for
                // images.
                if(!f.exists() || !filePath.startsWith(rootDirectory)){
                    continue;
                }


                FileNode fileNode = new FileNode();
                String path = f.getPath();
                if(tepPicList.contains(path)){
                    long currentTimeMillis2 = System.currentTimeMillis();
                    continue;
                }
                tepPicList.add(path);
                LocalConversionUtil.dlanFile2FileNode(filePath, f.getName(), f.lastModified(), DataContants.FILE_TYPE_PHOTO, "" + f.length(), fileNode);
                mFileList.add(fileNode);
                mFileNodeArrayManager.addDlnaList(fileNode);
                photoPageIndex = cursor.getPosition();
                acceptCountMode--;
                if(acceptCountMode <= 0){
                    break;
                }
            }
            cursor.close();
        }


        // ComparatorFile decides the final order, replacing the query's DATE_MODIFIED order across
        // the whole list.
        Collections.sort(mFileList, new ComparatorFile());
        return acceptCountMode <= 0;
    }

    /**
     * Rewinds all four types together, so whichever type loads next starts again from its first
     * row.
     */
    public void clearPage() {
        photoPageIndex = -1;
        videoPageIndex = -1;
        musicPageIndex = -1;
        documentPageIndex = -1;
    }
}
