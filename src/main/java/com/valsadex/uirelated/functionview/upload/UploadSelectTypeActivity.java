/*
 * Runs the upload screen as two states of one list: a plain list of four kinds, then a
 * multiple-choice list of the phone's files of the chosen kind, gathered by a recursive walk of
 * external storage. Whether the upload button is visible tells the two states apart, and Back
 * relies on that. Upload copies each checked file through the storage SDK, shows one combined
 * result and closes the screen.
 */
package com.valsadex.uirelated.functionview.upload;

import android.os.Bundle;
import android.os.Environment;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Upload: pick a kind (photos, videos, music, documents), then the phone's files of that kind;
 * the checked ones are copied to the root of the disk's first online card.
 */
public class UploadSelectTypeActivity extends BaseActivity {
	/**
	 * Parallel to TYPE_NAMES: row i of the kinds list shows TYPE_NAMES[i] and opens TYPES[i], so
	 * both arrays must keep the same order and length.
	 */
	private static final int[] TYPES = {DataContants.FILE_TYPE_PHOTO, DataContants.FILE_TYPE_VIDEO, DataContants.FILE_TYPE_AUDIO, DataContants.FILE_TYPE_DOC};
	private static final int[] TYPE_NAMES = {R.string.Add_Actionbar_Label_Photo, R.string.Add_Actionbar_Label_Video, R.string.Add_Actionbar_Label_Audio, R.string.Add_Actionbar_Label_Files};
	private ListView mListView;
	private TextView mUpload;
	/**
	 * Holds the files of the chosen kind in list order; a row's position in the multiple-choice
	 * list is its index here, which upload relies on.
	 */
	private final List<File> mFiles = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_select_type);
		((TextView) findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Upload_Title, this));
		findViewById(R.id.top_bar_left_img).setOnClickListener(v -> onBackPressed());
		mListView = findViewById(R.id.upload_listview);
		mUpload = findViewById(R.id.upload_button);
		mUpload.setText(Strings.getString(R.string.Upload_Button, this));
		mUpload.setOnClickListener(v -> upload());
		showTypes();
	}

	private void showTypes() {
		// Emptying the list first keeps a second pick from adding to the files of the first, since
		// collect only appends.
		mFiles.clear();
		mUpload.setVisibility(View.GONE);
		String[] names = new String[TYPE_NAMES.length];
		for (int i = 0; i < names.length; i++) {
			names[i] = Strings.getString(TYPE_NAMES[i], this);
		}
		mListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
		mListView.setOnItemClickListener((parent, view, position, id) -> showFiles(TYPES[position]));
	}

	private void showFiles(int type) {
		collect(Environment.getExternalStorageDirectory(), type);
		List<String> names = new ArrayList<>();
		for (File f : mFiles) {
			names.add(f.getName());
		}
		mListView.setOnItemClickListener(null);
		mListView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		mListView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice, names));
		mUpload.setVisibility(View.VISIBLE);
	}

	private void collect(File dir, int type) {
		File[] files = dir.listFiles();
		// listFiles gives null for a folder that cannot be read, which is skipped rather than
		// ending the walk.
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				collect(f, type);
			} else if (LocalConversionUtil.getFileType(f.getName()) == type) {
				mFiles.add(f);
			}
		}
	}

	private void upload() {
		// Picks card 0 when it is online, otherwise card 1.
		int card = Constants.CARD0_IS_ONLINE ? 0 : 1;
		boolean success = true;
		SparseBooleanArray checked = mListView.getCheckedItemPositions();
		for (int i = 0; i < mFiles.size(); i++) {
			if (checked.get(i)) {
				File f = mFiles.get(i);
				// Each file goes to the card's root under its own name, so a phone file IMG_1.jpg
				// becomes "/IMG_1.jpg". A copy counts only when the call returns 0; with &= one
				// failure makes the result false, but the remaining files are still tried. With
				// nothing checked, success stays true.
				success &= UStorageDeviceCommandAPI.getInstance().copyLocal2Disk(f.getAbsolutePath(), card, "/" + f.getName()) == 0;
			}
		}
		UtilTools.showResultToast(this, success);
		finish();
	}

	@Override
	public void onBackPressed() {
		// The button shows only in the files state, so Back there returns to the kinds list
		// instead of leaving.
		if (mUpload.getVisibility() == View.VISIBLE) {
			showTypes();
		} else {
			super.onBackPressed();
		}
	}
}
