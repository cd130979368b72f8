/*
 * Builds the file tab inside the parent layout and keeps a stack of ShowContentView pages in a
 * FrameLayout. Pushing hides the current page and adds a new one on top; popping removes the top
 * page and shows the one below. mCurrentShowContentView always points at the top page. The title
 * and back icon follow the stack depth, and the edit bar follows the top page's selection. Edit
 * mode covers every page: it starts on a long press and is reported to ComplexHomepageActivity.
 * Copy opens SelectPathActivity from the host activity, and startCopyAction later copies on a
 * worker thread before reloading on the main thread.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.filemanagersdk.utils.Constants;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.FileListWebDavCommandHandle;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The device-files tab: a stack of folder views of the disk. Show mode -1 browses folders, modes 0-3
 * list the photos, videos, music or documents below the root. Long press starts edit mode; the
 * selection is copied to a path chosen in SelectPathActivity.
 */
public class FileManagerView extends RelativeLayout implements AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, View.OnClickListener {

    /**
     * The host activity's result handling has to match this request code to learn the chosen path.
     */
    public static final int REQUEST_SELECT_PATH = 140;

    protected Context mContext;
    /**
     * Passed to ComplexHomepageActivity with each edit-mode change, and decides the title of the
     * root page.
     */
    protected boolean mIsLocal;
    /**
     * One command handle is shared by every page and by the copy.
     */
    protected FileListWebDavCommandHandle mCommandHandle = new FileListWebDavCommandHandle();
    protected List<ShowContentView> mShowContentViewList = new ArrayList<ShowContentView>();
    protected ShowContentView mCurrentShowContentView;
    /**
     * -1 browses folders and 0-3 list one kind of file. Only root reads use this value; opened
     * subfolders are always read with -1.
     */
    protected int mShowMode = -1;
    protected boolean mIsEditMode;
    private TextView mTitle, mSelectAll, mEditCount, mCancel;
    private ImageView mLeftIcon;
    private FrameLayout mStack;
    private View mEditBar, mCopy;
    /**
     * Carries copy results from the worker thread back to the main thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public FileManagerView(Context context, View parentView) {
        this(context, parentView, false);
    }

    protected FileManagerView(Context context, View parentView, boolean isLocal) {
        super(context);
        mContext = context;
        mIsLocal = isLocal;
        // initView has to run first, because changeLanguage and the reload use the views it finds.
        initView(parentView);
        changeLanguage();
        reflashFilelist2CardInsertOrPullout();
    }

    private void initView(View parentView) {
        // The layout is added to the parent's app_show_contentview, and the top-bar views come
        // from the parent too. Nothing is added to this RelativeLayout itself.
        View childView = View.inflate(mContext, R.layout.view_file_manager, null);
        ((RelativeLayout) parentView.findViewById(R.id.app_show_contentview)).addView(childView);
        mTitle = parentView.findViewById(R.id.app_topbar_center_text);
        mLeftIcon = parentView.findViewById(R.id.app_topbar_left_image);
        mLeftIcon.setImageResource(R.drawable.ic_app_back_white);
        mLeftIcon.setOnClickListener(this);
        mStack = childView.findViewById(R.id.file_manager_stack);
        mEditBar = childView.findViewById(R.id.file_manager_edit_bar);
        mSelectAll = childView.findViewById(R.id.file_manager_select_all);
        mEditCount = childView.findViewById(R.id.file_manager_edit_count);
        mCancel = childView.findViewById(R.id.file_manager_cancel);
        mCopy = childView.findViewById(R.id.file_manager_copy);
        mSelectAll.setOnClickListener(this);
        mCancel.setOnClickListener(this);
        mCopy.setOnClickListener(this);
    }

    public void changeLanguage() {
        mCancel.setText(Strings.getString(R.string.App_Button_Cancel, mContext));
        ((TextView) mCopy).setText(Strings.getString(R.string.File_Copy, mContext));
        // During construction no page exists yet, so both updates return at once. The reload that
        // follows fills the top bar.
        updateEditBar();
        updateTopBar();
    }

    /**
     * The folder the tab starts at: the phone's storage, or the card DataContants.ACCEPT_ROOTDIR_CURRENT_MODE
     * names (2: the disk's root, or its only card). Empty without a card.
     */
    protected String getRootPath() {
        int mode = DataContants.ACCEPT_ROOTDIR_CURRENT_MODE;
        // && binds tighter than ||, so each side is one mode's test. Example: mode 2 with only
        // card 1 online fails the first test and returns card 1's root through the second. Mode 2
        // with both cards online fails both and reaches DEVICE_HEAD.
        if (mode == 0 && Constants.CARD0_IS_ONLINE || mode == 2 && Constants.CARD0_IS_ONLINE && !Constants.CARD1_IS_ONLINE) {
            return FileListWebDavCommandHandle.cardRoot(0);
        } else if (mode == 1 && Constants.CARD1_IS_ONLINE || mode == 2 && Constants.CARD1_IS_ONLINE && !Constants.CARD0_IS_ONLINE) {
            return FileListWebDavCommandHandle.cardRoot(1);
        } else if (mode == 2 && Constants.CARD0_IS_ONLINE) {
            return FileListWebDavCommandHandle.DEVICE_HEAD;
        }
        return "";
    }

