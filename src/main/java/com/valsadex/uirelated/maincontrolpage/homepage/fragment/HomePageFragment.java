/*
 * Builds a home page tab once, on the first onCreateView, choosing its content by the number set
 * before the fragment is shown, and hands back the same view on later calls. Only the view for
 * that number is made, so the other view fields stay null and every forwarding method checks for
 * null. The settings tab tracks pause and resume so it can rebuild its view after the page was
 * left. Language and card changes go down to whichever view exists.
 */
package com.valsadex.uirelated.maincontrolpage.homepage.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.valsadex.esaystorage.R;
import com.valsadex.uirelated.functionview.appsystem.maincv.WsMainCv;
import com.valsadex.uirelated.functionview.camerabackup.backupshow.CameraBackupView;
import com.valsadex.uirelated.functionview.filemanager.complexmainpage.ComplexMainView;
import com.valsadex.uirelated.functionview.filemanager.fileshow.FileManagerView;
import com.valsadex.uirelated.functionview.localmanager.LocalShowView;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * One tab of the home page. Its number picks the view it builds into the tab host layout:
 * 0 main, 1 device files, 2 local disk, 3 settings.
 */
public class HomePageFragment extends Fragment {
	/**
	 * Must be set through setmNnumFragment before the first onCreateView; it is read only there,
	 * so a later change has no effect on a view already built. Values outside 0 to 3 give an empty
	 * tab.
	 */
	private int mNnumFragment;
	private View mRootView;
	private ComplexMainView mComplexMainView;
	private FileManagerView mFileManagerView;
	private LocalShowView mLocalShowView;
	private WsMainCv mWsMainCv;
	private boolean mPaused;

	public void setmNnumFragment(int nNumFragment) {
		mNnumFragment = nNumFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The tab's view is built once and kept, so the pager can drop and re-add it without
		// losing the folder or edit state.
		if (mRootView != null) {
			// A view still attached to its old container is detached first, because a view can
			// have only one parent when the pager adds it again.
			if (mRootView.getParent() != null) {
				((ViewGroup) mRootView.getParent()).removeView(mRootView);
			}
			return mRootView;
		}
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		mRootView = inflater.inflate(R.layout.layout_homepage_tab, container, false);
		switch (mNnumFragment) {
			case 0:
				mComplexMainView = new ComplexMainView(getActivity(), mRootView);
				break;
			case 1:
				mFileManagerView = new FileManagerView(getActivity(), mRootView);
				break;
			case 2:
				mLocalShowView = new LocalShowView(getActivity(), mRootView);
				break;
			case 3:
				buildSettingView();
				setSettingTitle();
				break;
			default:
				break;
		}
		return mRootView;
	}

	/**
	 * The settings view counts the cache size once, when it is built, so it is built again when the
	 * page comes back (the cache may have been cleared meanwhile).
	 */
	private void buildSettingView() {
		RelativeLayout content = mRootView.findViewById(R.id.app_show_contentview);
		// Clears the previous settings view so that a rebuild replaces it rather than stacking a
		// second one.
		content.removeAllViews();
		mWsMainCv = new WsMainCv(getActivity(), false);
		content.addView(mWsMainCv, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	@Override
	public void onResume() {
		super.onResume();
		// mPaused is false on the first resume, so the view just built in onCreateView is not
		// rebuilt at once; only a resume that follows a pause rebuilds it.
		if (mWsMainCv != null && mPaused) {
			buildSettingView();
		}
		mPaused = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		mPaused = true;
	}

	private void setSettingTitle() {
		TextView title = mRootView.findViewById(R.id.app_topbar_center_text);
		title.setText(Strings.getString(R.string.Settings_Label, getActivity()));
	}

	/**
	 * Reads the main tab's cards again.
	 */
	public void reflashPage2Do() {
		if (mComplexMainView != null) {
			mComplexMainView.reflashPage();
		}
	}

	public void changeLanguage() {
		if (mComplexMainView != null) {
			mComplexMainView.changeLanguage();
		}
		if (mFileManagerView != null) {
			mFileManagerView.changeLanguage();
		}
		if (mLocalShowView != null) {
			mLocalShowView.changeLanguage();
		}
		if (mWsMainCv != null) {
			setSettingTitle();
			mWsMainCv.reflsahItem();
		}
	}

	/**
	 * The settings rows depend on the cards, so they are rebuilt when a card comes or goes.
	 */
	public void cardStatusChange() {
		if (mWsMainCv != null) {
			mWsMainCv.reflsahItem();
		}
	}

	public ComplexMainView getmComplexMainView() {
		return mComplexMainView;
	}

	public FileManagerView getmFileManagerView() {
		return mFileManagerView;
	}

	public LocalShowView getmLocalShowView() {
		return mLocalShowView;
	}

	/**
	 * No tab builds the album view any more (tab 2 is the local disk), so this stays null.
	 */
	public CameraBackupView getmCameraBackupView() {
		return null;
	}
}
