/*
 * Shows each group's name in item_music_group rows for the add-to-group dialog, read from the list
 * given last. The caller must redraw after setting a new list.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;

import java.util.List;

/**
 * The user's groups in the add-to-group dialog.
 */
public class MusicGroupListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MusicGroupInfo> mMusicGroupInfoList;

    public MusicGroupListAdapter(Context context, List<MusicGroupInfo> musicGroupInfoList) {
        mContext = context;
        mMusicGroupInfoList = musicGroupInfoList;
    }

    public void setmMusicGroupInfoList(List<MusicGroupInfo> musicGroupInfoList) {
        mMusicGroupInfoList = musicGroupInfoList;
    }

    @Override
    public int getCount() {
        // The list must not be null here.
        return mMusicGroupInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mMusicGroupInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_music_group, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.item_group_name)).setText(mMusicGroupInfoList.get(position).getGroupName());
        // The layout is shared with the group list, where this icon marks the group that is
        // playing; here it is always hidden, on recycled rows too.
        convertView.findViewById(R.id.item_group_playing).setVisibility(View.GONE);
        return convertView;
    }
}
