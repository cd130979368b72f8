/*
 * Feeds the settings list from a list of WSBean rows, drawing each into item_ws_setting with its
 * title and either its value or a progress bar. setmSettingItems only swaps the list; as with any
 * BaseAdapter, the list redraws only after notifyDataSetChanged.
 */
package com.valsadex.uirelated.functionview.appsystem.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.bean.WSBean;

import java.util.ArrayList;

/**
 * The settings rows: title, value, and a small progress bar while the value is being counted.
 */
public class WSAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<WSBean> mSettingItems;

	public WSAdapter(Context context, ArrayList<WSBean> settingItems) {
		mContext = context;
		mSettingItems = settingItems;
	}

	public void setmSettingItems(ArrayList<WSBean> settingItems) {
		mSettingItems = settingItems;
	}

	@Override
	public int getCount() {
		return mSettingItems.size();
	}

	@Override
	public Object getItem(int position) {
		return mSettingItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids change when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused, so every text and both visibilities are set again on every
		// call.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_ws_setting, null);
		}
		WSBean bean = mSettingItems.get(position);
		TextView title = convertView.findViewById(R.id.ws_item_title);
		TextView info = convertView.findViewById(R.id.ws_item_info);
		ProgressBar progressBar = convertView.findViewById(R.id.ws_item_progress);
		title.setText(bean.getWSTitle());
		// A null value shows as empty text.
		info.setText(bean.getWSInfo() == null ? "" : bean.getWSInfo());
		// The value and the progress bar are never shown together: while the value is being
		// counted, the bar shows and the value is hidden.
		info.setVisibility(bean.isShowProcessbar() ? View.GONE : View.VISIBLE);
		progressBar.setVisibility(bean.isShowProcessbar() ? View.VISIBLE : View.GONE);
		return convertView;
	}
}
