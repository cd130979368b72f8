/*
 * Binds SongsInfo rows to the item_audio_play layout. AudioPlayerActivity sets the current song's
 * name and its singer, and getView compares each row's file name with that name to colour it, show
 * the singer and show the playing icon. Each row's check box follows the SongsInfo flags; a click
 * copies the box's state back and reports the song to the listener. The setters only swap fields,
 * so the caller must call notifyDataSetChanged for the list to redraw.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;

import java.util.List;

/**
 * The songs of the play list: the current one is marked and shows its singer; in edit mode each
 * row has a check box.
 */
public class AudioPlayListAdapter extends BaseAdapter {

    public interface OnShowItemClickListener {
        void onShowItemClick(SongsInfo songsInfo);
    }

    private Context mContext;
    /**
     * Held by reference; a null list counts as empty.
     */
    private List<SongsInfo> mSongsInfoList;
    private String mCurPlaySong;
    private String mSingerName;
    private OnShowItemClickListener mOnShowItemClickListener;

    public AudioPlayListAdapter(Context context, List<SongsInfo> songsInfoList, Handler audioHandler, Handler uiHandler) {
        mContext = context;
        mSongsInfoList = songsInfoList;
    }

    public void setmSongsInfoList(List<SongsInfo> songsInfoList) {
        mSongsInfoList = songsInfoList;
    }

    public void setCurPlaySong(String curPlaySong) {
        mCurPlaySong = curPlaySong;
    }

    public void setSingerName(String singerName) {
        mSingerName = singerName;
    }

    public void setOnShowItemClickListener(OnShowItemClickListener listener) {
        mOnShowItemClickListener = listener;
    }

    @Override
    public int getCount() {
        // A null list shows no rows.
        return mSongsInfoList == null ? 0 : mSongsInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return mSongsInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Rows are recycled, so every view below is set on each bind, including the ones that
            // end up hidden.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_audio_play, parent, false);
        }
        SongsInfo songsInfo = mSongsInfoList.get(position);
        TextView name = convertView.findViewById(R.id.item_audio_name);
        TextView singer = convertView.findViewById(R.id.item_audio_singer);
        ImageView playing = convertView.findViewById(R.id.item_audio_playing);
        CheckBox checkBox = convertView.findViewById(R.id.item_audio_cb);

        // Matched by file name: two songs with the same name are both marked, and a null
        // mCurPlaySong marks none.
        boolean isCurrent = songsInfo.getSongName().equals(mCurPlaySong);
        name.setText(songsInfo.getSongName());
        name.setTextColor(mContext.getResources().getColor(isCurrent ? R.color.apptakeaction : R.color.apptextblack));
        singer.setText(mSingerName);
        // The singer shows only on the current row, and only when one was found.
        singer.setVisibility(isCurrent && mSingerName != null && !mSingerName.isEmpty() ? View.VISIBLE : View.GONE);
        playing.setVisibility(isCurrent ? View.VISIBLE : View.GONE);

        checkBox.setVisibility(songsInfo.getShowCb() ? View.VISIBLE : View.GONE);
        checkBox.setChecked(songsInfo.getIsChecked());
        // A new listener is set on each bind, since a recycled box would otherwise report the song
        // it showed before. The item listener must be set before any box can be clicked.
        checkBox.setOnClickListener(v -> {
            songsInfo.setIsChecked(checkBox.isChecked());
            mOnShowItemClickListener.onShowItemClick(songsInfo);
        });
        return convertView;
    }
}
