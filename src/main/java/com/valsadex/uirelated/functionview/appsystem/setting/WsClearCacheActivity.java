/*
 * Reports and clears the total size of three cache folders named by AppPathInfo. showCacheSize
 * sums every file below each folder recursively and shows the total formatted. The clear button
 * deletes each folder's contents, recounts so the shown size reflects what is left, and shows a
 * toast.
 */
package com.valsadex.uirelated.functionview.appsystem.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;

import java.io.File;

/**
 * Shows the size of the app's cache folders (thumbnails, originals, downloads) and empties them.
 */
public class WsClearCacheActivity extends BaseActivity {
	private TextView mCacheSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ws_clear_cache);
		((TextView) findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Settings_Label_Clean_Cache, this));
		findViewById(R.id.top_bar_left_img).setOnClickListener(v -> finish());
		mCacheSize = findViewById(R.id.clear_cache_size);
		TextView clear = findViewById(R.id.clear_cache_button);
		clear.setText(Strings.getString(R.string.Settings_Clean_Cache_Button, this));
		clear.setOnClickListener(v -> {
			clearCache();
			showCacheSize();
			UtilTools.showToast(this, Strings.getString(R.string.Settings_Clean_Cache_Done, this));
		});
		showCacheSize();
	}

	private static String[] cacheFolders() {
		// Counting and clearing use this same list, so they always cover the same folders.
		return new String[]{AppPathInfo.getThumbCachePath(), AppPathInfo.getOriginalCachePath(), AppPathInfo.getTempTransferDownloadPath()};
	}

	private void showCacheSize() {
		long size = 0;
		for (String path : cacheFolders()) {
			size += folderSize(new File(path));
		}
		// The byte total is passed to the formatter as a decimal string.
		mCacheSize.setText(UtilTools.FormetFileSize(String.valueOf(size)));
	}

	private static long folderSize(File file) {
		// listFiles returns null for a plain file or a missing path, and the file's own length is
		// used then; length is 0 for a missing path.
		File[] files = file.listFiles();
		if (files == null) {
			return file.length();
		}
		long size = 0;
		for (File f : files) {
			size += folderSize(f);
		}
		return size;
	}

	private static void clearCache() {
		for (String path : cacheFolders()) {
			// Only the contents are deleted; the cache folders themselves stay.
			File[] files = new File(path).listFiles();
			if (files != null) {
				for (File f : files) {
					delete(f);
				}
			}
		}
	}

	/**
	 * Children are deleted first because File.delete fails on a non-empty folder. A delete that
	 * fails is not reported.
	 */
	private static void delete(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				delete(f);
			}
		}
		file.delete();
	}
}
