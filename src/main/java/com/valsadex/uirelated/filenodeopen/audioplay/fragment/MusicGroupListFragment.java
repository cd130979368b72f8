/*
 * Shows the music player's group list: an all-songs entry and a liked-songs entry with their song
 * counts, plus a list of groups whose type is 2, all read from the music database for the device
 * in AudioPlayerActivity.mDeviceSn. onViewCreated sets things up in a fixed order: it takes the
 * host activity's audio handler, finds the views, loads data, then attaches listeners. Taps pass a
 * non-empty song list to the host activity, or show an empty-list toast. The create entry opens
 * CreatMusicGroupDialog with mHandler, whose message 0 closes the dialog and reloads the type-2
 * list. Every cast assumes the host is an AudioPlayerActivity.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.fragment;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.uirelated.filenodeopen.audioplay.AudioPlayerActivity;
import com.valsadex.uirelated.filenodeopen.audioplay.adapter.OurCreatSongListAdapter;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.dialog.CreatMusicGroupDialog;
import com.valsadex.uirelated.filenodeopen.audioplay.handler.MusicPlayerInstance;
import com.valsadex.uirelated.otherabout.Language.Strings;

import java.util.ArrayList;
import java.util.List;

public class MusicGroupListFragment extends Fragment implements View.OnClickListener  , AdapterView.OnItemClickListener {

    private TextView mTvAllSongs , mTvLoveSongs , mTvCreatGroup  , mOurPlayList ;

    private ListView mOurGroupList;

    private Handler mAudioHandler ;

    private ImageView mPlayIconAll  , mPlayIconLove;

    private CreatMusicGroupDialog creatMusicGroupDialog ;

    private OurCreatSongListAdapter mOurCreatSongListAdapter ;
    /**
     * Holds only type-2 groups, in the order the database returns them; onItemClick indexes it by
     * row position, so the adapter's rows must follow this list's order.
     */
    private List<MusicGroupInfo> mMusicGroupInfoList = new ArrayList<>();

    /**
     * Filled by initData; onClick reads their sizes, so it needs initData to have run first.
     */
    private List<SongsInfo> allSongsList ;
    private  List<SongsInfo> loveSongsList ;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_musicgroup_list, container, false);
       return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Order matters: initData writes into the views found by initView, and listeners go on
        // only after the song lists they read exist.
        initHandler();
        initView(view);
        initData();
        initListener();
    }



   @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser){
            // mAudioHandler is set first in onViewCreated, so null here means the views and lists
            // are not set up yet and initData would fail on them.
            if(mAudioHandler== null){
                return ;
            }
            // Notifies the host's audio handler, then re-runs initData so counts, play icons and
            // the group list match the current database and playing group.
            Message msg = Message.obtain();
            msg.what= 50;
            msg.obj = true;

            mAudioHandler.sendMessage(msg);
            initData();
        }
    }
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment; message
     * 0 is the refresh path handed to CreatMusicGroupDialog.
     */
    private Handler mHandler = new Handler(){

        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what){
                case 0:

                    creatMusicGroupDialog.dismiss();
                    // Refills the list in place with the same type-2 filter as initData and pushes
                    // it to the existing adapter, instead of building a new adapter.
                    mMusicGroupInfoList.clear();
                    List<MusicGroupInfo> groupList = DataBaseManager.getInstance().getmMusicSQLManager().getAllGroupList();
                    for (MusicGroupInfo musicGroupInfo : groupList) {
                        if(musicGroupInfo.getGroupType()==2){
                            mMusicGroupInfoList.add(musicGroupInfo);
                        }
                    }

                    mOurCreatSongListAdapter.setmGroupInfos(mMusicGroupInfoList);
                    mOurCreatSongListAdapter.notifyDataSetChanged();
                    break;
            }
        }
    };
    private void initHandler() {
        // Throws ClassCastException if the host is any other activity.
        mAudioHandler = ((AudioPlayerActivity)getLifecycleActivity()).getmAudioHandle();

    }

    private void initView(View view) {

        mTvAllSongs = view.findViewById(R.id.tv_songlist_all);
        mTvLoveSongs = view.findViewById(R.id.tv_songlist_love);
        mTvCreatGroup = view.findViewById(R.id.tv_songlist_newlist);
        mOurGroupList = view.findViewById(R.id.lv_new_songlist);
        mOurPlayList = view.findViewById(R.id.our_creat_list);
        mPlayIconAll = view.findViewById(R.id.iv_play_icon_all);
        mPlayIconLove = view.findViewById(R.id.iv_play_icon_love);


        String newlist = Strings.getString(R.string.MusicPlay_Create_NewGroup , getLifecycleActivity());
        mTvCreatGroup.setText(newlist);

        mOurPlayList.setText(Strings.getString(R.string.MusicPlay_CustomGroup_Title , getLifecycleActivity()));

    }

    private void initData() {
        // All group and song lookups in this method are scoped to the device id held statically by
        // AudioPlayerActivity.
        String uuid = AudioPlayerActivity.mDeviceSn;

        String allGroupName = Strings.getString(R.string.MusicPlay_AllGroup_Title , getLifecycleActivity());
        // The all-songs and liked-songs groups are found by passing type 0 or 1 together with the
        // localized title.
        int allId = DataBaseManager.getInstance().getmMusicSQLManager().getGroupId(0 , allGroupName , uuid);
        allSongsList = DataBaseManager.getInstance().getmMusicSQLManager().getGrooupMusics( uuid  ,  allId);
        // The label is the title followed by the count in brackets; for example, 12 songs gives
        // "<title>(12)".
        mTvAllSongs.setText(Strings.getString(R.string.MusicPlay_AllGroup_Title , getLifecycleActivity())+ "(" + allSongsList.size() + ")");

        String lovelistName = Strings.getString(R.string.MusicPlay_EditMenu_Addlike , getLifecycleActivity());
        int loveId = DataBaseManager.getInstance().getmMusicSQLManager().getGroupId(1 ,lovelistName , uuid);
        loveSongsList= DataBaseManager.getInstance().getmMusicSQLManager().getGrooupMusics( uuid  ,  loveId);
        mTvLoveSongs.setText(Strings.getString(R.string.MusicPlay_EditMenu_Addlike , getLifecycleActivity()) + "(" + loveSongsList.size() + ")");


        // The playing group is compared by localized name, so an icon shows only on the entry
        // whose title matches it.
        String playingGroupName = ((AudioPlayerActivity)getLifecycleActivity()).getCurrPlayMusicGroupName();
        // 更新播放状态
        if (playingGroupName.equals(Strings.getString(R.string.MusicPlay_AllGroup_Title , getLifecycleActivity()))){
            mPlayIconAll.setVisibility(View.VISIBLE);
            changePlayIconStatus();
        }else{
            mPlayIconAll.setVisibility(View.GONE);
        }


        // 更新收藏播放状态
        if (playingGroupName.equals(Strings.getString(R.string.MusicPlay_EditMenu_Addlike , getLifecycleActivity()))){
            mPlayIconLove.setVisibility(View.VISIBLE);
            changeLoveIconStatus    ();
        }else{
            mPlayIconLove.setVisibility(View.GONE);
        }

        mMusicGroupInfoList.clear();
        List<MusicGroupInfo> groupList = DataBaseManager.getInstance().getmMusicSQLManager().getAllGroupList();
        for (MusicGroupInfo musicGroupInfo : groupList) {
            if(musicGroupInfo.getGroupType()==2){
                mMusicGroupInfoList.add(musicGroupInfo);
            }
        }
        // A new adapter is built on each call, told which group name is playing, and then set on
        // the list.
        mOurCreatSongListAdapter = new OurCreatSongListAdapter(getLifecycleActivity() , mMusicGroupInfoList);
        mOurCreatSongListAdapter.setCurPlayGroup(playingGroupName);
        mOurGroupList.setAdapter(mOurCreatSongListAdapter);
    }


    /**
     * When playing, shows the icon and starts its frame animation; the cast needs
     * music_play_animation_cur to be an animation-list. When paused, it swaps in the static icon
     * and leaves visibility as initData set it.
     */
    public void changePlayIconStatus(){
        boolean isPlaying = MusicPlayerInstance.getInstance().getMusicStatus();


        if(isPlaying){
            mPlayIconAll.setVisibility(View.VISIBLE);
            mPlayIconAll.setImageResource(R.drawable.music_play_animation_cur);
            AnimationDrawable ani = (AnimationDrawable) mPlayIconAll.getDrawable();
            ani.start();
        }else{
            mPlayIconAll.setImageResource(R.drawable.ic_playing_btn);

        }


    }

    /**
     * Same logic as changePlayIconStatus, applied to the liked-songs icon.
     */
    public void changeLoveIconStatus(){
        boolean isPlaying = MusicPlayerInstance.getInstance().getMusicStatus();


        if(isPlaying){
            mPlayIconLove.setVisibility(View.VISIBLE);
            mPlayIconLove.setImageResource(R.drawable.music_play_animation_cur);
            AnimationDrawable ani = (AnimationDrawable) mPlayIconLove.getDrawable();
            ani.start();
        }else{
            mPlayIconLove.setImageResource(R.drawable.ic_playing_btn);

        }


    }

    private void initListener() {
        mTvAllSongs.setOnClickListener(this);
        mTvLoveSongs.setOnClickListener(this);
        mTvCreatGroup.setOnClickListener(this);
        mOurGroupList.setOnItemClickListener( this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){

            case R.id.tv_songlist_all:
                // Empty groups never open a page; a toast is shown instead.
                if(allSongsList.size()>0){
                    ((AudioPlayerActivity)getLifecycleActivity()).changAllMusicPage(allSongsList);

                }else{
                    Toast.makeText(getLifecycleActivity() , Strings.getString(R.string.MusicPlay_Group_List_Empt,getLifecycleActivity()),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_songlist_love:
                if(loveSongsList.size()>0){
                    ((AudioPlayerActivity)getLifecycleActivity()).changLoveMusicPage(loveSongsList);
                }else{
                    Toast.makeText(getLifecycleActivity() , Strings.getString(R.string.MusicPlay_Group_List_Empt,getLifecycleActivity()),Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.tv_songlist_newlist:
                showCreatDialog();
                break;
            default:
                break;
        }


    }


    public void showCreatDialog( ) {

        // A new dialog is built on each tap and given mHandler, so message 0 dismisses the latest
        // instance and refreshes the list.
        creatMusicGroupDialog = new CreatMusicGroupDialog(getLifecycleActivity() , R.style.wdDialog , mHandler);

        creatMusicGroupDialog.show();
        creatMusicGroupDialog.setCanceledOnTouchOutside(false);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MusicGroupInfo groupInfo = mMusicGroupInfoList.get(position);

        // Songs are loaded fresh on each tap, using the group's own uuid and id rather than the
        // device id used by initData.
        List<SongsInfo> groupSongs = DataBaseManager.getInstance().getmMusicSQLManager().getGrooupMusics( groupInfo.getUuid()  ,  groupInfo.getGroupId());

        if(groupSongs.size()>0){
            ((AudioPlayerActivity)getLifecycleActivity()).changOurMusicPage(groupSongs,groupInfo );

        }else{
            Toast.makeText(getLifecycleActivity() , Strings.getString(R.string.MusicPlay_Group_List_Empt,getLifecycleActivity()),Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Returns the host activity; it is null while the fragment is detached.
     */
    private androidx.fragment.app.FragmentActivity getLifecycleActivity() {
        return getActivity();
    }
}
