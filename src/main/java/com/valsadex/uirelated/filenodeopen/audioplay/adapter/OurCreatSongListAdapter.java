/*
 * Shows the user's groups in item_music_group rows and marks, with the playing icon, the one whose
 * name equals mCurPlayGroup. Both setters only swap fields, so the list redraws only after
 * notifyDataSetChanged.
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
 * The user's groups in the group list; the one playing is marked.
 */
public class OurCreatSongListAdapter extends BaseAdapter {

    private Context mContext;
    private List<MusicGroupInfo> mGroupInfos;
    /**
     * Name of the group whose songs are playing; rows are matched to it by name.
     */
    private String mCurPlayGroup;

    public OurCreatSongListAdapter(Context context, List<MusicGroupInfo> groupInfos) {
        mContext = context;
        mGroupInfos = groupInfos;
    }

    public void setmGroupInfos(List<MusicGroupInfo> groupInfos) {
        mGroupInfos = groupInfos;
    }

    public void setCurPlayGroup(String curPlayGroup) {
        mCurPlayGroup = curPlayGroup;
    }

    @Override
    public int getCount() {
        return mGroupInfos.size();
    }

    @Override
    public Object getItem(int position) {
        return mGroupInfos.get(position);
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
        String groupName = mGroupInfos.get(position).getGroupName();
        ((TextView) convertView.findViewById(R.id.item_group_name)).setText(groupName);
        // Set or cleared on each bind because rows are recycled. A null mCurPlayGroup marks no
        // row, and groups that share a name would both be marked.
        convertView.findViewById(R.id.item_group_playing).setVisibility(groupName.equals(mCurPlayGroup) ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
