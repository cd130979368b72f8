/*
 * Shows the fingerprint rules screen with localized title, prompt and an OK button; OK opens the
 * admin password setup screen through MainFrameHandleInstance, passing on the isFirst flag from
 * the starting intent. The back arrow is hidden and the back key swallowed, so OK is the only way
 * forward.
 */
package com.valsadex.uirelated.functionview.fingerprintmanage.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

/**
 * 功能：指纹操作规则事项
 */
public class FingerprintGuideActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout topBarView;
    private ImageView mBack;
    private TextView mTitle;
    private TextView title;
    private TextView prompt;
    private TextView confirm;
    /**
     * From the "isFirst" extra, false when missing; it is only passed on to the admin password
     * screen.
     */
    private boolean isFirst;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_guide);
        isFirst = getIntent().getBooleanExtra("isFirst", false);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        topBarView = findViewById(R.id.app_top_bar);
        mBack = topBarView.findViewById(R.id.top_bar_left_img);
        mTitle = topBarView.findViewById(R.id.top_bar_title);
        title = findViewById(R.id.fingerprint_guide_title1);
        prompt = findViewById(R.id.fingerprint_guide_title2);
        confirm = findViewById(R.id.fingerprint_guide_confirm);
    }

    private void initData() {
        // The arrow is hidden for the same reason the back key is blocked below: leaving is only
        // possible through OK.
        mBack.setVisibility(View.GONE);
        mTitle.setText(Strings.getString(R.string.Fingerprint_Manage_Fingerprint_Guide_Topbar_Title, this));
        title.setText(Strings.getString(R.string.Fingerprint_Manage_Fingerprint_Guide_Title, this));
        prompt.setText(Strings.getString(R.string.Fingerprint_Manage_Fingerprint_Guide_Prompt, this));
        confirm.setText(Strings.getString(R.string.App_Button_OK, this));
    }

    private void initListener() {
        confirm.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {

        // The guide is not finished here, so it stays on the back stack below the password screen.
        if (v.getId() == R.id.fingerprint_guide_confirm) {
            //进入设置管理员密码页面
            MainFrameHandleInstance.getInstance().showSettingAdminPwActivity(this, isFirst);
        }
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        if (keyCode == KeyEvent.KEYCODE_BACK) {

            // Returning true consumes the back key, so the activity is never closed by it.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