    /**
     * Drops every folder view and reads the root again (a card came or went, or the mode changed).
     */
    public void reflashFilelist2CardInsertOrPullout() {
        // All three are cleared so that pushShowContentView does not try to hide a page that was
        // removed.
        mStack.removeAllViews();
        mShowContentViewList.clear();
        mCurrentShowContentView = null;
        String root = getRootPath();
        // A page is pushed even with no root, so a top page always exists after this. Without a
        // card it stays empty, and its reload does nothing.
        ShowContentView view = pushShowContentView();
        if (root.length() > 0) {
            view.load(root, mShowMode);
        }
        updateTopBar();
    }

    private ShowContentView pushShowContentView() {
        // Lower pages stay in the FrameLayout, only hidden, so their rows and scroll position
        // survive until they are shown again.
        if (mCurrentShowContentView != null) {
            mCurrentShowContentView.setVisibility(GONE);
        }
        ShowContentView view = new ShowContentView(mContext, mCommandHandle, this, this);
        mShowContentViewList.add(view);
        mStack.addView(view);
        mCurrentShowContentView = view;
        // A new page takes on the current edit mode.
        view.getAdapter().setEditMode(mIsEditMode);
        return view;
    }

    public void popShowContentView() {
        // The root page is never popped; the back icon is hidden at that depth as well.
        if (mShowContentViewList.size() <= 1) {
            return;
        }
        ShowContentView top = mShowContentViewList.remove(mShowContentViewList.size() - 1);
        mStack.removeView(top);
        mCurrentShowContentView = mShowContentViewList.get(mShowContentViewList.size() - 1);
        mCurrentShowContentView.setVisibility(VISIBLE);
        mCurrentShowContentView.getAdapter().setEditMode(mIsEditMode);
        updateTopBar();
    }

    private void openFolder(String path) {
        ShowContentView view = pushShowContentView();
        // A failed read pops the page just pushed, so the stack is as it was before the tap.
        // Because a page was pushed, the stack holds at least two and the pop goes through.
        if (!view.load(path, -1)) {
            popShowContentView();
            Toast.makeText(mContext, Strings.getString(R.string.Storage_Disk_Init_Error, mContext), Toast.LENGTH_SHORT).show();
        }
        updateTopBar();
    }

    /**
     * Modes 0-3 list one kind of file below the root, -1 browses folders.
     */
    public void changeDataShow(int mode) {
        mShowMode = mode;
        // Mode -1 is only recorded; the current pages stay until the next reflash.
        if (mode >= 0) {
            reflashFilelist2CardInsertOrPullout();
        }
    }

    public boolean viewIsAllMode() {
        return mShowMode == -1;
    }

