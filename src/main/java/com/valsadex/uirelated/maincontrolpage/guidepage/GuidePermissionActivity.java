/*
 * Asks for the contacts permissions once and then moves on to the home page, whether or not they
 * were granted. When both are already held, no layout is shown and the screen goes straight on.
 * Otherwise the button starts the system request, and its answer, for this request code only,
 * opens the home page.
 */
package com.valsadex.uirelated.maincontrolpage.guidepage;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * The last step before the home page: asks for the contacts permissions that backup needs, then
 * opens the home page whatever the answer.
 */
public class GuidePermissionActivity extends AppCompatActivity {
    private static final int REQUEST_CONTACTS = 121;
    private static final String[] CONTACTS = {Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both permissions are checked, since missing either one sends the user through the
        // request.
        if (ContextCompat.checkSelfPermission(this, CONTACTS[0]) == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(this, CONTACTS[1]) == PackageManager.PERMISSION_GRANTED) {
            openHomepage();
            return;
        }
        setContentView(R.layout.activity_simple_page);
        ((TextView) findViewById(R.id.simple_page_text)).setText(Strings.getString(R.string.App_Permission_Guide, this));
        findViewById(R.id.simple_page_button).setOnClickListener(v -> requestPermissions(CONTACTS, REQUEST_CONTACTS));
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Any other request code is ignored, so only this screen's own request moves on.
        if (requestCode == REQUEST_CONTACTS) {
            openHomepage();
        }
    }

    /**
     * Finishing keeps this screen off the back stack, so Back from the home page does not return
     * here.
     */
    private void openHomepage() {
        MainFrameHandleInstance.getInstance().showComplexHomepageActivity(this);
        finish();
    }
}
