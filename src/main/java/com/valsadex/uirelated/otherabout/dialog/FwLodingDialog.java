/*
 * Keeps two states in one dialog: show puts it in the progress state, and fwUpSuss or fwUpErr
 * switch it to a result message, opening it first if it is not on screen.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Progress of a firmware upgrade, then its result. It cannot be dismissed until the result is in.
 */
public class FwLodingDialog extends Dialog {
	private ProgressBar mProgressBar;
	private TextView mText;

	public FwLodingDialog(Context context) {
		super(context, R.style.wdDialog);
		setContentView(R.layout.dialog_fw_loading);
		// Neither Back nor a touch outside closes it, so the dialog stays until the code that owns
		// it dismisses it.
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		mProgressBar = findViewById(R.id.fw_loading_progress);
		mText = findViewById(R.id.fw_loading_text);
	}

	/**
	 * Shown when an upgrade starts: back to the progress state, also when shown again for a later
	 * upgrade.
	 */
	@Override
	public void show() {
		mProgressBar.setVisibility(View.VISIBLE);
		mText.setText(Strings.getString(R.string.Fw_Upgrade_Loading, getContext()));
		super.show();
	}

	public void fwUpSuss() {
		showResult(R.string.Fw_Upgrade_Suss);
	}

	public void fwUpErr() {
		showResult(R.string.Fw_Upgrade_Err);
	}

	private void showResult(int resId) {
		mProgressBar.setVisibility(View.GONE);
		mText.setText(Strings.getString(resId, getContext()));
		// Calls the base show, not the overridden one, so the loading text does not overwrite the
		// result and the bar stays hidden.
		if (!isShowing()) {
			super.show();
		}
	}
}
