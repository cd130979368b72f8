/*
 * Binds a list of FileNodes to item_file_node rows for the folder pages, the DLNA list and the
 * path chooser. It keeps the caller's list object, so callers change that list and then call
 * notifyDataSetChanged. setEditMode makes that call itself. Each row shows a file or folder icon,
 * the name, a size for files only, and a check box that follows the node's selected flag.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow;

import android.content.Context;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.util.List;

/**
 * Rows of FileNodes: icon, name, size, and a check box in edit mode.
 */
public class FileListAdapter extends BaseAdapter {

    private final Context mContext;
    private final List<FileNode> mList;
    private boolean mIsEditMode;

    public FileListAdapter(Context context, List<FileNode> list) {
        mContext = context;
        mList = list;
    }

    public void setEditMode(boolean editMode) {
        mIsEditMode = editMode;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public FileNode getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is. Every view in it is set again below, so nothing from
        // its previous node remains.
        if (convertView == null) {
            convertView = View.inflate(mContext, R.layout.item_file_node, null);
        }
        // Folders get an empty info text, so a reused file row does not keep its old size.
        FileNode node = mList.get(position);
        ((ImageView) convertView.findViewById(R.id.file_item_icon))
                .setImageResource(node.ismIsFile() ? R.drawable.file_type_file : R.drawable.file_type_folder);
        ((TextView) convertView.findViewById(R.id.file_item_name)).setText(node.getmFileName());
        ((TextView) convertView.findViewById(R.id.file_item_info))
                .setText(node.ismIsFile() ? Formatter.formatFileSize(mContext, node.getmFileSize()) : "");
        CheckBox check = convertView.findViewById(R.id.file_item_check);
        check.setVisibility(mIsEditMode ? View.VISIBLE : View.GONE);
        // The checked state is set even while the box is hidden, so the row is right as soon as
        // edit mode shows it.
        check.setChecked(node.ismIsSelected());
        return convertView;
    }
}
