/*
 * Feeds a grid with one cell per entry of the icons array, labelled from the notices array. The
 * three flags set by the owner change only how cells are drawn. When mEnable is false, cells are
 * dimmed to 0.4 alpha and icons are never selected. mSelectAll marks icons selected, and mReadonly
 * hides every cell past index 3. As with any BaseAdapter, a changed flag shows only after the grid
 * is refreshed.
 */
package com.valsadex.uirelated.functionview.filemanager.complexmainpage;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;

/**
 * The main tab's function grid. An icon of -1 is an empty cell that fills the grid's last row.
 * Entries are dimmed while not enabled (no card); taps still reach the grid, which answers them.
 * A read-only disk keeps only the four list entries.
 */
public class ComplexTypeSelectAdapter extends BaseAdapter {
	private Context mContext;
	private String[] mNotices;
	private int[] mIcons;
	private boolean mEnable;
	private boolean mSelectAll;
	private boolean mReadonly;

	public ComplexTypeSelectAdapter(Context context, String[] notices, int[] icons) {
		mContext = context;
		mNotices = notices;
		mIcons = icons;
	}

	public void setmEnable(boolean enable) {
		mEnable = enable;
	}

	public void setSelectAll(boolean selectAll) {
		mSelectAll = selectAll;
	}

	public void setReadonly(boolean readonly) {
		mReadonly = readonly;
	}

	@Override
	public int getCount() {
		// The count follows the icons, which may outnumber the notices; the extra cells are the -1
		// fillers.
		return mIcons.length;
	}

	@Override
	public Object getItem(int position) {
		// Filler positions past the end of the notices give null.
		return position < mNotices.length ? mNotices[position] : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_complex_type_select, null);
		}
		ImageView icon = convertView.findViewById(R.id.complex_type_icon);
		TextView text = convertView.findViewById(R.id.complex_type_text);
		// Hidden cells are INVISIBLE rather than GONE, so the grid keeps their space. With
		// read-only set, only positions 0 to 3 are drawn.
		boolean empty = mIcons[position] == -1 || (mReadonly && position > 3);
		if (empty) {
			convertView.setVisibility(View.INVISIBLE);
			return convertView;
		}
		// A recycled cell may come back invisible, so its visibility is always set again.
		convertView.setVisibility(View.VISIBLE);
		icon.setImageResource(mIcons[position]);
		// An icon is selected only when select-all and enabled are both set.
		icon.setSelected(mSelectAll && mEnable);
		text.setText(mNotices[position]);
		convertView.setAlpha(mEnable ? 1f : 0.4f);
		return convertView;
	}
}
