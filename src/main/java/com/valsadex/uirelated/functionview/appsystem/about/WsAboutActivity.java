/*
 * Shows a one-screen about page: a text with the app name and version in the current language, and
 * a button that closes the screen.
 */
package com.valsadex.uirelated.functionview.appsystem.about;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * About: the app's name and version.
 */
public class WsAboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reuses the generic simple page layout, which has one text and one button.
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_text)).setText(Strings.getString(com.norelsys.nsotglib.R.string.app_name, this)
                + "\n" + Strings.getString(R.string.App_About_Version, this));
        findViewById(R.id.simple_page_button).setOnClickListener(v -> finish());
    }
}
