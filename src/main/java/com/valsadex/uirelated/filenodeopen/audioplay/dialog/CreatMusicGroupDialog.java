/*
 * Adds a user group with the entered name to the device whose key is in
 * AudioPlayerActivity.mDeviceSn, so the player screen must have set that key first. A blank name
 * does nothing. A name already used by one of this device's type 2 groups only shows a toast and
 * leaves the dialog open.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.database.DataBaseManager;
import com.valsadex.logicrelated.database.MusicSQLManager;
import com.valsadex.uirelated.filenodeopen.audioplay.AudioPlayerActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Asks for a name and makes a group of the user's (type 2) on the current device; then sends
 * message 0 to the handler, which closes the dialog and reloads the groups.
 */
public class CreatMusicGroupDialog extends Dialog implements View.OnClickListener {

    private Context mContext;
    private Handler mHandler;
    private EditText mNameEdit;

    public CreatMusicGroupDialog(Context context, int themeResId, Handler handler) {
        super(context, themeResId);
        mContext = context;
        mHandler = handler;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_music_group);
        ((TextView) findViewById(R.id.music_dialog_title)).setText(Strings.getString(R.string.MusicPlay_Create_NewGroup, mContext));
        mNameEdit = findViewById(R.id.music_dialog_edit);
        mNameEdit.setVisibility(View.VISIBLE);
        findViewById(R.id.music_dialog_cancel).setOnClickListener(this);
        findViewById(R.id.music_dialog_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.music_dialog_cancel) {
            dismiss();
            return;
        }
        // Trimmed, so a name of spaces only counts as blank; for example "  Rock " is stored as
        // "Rock".
        String name = mNameEdit.getText().toString().trim();
        if (name.isEmpty()) {
            return;
        }
        MusicSQLManager musicSQLManager = DataBaseManager.getInstance().getmMusicSQLManager();
        // getGroupId gives -1 when no type 2 group of this device has the name; any other value
        // means it already exists.
        if (musicSQLManager.getGroupId(2, name, AudioPlayerActivity.mDeviceSn) != -1) {
            Toast.makeText(mContext, Strings.getString(R.string.MusicPlay_Group_Exists, mContext), Toast.LENGTH_SHORT).show();
            return;
        }
        // Saved before the message is sent, so the reload on message 0 already sees the new group.
        musicSQLManager.addGroup(2, name, AudioPlayerActivity.mDeviceSn);
        mHandler.sendEmptyMessage(0);
    }
}
