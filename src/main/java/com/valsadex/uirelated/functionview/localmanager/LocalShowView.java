/*
 * Wraps the local-disk file manager for the home page's third tab. It builds that manager against
 * the tab's root view when constructed, hands it out on request and passes language changes on to
 * it.
 */
package com.valsadex.uirelated.functionview.localmanager;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * The local-disk tab.
 */
public class LocalShowView extends RelativeLayout {

    private final LocalFileManagerView mLocalFileManagerView;

    public LocalShowView(Context context, View parentView) {
        super(context);
        mLocalFileManagerView = new LocalFileManagerView(context, parentView);
    }

    public LocalFileManagerView getLocalFileManagerView() {
        return mLocalFileManagerView;
    }

    public void changeLanguage() {
        mLocalFileManagerView.changeLanguage();
    }
}
