/*
 * Lists the two supported languages with the current one checked. Choosing a different language
 * stores it through Strings and sends the language change notice through the main frame. The
 * screen closes in either case.
 */
package com.valsadex.uirelated.functionview.appsystem.setting;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.BaseActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

/**
 * Chooses the app's language. The choice is kept and LANGUAGE_CHANGE_NOTIFY tells the open
 * screens to read their strings again.
 */
public class LanguageActivity extends BaseActivity {
	/**
	 * Indexed by list position, in the same order as the names shown, so position 0 is english and
	 * position 1 is schinese.
	 */
	private static final String[] LANGUAGES = {"english", "schinese"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_language);
		((TextView) findViewById(R.id.top_bar_title)).setText(Strings.getString(R.string.Settings_Label_Language, this));
		findViewById(R.id.top_bar_left_img).setOnClickListener(v -> finish());
		ListView list = findViewById(R.id.language_listview);
		String[] names = {getString(R.string.Settings_Language_English), getString(R.string.Settings_Language_Chinese)};
		list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Any stored language other than schinese checks the first row.
		list.setItemChecked("schinese".equals(Strings.getLanguage()) ? 1 : 0, true);
		list.setOnItemClickListener((parent, view, position, id) -> {
			// Picking the language already in use only closes the screen; no notice is sent.
			if (!LANGUAGES[position].equals(Strings.getLanguage())) {
				Strings.setLanguage(LANGUAGES[position]);
				MainFrameHandleInstance.getInstance().sendLanguageChangeNotify();
			}
			finish();
		});
	}
}
