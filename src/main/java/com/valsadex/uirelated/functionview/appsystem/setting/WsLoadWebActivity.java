/*
 * Opens a WebView on the URL passed in the URL extra. The IS_PRIVACY extra titles the page as the
 * privacy policy or the terms of service.
 */
package com.valsadex.uirelated.functionview.appsystem.setting;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Shows one of the app's pages (privacy policy or terms of service) from its assets.
 */
public class WsLoadWebActivity extends BaseActivity {
	public static final String URL = "URL";
	public static final String IS_PRIVACY = "IS_PRIVACY";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ws_load_web);
		// A missing IS_PRIVACY extra defaults to the privacy policy title.
		boolean isPrivacy = getIntent().getBooleanExtra(IS_PRIVACY, true);
		((TextView) findViewById(R.id.top_bar_title)).setText(Strings.getString(isPrivacy ? R.string.Settings_Label_A_PrivacyPolicy : R.string.App_Terms_Of_Service, this));
		findViewById(R.id.top_bar_left_img).setOnClickListener(v -> finish());
		WebView webView = findViewById(R.id.ws_load_webview);
		// The URL is loaded as given, so the caller decides which page appears.
		webView.loadUrl(getIntent().getStringExtra(URL));
	}
}