    /**
     * Opens a folder node, or the folder holding a file node with that file in view.
     */
    public void itemPositionHandler(FileNode node, boolean isOpen) {
        if (!node.ismIsFile()) {
            if (isOpen) {
                openFolder(node.getmFilePath());
            }
            return;
        }
        String path = node.getmFilePath();
        // Example: /a/b/c.jpg opens /a/b and scrolls the new page to c.jpg's row. The path must
        // contain '/', or substring is called with -1 and throws.
        openFolder(path.substring(0, path.lastIndexOf('/')));
        List<FileNode> list = mCurrentShowContentView.getFileDataAcceptAndOperation().getmFileNodeArrayManager().getmFileList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getmFilePath().equals(path)) {
                mCurrentShowContentView.getListView().setSelection(i);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FileNode node = mCurrentShowContentView.getAdapter().getItem(position);
        // In edit mode a tap toggles the selection; otherwise only folders react, and files are
        // not opened here.
        if (mIsEditMode) {
            node.setmIsSelected(!node.ismIsSelected());
            mCurrentShowContentView.getAdapter().notifyDataSetChanged();
            updateEditBar();
        } else if (!node.ismIsFile()) {
            openFolder(node.getmFilePath());
        }
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        if (!mIsEditMode) {
            // The pressed row becomes the first selected item. Returning true consumes the press,
            // so no click follows it.
            mCurrentShowContentView.getAdapter().getItem(position).setmIsSelected(true);
            mIsEditMode = true;
            mCurrentShowContentView.getAdapter().setEditMode(true);
            ((ComplexHomepageActivity) mContext).editModeChange(true, mIsLocal);
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        if (v == mLeftIcon) {
            popShowContentView();
        } else if (v == mSelectAll) {
            // Selects all when any row is unselected and clears all otherwise. Example: with 3 of
            // 5 selected, 3 < 5, so all five become selected.
            boolean all = getSelectedList().size() < getCurrentList().size();
            mCurrentShowContentView.getFileDataAcceptAndOperation().getmFileNodeArrayManager().setAllSelected(all);
            mCurrentShowContentView.getAdapter().notifyDataSetChanged();
            updateEditBar();
        } else if (v == mCancel) {
            ((ComplexHomepageActivity) mContext).cancelEditMode(mIsLocal);
        } else if (v == mCopy && !getSelectedList().isEmpty()) {
            ((Activity) mContext).startActivityForResult(new Intent(mContext, SelectPathActivity.class), REQUEST_SELECT_PATH);
        }
    }

    public boolean isEditMode() {
        return mIsEditMode;
    }

    /**
     * Leaves edit mode and clears the selection.
     */
    public void backEditMode() {
        // The selection is cleared on every page, not only the top one, so pages shown later come
        // back clean. The edit bar is not refreshed here.
        mIsEditMode = false;
        for (ShowContentView view : mShowContentViewList) {
            view.getFileDataAcceptAndOperation().getmFileNodeArrayManager().setAllSelected(false);
            view.getAdapter().setEditMode(false);
        }
    }

    /**
     * Shows (edit mode) or hides the edit bar and the copy button.
     */
    public void topBarTextVisibilityOrGone(boolean visible) {
        mEditBar.setVisibility(visible ? VISIBLE : GONE);
        mCopy.setVisibility(visible ? VISIBLE : GONE);
        updateEditBar();
    }

    /**
     * Copies the selection into path on a worker thread, then leaves edit mode and reloads the folder.
     */
    public void startCopyAction(final String path) {
        // The selection is taken now, on the main thread, from the page on top at the time of the
        // call.
        final List<FileNode> list = getSelectedList();
        ThreadManager.getThreadPollProxy().execute(new Runnable() {
            @Override
            public void run() {
                int ret = 0;
                for (FileNode node : list) {
                    // After the first non-zero code the remaining nodes are skipped, and that code
                    // decides the toast.
                    if (ret == 0) {
                        ret = mCommandHandle.copyFile(node, path);
                    }
                }
                final boolean ok = ret == 0;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(mContext, Strings.getString(ok ? R.string.File_Copy_Success
                                : R.string.Transfer_File_Operation_Copy_Field, mContext), Toast.LENGTH_SHORT).show();
                        // Edit mode is ended only if it is still on. The page on top when the
                        // result arrives is then read again.
                        if (mIsEditMode) {
                            ((ComplexHomepageActivity) mContext).cancelEditMode(mIsLocal);
                        }
                        mCurrentShowContentView.reload();
                    }
                });
            }
        });
    }

    public List<ShowContentView> getmShowContentViewList() {
        return mShowContentViewList;
    }

    public ShowContentView getmCurrentShowContentView() {
        return mCurrentShowContentView;
    }

    private List<FileNode> getCurrentList() {
        return mCurrentShowContentView.getFileDataAcceptAndOperation().getmFileNodeArrayManager().getmFileList();
    }

    private List<FileNode> getSelectedList() {
        return mCurrentShowContentView.getFileDataAcceptAndOperation().getmFileNodeArrayManager().getSelectedList();
    }

    private void updateEditBar() {
        if (mCurrentShowContentView == null) {
            return;
        }
        int count = getSelectedList().size();
        // File_Selected_Count is a format string that takes the count.
        mEditCount.setText(String.format(Strings.getString(R.string.File_Selected_Count, mContext), count));
        // The label becomes unselect-all only when at least one row exists and every row is
        // selected, so an empty folder keeps select-all.
        mSelectAll.setText(Strings.getString(count > 0 && count == getCurrentList().size()
                ? R.string.File_Operate_Unselect_All : R.string.File_Operate_Select_All, mContext));
    }

    private void updateTopBar() {
        if (mCurrentShowContentView == null) {
            return;
        }
        String path = mCurrentShowContentView.getFileDataAcceptAndOperation().getmCurrentPath();
        // Below the root, the title is the last path segment: /a/b shows b.
        if (mShowContentViewList.size() > 1) {
            mTitle.setText(path.substring(path.lastIndexOf('/') + 1));
        } else {
            mTitle.setText(Strings.getString(mIsLocal ? R.string.My_Local_Disk : R.string.App_Homepage_Label_File, mContext));
        }
        mLeftIcon.setVisibility(mShowContentViewList.size() > 1 ? VISIBLE : GONE);
    }
}
