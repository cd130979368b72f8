/*
 * Shows one switch bound to the boolean preference Constant.AUTO_BACKUP through the inherited
 * spUtils.
 */
package com.valsadex.uirelated.functionview.backupandrestore.activity;

import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;

/**
 * Backup settings: the automatic backup switch (Constant.AUTO_BACKUP).
 */
public class BackupDataSettingActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_backup_setting);
        ((TextView) findViewById(R.id.backup_setting_title)).setText(Strings.getString(R.string.Settings_Label_Backup, this));
        CompoundButton autoSwitch = findViewById(R.id.backup_setting_auto_switch);
        autoSwitch.setText(Strings.getString(R.string.Backup_Setting_Lable_AutoBackup, this));
        // An unset preference reads as off. The switch is filled before the listener is attached,
        // so loading the saved state writes nothing back.
        autoSwitch.setChecked(spUtils.getBoolean(Constant.AUTO_BACKUP, false));
        // Every toggle is saved at once; there is no separate save step.
        autoSwitch.setOnCheckedChangeListener((button, isChecked) -> spUtils.putBoolean(Constant.AUTO_BACKUP, isChecked));
    }
}
