/*
 * Shows and edits the current play list inside AudioPlayerActivity. The list talks to the player
 * in two directions: row clicks, long presses and shares go as messages to the activity's player
 * handler (mAudioHandler), and list, edit-mode and group updates come back to mUiHandler, which
 * this fragment registers with the activity. onViewCreated has to wire the handlers first, then
 * the views, then the adapter, then the list listeners, because the adapter is built with both
 * handlers. In edit mode the rows show checkboxes, and the bottom bar's love, add-to-group, remove
 * and share actions act on the songs whose checked flag is set. Those actions write through
 * DataBaseManager's music SQL manager and then refresh the list.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.filenodeopen.audioplay.AudioPlayerActivity;
import com.valsadex.uirelated.filenodeopen.audioplay.MusicEditModelHandle;
import com.valsadex.uirelated.filenodeopen.audioplay.adapter.AudioPlayListAdapter;
import com.valsadex.uirelated.filenodeopen.audioplay.adapter.MusicGroupListAdapter;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.dialog.CreatMusicGroupDialog;
import com.valsadex.uirelated.filenodeopen.audioplay.dialog.RemoveLotMusicFromGroupDialog;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

import java.util.ArrayList;
import java.util.List;

/**
 * The current play list
 */
public class AudioListFragment extends Fragment implements AdapterView.OnItemClickListener, View.OnClickListener, AdapterView.OnItemLongClickListener, AudioPlayListAdapter.OnShowItemClickListener, MusicEditModelHandle {

    /**
     * Message codes that mUiHandler switches on. JOIN_EDIT_MODEL is also sent to the player
     * handler on a long press. The codes must stay distinct from each other and from 0, which
     * mUiHandler uses for a newly created group.
     */
    public static final int JOIN_EDIT_MODEL = 100;
    public static final int CANCEL_EDIT_MODEL = 102;
    public static final int SELECT_ALL_MUSIC = 101;
    public static final int CHANGE_MUSIC_UPDATA_UI = 103;
    public static final int UPDATA_DATA_TO_GROUP = 104;

    public static final int REMOVE_MUSIC_BACK = 105;
    public static final int UPDATA_MUSIC_LIST = 106;
    public static final int UPDATA_MUSIC_SELECT = 107;
    public static final int SCROLL_TO_LAST = 108;
    private String selectText;

    /**
     * The player handler taken from the activity. This fragment sends it code 9 with a row
     * position, code 50 with obj false, code 51 with a FileNode, and JOIN_EDIT_MODEL.
     */
    private Handler mAudioHandler;

    private List<FileNode> data = null;
    /**
     * data for list in viewpager
     */
    private AudioPlayListAdapter mAudioPlayListAdapter;

    private boolean isSameSong = false;

    private ArrayList<FileNode> musicLists;
    private static ArrayList<Integer> audio_random_list;


    /**
     * The group-picker dialog built by showGroupListDialog. It stays null until the picker first
     * opens, and both its cancel button and its row clicks dismiss it.
     */
    private Dialog dialog;
    private ListView mLvCurrentPlayList;
    /**
     * add love button
     */

    private RelativeLayout mIvLove;
    /**
     * add to button
     */
    private RelativeLayout mIvAddTo;
    /**
     * remove button
     */
    private RelativeLayout mIvRemove;
    /**
     * share button
     */
    private RelativeLayout mIvShare;

    private ImageView mIvLoveIV;
    private ImageView mIvAddToIV;
    private ImageView mIvRemoveIV;
    private ImageView mIvShareIV;

    private TextView mTvLove;
    private TextView mTvAdd;
    private TextView mTvDelete;
    private TextView mTvShare;

    private TextView mCancelDialog;

    private TextView mAddTitle;
    private ListView mGroupList;
    private TextView mCreatGroup;


    /**
     * Custom groups (type 2) shown in the picker. The same instance is cleared and refilled from
     * the database each time the picker opens or a group is created, and it is then handed back to
     * the adapter.
     */
    private List<MusicGroupInfo> mMusicGroupInfoList = new ArrayList<>();

