/*
 * Shows the disk's and the app's firmware versions and leaves the upgrade to the caller's handler,
 * which receives FW_UPGRADE_BEGIN when the user picks Update. The views are filled in onCreate, so
 * the versions are read once, when the dialog is first created.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Offers a firmware upgrade: shows the disk's and the app's firmware versions. Update sends
 * message 20000 to the handler, which starts the upgrade.
 */
public class FwUpDialog extends Dialog {
	/**
	 * The what code the caller's handler must match to start the upgrade; the message carries no
	 * arguments.
	 */
	public static final int FW_UPGRADE_BEGIN = 20000;
	private String mDeviceFwVersion;
	private String mAppFwVersion;
	private Handler mHandler;

	public FwUpDialog(Context context, String deviceFwVersion, String appFwVersion, Handler handler) {
		super(context, R.style.wdDialog);
		mDeviceFwVersion = deviceFwVersion;
		mAppFwVersion = appFwVersion;
		mHandler = handler;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_fw_up);
		// Touches outside do not close it, but Back still does, because the dialog stays
		// cancelable.
		setCanceledOnTouchOutside(false);
		Context context = getContext();
		((TextView) findViewById(R.id.fw_up_title)).setText(Strings.getString(R.string.Fw_Upgrade_Title, context));
		((TextView) findViewById(R.id.fw_up_device_version)).setText(Strings.getString(R.string.Fw_Upgrade_Device_Version, context) + mDeviceFwVersion);
		((TextView) findViewById(R.id.fw_up_app_version)).setText(Strings.getString(R.string.Fw_Upgrade_App_Version, context) + mAppFwVersion);
		TextView later = findViewById(R.id.fw_up_cancel);
		later.setText(Strings.getString(R.string.Fw_Upgrade_Later, context));
		later.setOnClickListener(v -> dismiss());
		TextView update = findViewById(R.id.fw_up_confirm);
		update.setText(Strings.getString(R.string.Fw_Upgrade_Button, context));
		update.setOnClickListener(v -> {
			// Dismissed before the message is sent, so the offer is already closing when the
			// handler starts the upgrade.
			dismiss();
			mHandler.sendEmptyMessage(FW_UPGRADE_BEGIN);
		});
	}
}
