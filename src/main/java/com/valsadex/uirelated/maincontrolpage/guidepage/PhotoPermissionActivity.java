/*
 * Shows the permission guide text with one button that returns RESULT_OK to the screen that
 * started it and then closes; the caller makes the system request after that.
 */
package com.valsadex.uirelated.maincontrolpage.guidepage;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Tells the user why the app asks for access to the phone's files before the system asks.
 */
public class PhotoPermissionActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_text)).setText(Strings.getString(R.string.App_Permission_Guide, this));
        findViewById(R.id.simple_page_button).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