    /**
     * Tracks the checked songs through onShowItemClick and selectMusicAll, and is cleared on
     * entering and leaving edit mode. The bottom-bar actions do not read it; they read the checked
     * flags through getAllSelectSong.
     */
    private ArrayList<SongsInfo> mSelectList = null;

    private MusicGroupListAdapter mMusicGroupAdapter;

    /**
     * The rows of the play list. This stays null until updataSongList or a list message supplies
     * it, and it must be set before any bottom-bar action runs, because getAllSelectSong iterates
     * it directly.
     */
    private List<SongsInfo> mSongsInfoList = null;

    /**
     * Static, so every instance shares one value; it outlives the fragment (until the next one makes
     * its view) and can be read without one through getIsEdit.
     */
    private static boolean isEdit;

    /**
     * Kept in a field so that the REMOVE_MUSIC_BACK message can dismiss the dialog that deleteData
     * opened.
     */
    private RemoveLotMusicFromGroupDialog mRemoveMusicFromGroupDialog;

    private String defaultGroupName = "全部";

    /**
     * The edit-mode action bar: onEditModel shows it on entering edit mode and hides it on
     * leaving.
     */
    private RelativeLayout bottomView;
    /**
     * The create-group dialog; message code 0 dismisses it once a group has been created.
     */
    private CreatMusicGroupDialog creatMusicGroupDialog;





    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_audio_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A new list starts outside edit mode, whatever an earlier player left in the static flag.
        isEdit = false;
        // The handlers must exist before initData, because the adapter is constructed with
        // mAudioHandler and mUiHandler.
        initHandler();
        initViewAndListener(view);
        initData();
        initListener();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            if(mAudioHandler == null){
                return;
            }
            Message message = Message.obtain();
            message.what = 50;
            message.obj = false;
            mAudioHandler.sendMessage(message);
        }
    }


    /**
     *  获取播放handler并注册界面handler
     */
    private void initHandler() {
        // audioPlayerActivity MusicPlayHandler
        mAudioHandler = ((AudioPlayerActivity)getLifecycleActivity()).getmAudioHandle();
        ((AudioPlayerActivity)getLifecycleActivity()).setUiHandler(mUiHandler);
    }

    /**
     * Binds the bottom bar and fills in its localized labels. Each action registers both its
     * container and its icon with this fragment, and onClick maps every such pair to the same
     * action.
     */
    public void initViewAndListener(View view) {
        mLvCurrentPlayList = view.findViewById(R.id.lv_current_play);
        mIvLove = view.findViewById(R.id.bottom_love_rl);
        mIvAddTo = view.findViewById(R.id.bottom_addto_rl);
        mIvRemove = view.findViewById(R.id.bottom_remove_rl);
        mIvShare = view.findViewById(R.id.bottom_share_rl);

        mIvLoveIV = view.findViewById(R.id.iv_current_love_icon);
        mIvAddToIV = view.findViewById(R.id.iv_current_MusicPlay_EditMenu_Addother_icon);
        mIvRemoveIV = view.findViewById(R.id.iv_current_MusicPlay_EditMenu_Remove_icon);
        mIvShareIV = view.findViewById(R.id.iv_current_share_icon);

        // The four labels are set in order (love, add, remove, share) on these layout ids; the
        // text assigned here is what decides which action each label describes.
        mTvLove = view.findViewById(R.id.mainframe_copy);
        mTvAdd = view.findViewById(R.id.mainframe_delete);
        mTvDelete = view.findViewById(R.id.mainframe_share);
        mTvShare = view.findViewById(R.id.mainframe_more);

        mTvLove.setText(Strings.getString(R.string.MusicPlay_EditMenu_Addlike,getLifecycleActivity()));
        mTvAdd.setText(Strings.getString(R.string.MusicPlay_EditMenu_Addother,getLifecycleActivity()));
        mTvDelete.setText(Strings.getString(R.string.MusicPlay_EditMenu_Remove,getLifecycleActivity()));
        mTvShare.setText(Strings.getString(R.string.EditModel_ToolBtn_Title_Share,getLifecycleActivity()));

        bottomView = view.findViewById(R.id.handler_music_other_layout);

        mIvLove.setOnClickListener(this);
        mIvAddTo.setOnClickListener(this);
        mIvRemove.setOnClickListener(this);
        mIvShare.setOnClickListener(this);
        mIvLoveIV.setOnClickListener(this);
        mIvAddToIV.setOnClickListener(this);
        mIvRemoveIV.setOnClickListener(this);
        mIvShareIV.setOnClickListener(this);
    }

    /**
     * The adapter may receive a null list here if updataSongList has not run yet. In that case
     * updataSongList, or a later list message, swaps the real list in.
     */
    public void initData() {
        mSelectList = new ArrayList<>();

        mAudioPlayListAdapter = new AudioPlayListAdapter(getLifecycleActivity(),  mSongsInfoList, mAudioHandler,mUiHandler);

        mLvCurrentPlayList.setAdapter(mAudioPlayListAdapter);

        mAudioPlayListAdapter.setOnShowItemClickListener(this);

        // Scrolls the list to the song the player singleton marks as current, so that song is
        // visible when the list opens.
        int currIndex = MusicPlayerInstance.getInstance().getCurIndex();

        mLvCurrentPlayList.setSelection(currIndex);

        ((AudioPlayerActivity)getLifecycleActivity()).setCurrentAdapter(mAudioPlayListAdapter);

    }


    public void initListener() {
        //list click
        mLvCurrentPlayList.setOnItemClickListener(this);
        //long press 进入编辑模式
        mLvCurrentPlayList.setOnItemLongClickListener(this);

    }

    /**
     * Created on the thread that builds the fragment, which is the main thread. It overrides
     * dispatchMessage rather than handleMessage, so every message arrives in this switch directly,
     * including any Runnable posted to it.
     */
    @SuppressLint("HandlerLeak")
    public Handler mUiHandler = new Handler() {
        @Override
        public void dispatchMessage(@NonNull Message msg) {
            switch (msg.what) {
                /**
                 *  更新歌手名称
                 */
                case CHANGE_MUSIC_UPDATA_UI:
                    // The message obj must be a String; it is passed to setSingerName before the
                    // rows are redrawn.
                    if (mAudioPlayListAdapter != null) {
                        String musicName = (String) msg.obj;
                        mAudioPlayListAdapter.setSingerName(musicName);
                        mAudioPlayListAdapter.notifyDataSetChanged();
                    }
                    break;
                /**
                 *  更新列表数据
                 */
                case UPDATA_DATA_TO_GROUP:
                    // Replaces both this fragment's list and the adapter's list. This case assumes
                    // the adapter already exists.
                    List<SongsInfo> newSongsInfoList = (List<SongsInfo>)msg.obj;
                    mSongsInfoList = newSongsInfoList;
                    mAudioPlayListAdapter.setmSongsInfoList(newSongsInfoList);
                    mAudioPlayListAdapter.notifyDataSetChanged();
                    break;

                /**
                *
                 *  编辑事件
                 *
                 */
                case JOIN_EDIT_MODEL:
                   multiMusicSelect();

                    break;
                /**
                 *  全选与取消全选
                 *
                 */
                case SELECT_ALL_MUSIC:

                    // The message obj must be the select-all TextView itself, because
                    // selectMusicAll reads and flips that view's label.
                    TextView textView = (TextView)msg.obj;
                    selectMusicAll(textView);

                    break;
                /**
                 *  完成
                 *
                 */
                case CANCEL_EDIT_MODEL:

                    cancelEditModel();

                    break;
                /**
                 * 删除元素后
                 * 更新分组
                 *
                 */
                case REMOVE_MUSIC_BACK:
                    // Arrives with obj set to the affected group. deleteData must have created
                    // mRemoveMusicFromGroupDialog before this runs, because the case dismisses it,
                    // and removeMusicBackUpdata then reloads that group's songs.
                    MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                    UtilTools.showResultToast(getLifecycleActivity(), true);
                    mRemoveMusicFromGroupDialog.dismiss();
                    MusicGroupInfo musicGroupInfo = (MusicGroupInfo)msg.obj;

                    removeMusicBackUpdata(musicGroupInfo);
                    break;

                /**
                 *  更新歌曲集合
                 *
                 */
                case UPDATA_MUSIC_LIST:
                    // Only swaps the stored list; the adapter keeps showing its old list until a
                    // later call to setmSongsInfoList.
                    List<SongsInfo> songsInfoList = (List<SongsInfo>)msg.obj;
                    mSongsInfoList = songsInfoList;
                    break;
                /**
                 *  滑动到当前播放歌曲的index上
                 *
                 */
                case UPDATA_MUSIC_SELECT:
                    int selectIndex = MusicPlayerInstance.getInstance().getCurIndex();
                    mLvCurrentPlayList.setSelection(selectIndex);
                    break;
                case SCROLL_TO_LAST:
                    // Scrolls smoothly to the last row, using the ListView's current item count.
                    mLvCurrentPlayList.smoothScrollToPosition(mLvCurrentPlayList.getCount()-1);
                    break;
                // Code 0 closes the create-group dialog and reloads the custom groups (type 2)
                // into the open group picker. mMusicGroupAdapter must already exist, so the picker
                // must have been shown.
                case 0:
                    creatMusicGroupDialog.dismiss();
                    //    创建分组 刷新列表
                    mMusicGroupInfoList.clear();

                    List<MusicGroupInfo> allGroups = DataBaseManager.getInstance().getmMusicSQLManager().getAllGroupList();

                    for(int i = 0; i < allGroups.size(); i++){
                        if(allGroups.get(i).getGroupType() == 2){
                            mMusicGroupInfoList.add(allGroups.get(i));
                        }
                    }

                    // Hands the refilled list to the adapter again before redrawing, so the new
                    // group appears in the open picker.
                    mMusicGroupAdapter.setmMusicGroupInfoList(mMusicGroupInfoList);

                    mMusicGroupAdapter.notifyDataSetChanged();

                    break;
            }
        }
    };
    private RadioGroup.OnCheckedChangeListener mChangeRadio  = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {
        }
    };

    /**
     * edit mode 取消
     */
    private void cancelEditModel(){
        // Clearing the static flag lets onItemLongClick enter edit mode again on the next long
        // press.
        isEdit = false;

        //退出编辑事件
        onEditModel(false);
    }

    /**
     * edit mode 多选
     */
    private void multiMusicSelect(){
        isEdit = true;
        //进入编辑事件
        onEditModel(true);
    }

    /**
     * edit mode 全选
     *
     */
    private void selectMusicAll(TextView textViewALL){
        // Picks a direction by comparing the label's current text with the localized strings. If
        // the label reads "select all", every unchecked song is checked and added to mSelectList
        // once, and the label flips to "unselect all"; the opposite label does the reverse. If the
        // text matches neither string, nothing changes.
        String selectAllText = Strings.getString(R.string.File_Operate_Select_All,getLifecycleActivity());
        String unselectAllText = Strings.getString(R.string.File_Operate_Unselect_All,getLifecycleActivity());

        if(selectAllText.equals(textViewALL.getText().toString())){

            for (SongsInfo songsInfo : mSongsInfoList) {
                if(!songsInfo.getIsChecked()){
                    songsInfo.setIsChecked(true);
                    if(!mSelectList.contains(songsInfo)){
                        mSelectList.add(songsInfo);
                    }
                }
            }
            mAudioPlayListAdapter.notifyDataSetChanged();

            textViewALL.setText(Strings.getString(R.string.File_Operate_Unselect_All,getLifecycleActivity()));
        }else if(unselectAllText.equals(textViewALL.getText().toString())){

            // Clears every song's flag, whatever its current state, and removes each song from
            // mSelectList if it is there.
            for (SongsInfo songsInfo : mSongsInfoList) {
                songsInfo.setIsChecked(false);
                if(mSelectList.contains(songsInfo)){
                    mSelectList.remove(songsInfo);
                }
            }
            mAudioPlayListAdapter.notifyDataSetChanged();

            textViewALL.setText(Strings.getString(R.string.File_Operate_Select_All,getLifecycleActivity()));
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // instrut to play the cache list what you choose
        int preMusicIndex = MusicPlayerInstance.getInstance().getCurIndex();
        // A message is sent only if the tapped row is not already playing. For example, with
        // current index 3, tapping row 3 does nothing, while tapping row 5 sends code 9 with arg1
        // = 5.
        if(preMusicIndex != position) {
            Message message = new Message();
            message.what = 9;
            message.arg1 = position;

            mAudioHandler.sendMessage(message);
        }
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        //编辑状态下不处理长按，否则进入编辑状态
        if (isEdit) {
            // Returning false leaves the long press unconsumed while already in edit mode.
            return false;
        } else {
            // Edit mode is requested through the player handler, not applied here; the switch into
            // edit mode itself happens when mUiHandler receives JOIN_EDIT_MODEL.
            mAudioHandler.sendEmptyMessage(JOIN_EDIT_MODEL);
            return true;
        }

    }

    @Override
    public void onClick(View v) {
        // Each bottom action has two ids, its container and its icon. The last two cases come from
        // the picker dialog's cancel and create views. mAddTitle also registers this listener but
        // has no case here, so taps on it do nothing.
        switch (v.getId()) {
            //add to
            case R.id.bottom_addto_rl:
            case R.id.iv_current_MusicPlay_EditMenu_Addother_icon:
                add2Group();
            break;
            //love to
            case R.id.bottom_love_rl:
            case R.id.iv_current_love_icon:
                add2Love();
            break;
            //delete
            case R.id.bottom_remove_rl:
            case R.id.iv_current_MusicPlay_EditMenu_Remove_icon:
                deleteData();
            break;
            //分享
            case R.id.bottom_share_rl:
            case R.id.iv_current_share_icon:
                shareData();
            break;
            case R.id.tv_add_other_group_cancel:
                dialog.dismiss();
                break;
            case R.id.tv_creat_group:
                // The dialog is given mUiHandler; mUiHandler's code 0 case closes the dialog and
                // reloads the picker's groups.
                creatMusicGroupDialog = new CreatMusicGroupDialog(getLifecycleActivity(), R.style.wdDialog,mUiHandler);
                creatMusicGroupDialog.show();
                creatMusicGroupDialog.setCanceledOnTouchOutside(false);
                break;
        }
    }

    /**
     * The parameter shadows the static isEdit and does not set it; callers set the flag
     * themselves. Entering edit mode unchecks every row, collapses it and shows its checkbox.
     * Leaving only hides the checkboxes and collapses the rows, so checked flags persist until the
     * next entry. With a null list the method returns before the bottom bar or long-click setting
     * change.
     */
    @Override
    public void onEditModel(boolean isEdit) {
        //遍历所有元素，设置是否选中设置为false 以及显示状态设置为true
        if(mSongsInfoList == null){
            return;
        }

        if(isEdit){
            mSelectList.clear();
            for (SongsInfo songsInfo : mSongsInfoList) {
                songsInfo.setIsChecked(false);
                songsInfo.setIsOpenMore(false);
                songsInfo.setShowCb(true);
            }
            mAudioPlayListAdapter.notifyDataSetChanged();
            mLvCurrentPlayList.setLongClickable(false);
            bottomView.setVisibility(View.VISIBLE);
        }else{
            mSelectList.clear();
            for (SongsInfo songsInfo : mSongsInfoList) {
                songsInfo.setShowCb(false);
                songsInfo.setIsOpenMore(false);
            }
            mAudioPlayListAdapter.notifyDataSetChanged();
            mLvCurrentPlayList.setLongClickable(true);
            bottomView.setVisibility(View.GONE);
        }
    }

    @Override
    public void add2Group() {

        // Every action starts with the same guard: with no checked song, it shows a toast and
        // stops.
        List<SongsInfo> songsInfoList = getAllSelectSong();

        if(songsInfoList.size()== 0){
            Toast.makeText(getLifecycleActivity(), Strings.getString(R.string.MusicPlay_Choose_TipMessage, getLifecycleActivity()),Toast.LENGTH_SHORT).show();
            return;
        }

        showGroupListDialog(songsInfoList);
    }

    /**
     * 从歌单中删除
     */
    @Override
    public void deleteData() {

        List<SongsInfo> songsInfoList = getAllSelectSong();

        if(songsInfoList.size() == 0){
            Toast.makeText(getLifecycleActivity(), Strings.getString(R.string.MusicPlay_Choose_TipMessage, getLifecycleActivity()),Toast.LENGTH_SHORT).show();
            return;
        }

        //获取列表名称类型 及所在设备的uuid
        String uuid = AudioPlayerActivity.mDeviceSn;
        // Derives the group type from the name of the group the activity is playing. A name equal
        // to the localized "all" title gives 0, one equal to the love label gives 1, and any other
        // name gives 2; for example, the love label yields type 1.
        String groupName = ((AudioPlayerActivity)getLifecycleActivity()).getCurrPlayMusicGroupName();

        int currPlayMusicGroupType = 0;

        //获取group类型: 0 全部, 1 喜欢, 2 其他
        if(groupName.equals(Strings.getString(R.string.MusicPlay_AllGroup_Title, getLifecycleActivity()))){
            currPlayMusicGroupType = 0;
        }else if(groupName.equals(Strings.getString(R.string.MusicPlay_EditMenu_Addlike, getLifecycleActivity()))){
            currPlayMusicGroupType = 1;
        }else{
            currPlayMusicGroupType = 2;
        }

        //获取groupId
        int groupId = DataBaseManager.getInstance().getmMusicSQLManager().getGroupId(currPlayMusicGroupType, groupName, uuid);

        MusicGroupInfo musicGroupInfo = new MusicGroupInfo(groupId,currPlayMusicGroupType,groupName,uuid);

        // The removal itself is left to the dialog, which receives the checked songs, the group
        // and mUiHandler.
        mRemoveMusicFromGroupDialog = new RemoveLotMusicFromGroupDialog(getLifecycleActivity(), R.style.wdDialog, songsInfoList, musicGroupInfo, mUiHandler);

        mRemoveMusicFromGroupDialog.show();
        mRemoveMusicFromGroupDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void shareData() {

        List<SongsInfo> songsInfoList = getAllSelectSong();

        if(songsInfoList.size() == 0){
            Toast.makeText(getLifecycleActivity(), Strings.getString(R.string.MusicPlay_Choose_TipMessage, getLifecycleActivity()),Toast.LENGTH_SHORT).show();
            return;
        }

        // Only a single checked song is forwarded to the player handler for sharing, as code 51
        // with its FileNode; with more than one, the branch below only re-enables the share
        // button.
        if(songsInfoList.size() == 1){
            FileNode fileNode= songsInfoList.get(0).getFileNode();
            //交给播放界面分享该歌曲
            Message message = Message.obtain();
            message.what = 51;
            message.obj = fileNode;
            mAudioHandler.sendMessage(message);
        }else{

            mIvShare.setEnabled(true);
        }
    }

    @Override
    public void add2Love(){
        List<SongsInfo> allSelectSong = getAllSelectSong();

        if(allSelectSong.size()== 0){
            Toast.makeText(getLifecycleActivity(), Strings.getString(R.string.MusicPlay_Choose_TipMessage, getLifecycleActivity()),Toast.LENGTH_SHORT).show();
            return;
        }

        // Each checked song is added to type 1 under the localized love label, one database call
        // per song, on the calling thread, between showing and hiding the progress dialog.
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);

        for (SongsInfo songsInfo : allSelectSong) {

            int songId = songsInfo.getSongId();
            String uuid = songsInfo.getUuid();
            // 1 = 喜欢分组
            int groupType = 1;
            String groupName = Strings.getString(R.string.MusicPlay_EditMenu_Addlike, getLifecycleActivity());

            DataBaseManager.getInstance().getmMusicSQLManager().addSong2Group(songId, groupType, uuid, groupName);
        }

        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);

        Toast.makeText(getLifecycleActivity(), Strings.getString(R.string.MusicPlay_AddSuccess_TipMessage, getLifecycleActivity()),Toast.LENGTH_SHORT).show();
    }

    private void showGroupListDialog(List<SongsInfo> songsInfoList) {

        LinearLayout linearLayout = (LinearLayout)View.inflate(getLifecycleActivity(), R.layout.add_music_to_othergroup, null);

        // The content view is set after show(), once the AlertDialog has built its own layout, so
        // that the custom layout replaces it rather than being replaced by it.
        dialog = new AlertDialog.Builder(new ContextThemeWrapper(getLifecycleActivity(), R.style.wdDialog)).create();
        dialog.show();

        dialog.getWindow().setContentView(linearLayout);
        Window window = dialog.getWindow();
        // Bottom gravity, zero decor padding and full width make the dialog sit as a sheet across
        // the bottom of the screen.
        window.setGravity(Gravity.BOTTOM);
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        dialog.setCanceledOnTouchOutside(false);

        // Views come first because initDialogListViewData sets its adapter on mGroupList.
        initDialogViewAndListener(linearLayout, songsInfoList);
        initDialogListViewData();

    }

    /**
     * Keeps only custom groups (type 2). "All" and love are left out of the list, and the love row
     * is hidden in initDialogViewAndListener.
     */
    private void initDialogListViewData() {

        //重置属性内容
        mMusicGroupInfoList.clear();

        List<MusicGroupInfo> allGroups = DataBaseManager.getInstance().getmMusicSQLManager().getAllGroupList();

        for(int i = 0; i < allGroups.size(); i++){
            if(allGroups.get(i).getGroupType() == 2){
                mMusicGroupInfoList.add(allGroups.get(i));
            }
        }

        mMusicGroupAdapter = new MusicGroupListAdapter(getLifecycleActivity(), mMusicGroupInfoList);

        mGroupList.setAdapter(mMusicGroupAdapter);

    }

    private void initDialogViewAndListener(LinearLayout linearLayout, List<SongsInfo> songsInfoList) {
        mAddTitle = linearLayout.findViewById(R.id.add_other_group);

        mGroupList = linearLayout.findViewById(R.id.tv_add_other_group_list);

        mCreatGroup = linearLayout.findViewById(R.id.tv_creat_group);

        TextView tvAddLoveGroup = linearLayout.findViewById(R.id.tv_add_love_group);
        View view_line1 = linearLayout.findViewById(R.id.view_line1);

        mCancelDialog = linearLayout.findViewById(R.id.tv_add_other_group_cancel);

        //隐藏长列表填充项
        tvAddLoveGroup.setVisibility(View.GONE);
        view_line1.setVisibility(View.GONE);

        //设置语言内容
        mAddTitle.setText(Strings.getString(R.string.MusicPlay_Add_Group_Title, getLifecycleActivity()));

        // The create label is prefixed with a plus sign.
        mCreatGroup.setText("+"+ Strings.getString(R.string.MusicPlay_Create_NewGroup, getLifecycleActivity()));

        mCancelDialog.setText(Strings.getString(R.string.App_Button_Cancel, getLifecycleActivity()));

        //设置监听
        mAddTitle.setOnClickListener(this);

        mCreatGroup.setOnClickListener(this);

        mCancelDialog.setOnClickListener(this);

        //列表的点击事件
        mGroupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                /*
                    songsInfoList  选中的歌曲

                    mMusicGroupInfoList[position] 代表一个分组信息

                 */

                MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);

                // Every checked song is added to the one tapped group. For example, three checked
                // songs and position 1 make three addSong2Group calls, each with that group's type
                // and name.
                for (SongsInfo songsInfo : songsInfoList) {

                    //待添加到分区的歌曲集合

                    int songId = songsInfo.getSongId();
                    String uuid = songsInfo.getUuid();

                    MusicGroupInfo musicGroupInfo = mMusicGroupInfoList.get(position);

                    int groupType = musicGroupInfo.getGroupType();
                    String groupName = musicGroupInfo.getGroupName();

                    DataBaseManager.getInstance().getmMusicSQLManager().addSong2Group(songId, groupType, uuid, groupName);
                }

                MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);

                //设置成功弹窗
                Toast.makeText(getLifecycleActivity(), Strings.getString(R.string.MusicPlay_AddSuccess_TipMessage, getLifecycleActivity()),Toast.LENGTH_SHORT).show();
                //关闭弹窗
                dialog.dismiss();

            }
        });

    }

    /**
     * Reads the checked flags rather than mSelectList and builds a new list each time, in
     * play-list order. An empty result makes the callers show a toast and stop.
     */
    private List<SongsInfo> getAllSelectSong(){
        List<SongsInfo> list = new ArrayList<>();
        for (SongsInfo songsInfo : mSongsInfoList) {
            if(songsInfo.getIsChecked()){
                list.add(songsInfo);
            }
        }
        return list;
    }


    /**
     * Keeps mSelectList in step with the checkbox state the adapter reports for a row; the
     * contains checks stop a song from being added twice or removed when absent.
     */
    @Override
    public void onShowItemClick(SongsInfo songsInfo) {

        if(songsInfo.getIsChecked()){

            if(!mSelectList.contains(songsInfo)){
                mSelectList.add(songsInfo);
            }

        }else {
            if(mSelectList.contains(songsInfo)){
                mSelectList.remove(songsInfo);
            }
        }
    }

    /**
     * May run before the view exists. In that case the list is only stored and initData hands it
     * to the adapter; otherwise the adapter is updated and redrawn right away.
     */
    public void updataSongList(List<SongsInfo> songsInfoList){

        if(mAudioPlayListAdapter == null){

            //adapter 尚未建立，建立之后再显示到屏幕上
            this.mSongsInfoList = songsInfoList;

        }else {
            // 重置播放集合
            this.mSongsInfoList = songsInfoList;

            mAudioPlayListAdapter.setmSongsInfoList(mSongsInfoList);

            mAudioPlayListAdapter.notifyDataSetChanged();

        }

    }

    private void removeMusicBackUpdata(MusicGroupInfo musicGroupInfo){

        int groupId = musicGroupInfo.getGroupId();

        String uuid = musicGroupInfo.getUuid();

        String groupName = musicGroupInfo.getGroupName();

        if(groupName.equals(Strings.getString(R.string.MusicPlay_AllGroup_Title, getLifecycleActivity()))){
            // Both branches reload the group's songs from the database by device uuid and group
            // id.
            mSongsInfoList = DataBaseManager.getInstance().getmMusicSQLManager().getGrooupMusics(uuid, groupId);
        }else{

            mSongsInfoList = DataBaseManager.getInstance().getmMusicSQLManager().getGrooupMusics(uuid, groupId);

        }

        //构造 音乐列表
        List<FileNode> musicLists = new ArrayList<>();
        //设置当前index
        String curMusicName = MusicPlayerInstance.getInstance().getCurMusicName();

        // Marks the playing song in the adapter by the name the player singleton reports as
        // current.
        mAudioPlayListAdapter.setCurPlaySong(curMusicName);

        int index = 0;

        for(int i = 0; i< mSongsInfoList.size();i++){

            SongsInfo songsInfo = mSongsInfoList.get(i);

            // The checkboxes stay visible because the list is still in edit mode after the
            // removal.
            songsInfo.setShowCb(true);

            musicLists.add(songsInfo.getFileNode());

            // Finds the new index of the playing song by name. For example, with songs [A, B, C]
            // and B playing, the index becomes 1; if the name is absent it stays 0, and if it
            // repeats, the last match wins.
            if(songsInfo.getSongName().equals(curMusicName)){
                index = i;
            }
        }

        // The player's file list and its current index are reset together, so the index refers to
        // the rebuilt list.
        MusicPlayerInstance.getInstance().setData(musicLists);
        MusicPlayerInstance.getInstance().setCurIndex(index);

        mAudioPlayListAdapter.setmSongsInfoList(mSongsInfoList);

        //刷新列表
        mAudioPlayListAdapter.notifyDataSetChanged();

    }

    /**
     * Reads the shared static flag without needing an instance.
     */
    public static boolean getIsEdit(){
        return isEdit;
    }

    /**
     * Returns the host activity, which is null while the fragment is detached. Callers cast it to
     * AudioPlayerActivity or pass it as a Context.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
