/*
 * A modal dialog in the wdDialog style with one localized line of text.
 */
package com.valsadex.uirelated.functionview.filemanager.fileshow.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Shown while a found disk is being registered; the home page dismisses it when the disk comes
 * online, fails or goes away.
 */
public class FindDeviceDialog extends Dialog {

	public FindDeviceDialog(Context context) {
		super(context, R.style.wdDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_find_device);
		// Touches outside do not cancel it, but the back key still can.
		setCanceledOnTouchOutside(false);
		TextView text = findViewById(R.id.find_device_text);
		text.setText(Strings.getString(R.string.App_Find_Device, getContext()));
	}
}
