/*
 * A settings page container that inflates ws_center_view into itself and gives subclasses its list
 * view as mSettingListview.
 */
package com.valsadex.uirelated.functionview.appsystem.view;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.valsadex.esaystorage.R;

/**
 * The settings page: a list the settings view fills with its rows.
 */
public class WsCenterView extends RelativeLayout {
	protected ListView mSettingListview;

	public WsCenterView(Context context) {
		super(context);
		View.inflate(context, R.layout.ws_center_view, this);
		mSettingListview = findViewById(R.id.setting_listview);
	}
}
