/*
 * Hosts the app's main screen: a bottom bar of four tabs over a non-swiping pager of four
 * HomePageFragment pages (0 main, 1 device files, 2 local files, 3 settings), and reacts to the
 * app's own broadcasts about device search, registration, card insertion and removal, disk errors
 * and language changes. When a device registers, a worker thread runs the login path for its disk
 * kind and then polls the shared static Constants.CARD until a card is counted, after which the
 * pages are refreshed on the UI thread. Dialogs asked for while the app is in the background are
 * recorded in boolean flags and shown by onResume. mHandler brings work back to the UI thread: the
 * auto-backup check, card toasts and the start of a firmware upgrade. The class is also the
 * firmware upgrade delegate, whose callbacks post dialog changes to the UI thread.
 */
package com.valsadex.uirelated.maincontrolpage.homepage;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import android.text.TextUtils;
import com.valsadex.logicrelated.function.phonebackup.datahandler.PhoneBackupDataInstance;
import com.valsadex.logicrelated.hid.LocalDlnaClassfyInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd.localpermission.SystemUtil;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.logicrelated.system.fwup.FiramwareUpgradeInstance;
import com.valsadex.logicrelated.system.fwup.IFiramwareUpgradeDelegate;
import com.valsadex.uirelated.PermissionInstans;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.logicrelated.function.biometric_bluetooth.BiometricBluetoothManager;
import com.valsadex.uirelated.biometric.BiometricPromptManager;
import com.valsadex.uirelated.functionview.backupandrestore.dialog.AutoBackupDialog;
import com.valsadex.uirelated.functionview.camerabackup.backupshow.CameraBackupView;
import com.valsadex.uirelated.functionview.camerabackup.backupshow.view.AlbumListShowView;
import com.valsadex.uirelated.functionview.filemanager.complexmainpage.ComplexMainView;
import com.valsadex.uirelated.functionview.filemanager.fileshow.FileManagerView;
import com.valsadex.uirelated.functionview.filemanager.fileshow.dialog.FindDeviceDialog;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.EncryptionPdMange;
import com.valsadex.uirelated.functionview.localmanager.LocalFileManagerView;
import com.valsadex.uirelated.functionview.localmanager.LocalShowView;
import com.valsadex.uirelated.maincontrolpage.homepage.adapter.ViewPagerAdapter;
import com.valsadex.uirelated.maincontrolpage.homepage.fragment.HomePageFragment;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.dialog.AppExitDialog;
import com.valsadex.uirelated.otherabout.dialog.FwLodingDialog;
import com.valsadex.uirelated.otherabout.dialog.FwUpDialog;
import com.valsadex.uirelated.otherabout.dialog.GeneralContentDialog;
import com.valsadex.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.uirelated.otherabout.dialog.RequestPermissionDialog;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.CheckAndRequestPermissionsInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.Constant;
import com.valsadex.uirelated.otherabout.valsadexUtil.ListenerWiFiDeviceDisk;
import com.valsadex.uirelated.otherabout.valsadexUtil.SpUtils;
import com.valsadex.uirelated.otherabout.valsadexUtil.ThreadManager;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.valsadex.uirelated.otherabout.view.NoScrollViewPager;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.UStorageDeviceModule;

import java.util.ArrayList;
import java.util.List;

public class ComplexHomepageActivity extends AppCompatActivity implements View.OnClickListener, IFiramwareUpgradeDelegate {
	/**
	 * Message codes handled by mHandler. CHECK_APP_FORGROUND_FINISH carries a Boolean in obj; the
	 * two card codes are posted by the receiver; SET_UI_MODEL is posted one second after the first
	 * time the device is online with a card.
	 */
	public static final int CHECK_APP_FORGROUND_FINISH = 212;
	public static final int CARD_INSEART_NNOTICE = 213;
	public static final int CARD_PULLOUT_NNOTICE = 214;
	public static final int SET_UI_MODEL = 215;

	/**
	 * Container of the four tab buttons; editModeChange hides it while a file list is in edit mode
	 * and shows it again afterwards.
	 */
	private LinearLayout mRadioGroup;
	private LinearLayout mRadioFirst;
	private TextView mRadioFirstText;
	private LinearLayout mRadioSecond;
	private TextView mRadioSecondText;
	private LinearLayout mRadioThird;
	private TextView mRadioThirdText;
	private LinearLayout mRadioFourth;
	private TextView mRadioFourthText;
	/**
	 * Positions in this pager match the order of mFragments, so index 1 is the device file view
	 * and index 2 the local view in onKeyDown, onActivityResult and the goto methods.
	 */
	private NoScrollViewPager mViewPager;

	private List<Fragment> mFragments = new ArrayList<Fragment>();
	private ViewPagerAdapter mViewPagerAdapter;

	private HomePageFragment mFirstFragment;
	private HomePageFragment mSecondFragment;
	private HomePageFragment mThirdFragment;
	private HomePageFragment mFourthFragment;

	/**
	 * Set only by editModeChange, and only when the target file view exists; onKeyDown reads it so
	 * that Back leaves edit mode instead of navigating.
	 */
	private boolean mIsEditMode;
	/**
	 * Every onPause sets this, so each resume after a pause makes the main view reload device
	 * storage once; the first resume after onCreate skips it.
	 */
	private boolean mIsAcceptStorage = false;//过度页面，刷新第一个界面

	/**
	 * These flags hold dialogs that were asked for while the app was not in the foreground;
	 * onResume clears each flag and shows its dialog.
	 */
	private boolean isShowDeviceConfirmDialog = false;//显示OTG弹窗意图
	private boolean isShowFindDeviceDialog = false;//找到设备弹窗标识
	/**
	 * Set by showUnlock(true). On resume, if the device is still not logged in, the system
	 * biometric flow runs again; offline broadcasts clear it.
	 */
	private boolean isShowUnlockActivity = false;//是否跳转进入解锁界面

	private boolean isShowAutoBackupDialog = false;
	private AutoBackupDialog mAutoBackupDialog;

	private FindDeviceDialog mFindDeviceDialog;
	private GeneralContentDialog mUsbErrorDialog;
	private GeneralDialog generalDialog;
	private RequestPermissionDialog requestPermissionDialog;

	/**
	 * Loop flag for waitCardInsert; set to true at the start of each wait and set to false once a
	 * card is counted.
	 */
	private boolean whileSwitch;

	private FwUpDialog fwUpDialog;
	private FwLodingDialog fwLodingDialog;

	/**
	 * Created while the activity is built on the main thread, so messages are handled there.
	 * Dialogs that are given mHandler (auto backup, OTG prompt, error, firmware) send their codes
	 * to this switch, as do this class's own worker threads.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			switch (msg.what) {
				case CHECK_APP_FORGROUND_FINISH:
					// obj is the foreground result that checkContactPermission's worker thread
					// boxed into the message.
					autoBackupHandler((Boolean) msg.obj);
					break;
				case 200:
					MainFrameHandleInstance.getInstance().showAutoBackupActivity(ComplexHomepageActivity.this, true);
					break;
				case 210:
					// Codes 210 and SET_UI_MODEL reach methods with empty bodies (resetDevice,
					// thirdButtonModify), so for now only the auto-backup check of SET_UI_MODEL
					// does any work.
					resetDevice();
					break;
				case FwUpDialog.FW_UPGRADE_BEGIN:
					upFwBegin();
					break;
				case 2200:
					SearchAndRegistHandlerInstance.getInstance().deviceRegistSuccfulIsOtg();
					break;
				case 2201:
					isShowFindDeviceDialog = false;
					offlineOrLineView(false);
					break;
				case CARD_INSEART_NNOTICE:
					// Toasts appear only when Constant.SHOW_CARD_STATUS is on; the refresh work
					// for the card change has already been done by the receiver.
					if (Constant.SHOW_CARD_STATUS) {
						LogWD.writeMsg(this, 4, "卡显示状态显示");
						UtilTools.showToast(ComplexHomepageActivity.this, Strings.getString(R.string.Camera_Card_Notify_Status_Add, ComplexHomepageActivity.this));
					}
					break;
				case CARD_PULLOUT_NNOTICE:
					if (Constant.SHOW_CARD_STATUS) {
						LogWD.writeMsg(this, 4, "卡显示状态显示");
						UtilTools.showToast(ComplexHomepageActivity.this, Strings.getString(R.string.Camera_Card_Notify_Status_Remove, ComplexHomepageActivity.this));
					}
					break;
				case SET_UI_MODEL:
					checkStartAotoBackup();
					thirdButtonModify();
					break;
				default:
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: views must be inflated before initView looks them up, initData needs
		// those views and builds the pages, and listeners are attached last.
		setContentView(R.layout.activity_complex_hompage);
		SystemUtil.setStatusBarColor(this);
		initView();
		initData();
		initListener();
		// PC unlock: Bluetooth and the biometric prompt are set up while the activity is created.
		BiometricBluetoothManager.getInstance().init(this);
		// Registered here and unregistered in onDestroy, so broadcasts reach this activity for its
		// whole lifetime, including while it is paused.
		registerBoadcastReceiverHandle();
		// Read after the setup calls; it is used by onResume, which runs after onCreate, and it is
		// replaced by onNewIntent.
		model = getIntent().getStringExtra("model");
	}
	private String model;

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Fingerprint management and the unlock screens take the shared biometric prompt; the PC
		// unlock takes it back here, before STARTED, while results can still be registered for.
		com.valsadex.logicrelated.function.biometric_bluetooth.biometric.BiometricPromptManager.getInstance().init(this, BiometricBluetoothManager.getInstance());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replacing model lets the next onResume run the partition-admin branch again for the new
		// intent; the searchDevice extra restarts the device search.
		model = intent.getStringExtra("model");
		LogWD.writeMsg(this, 8, "ComplexHomepageActivity  onNewIntent");
		if (intent.hasExtra("searchDevice") && intent.getBooleanExtra("searchDevice", false)){
			SearchAndRegistHandlerInstance.getInstance().startSearhDeviceListAgin(this);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set true on each resume and false only in onDestroy, so it stays true while the activity
		// is paused.
		Constant.EXISTS = true;
		MainFrameHandleInstance.getInstance().initCenterProgressDialog(this);
		if (isShowFindDeviceDialog){
			isShowFindDeviceDialog = false;
			showFindDeviceDialog();
		}
		if (isShowDeviceConfirmDialog) {
			isShowDeviceConfirmDialog = false;
			showDeviceConfirmDialog();
		}
		if (isShowAutoBackupDialog) {
			isShowAutoBackupDialog = false;
			mAutoBackupDialog = new AutoBackupDialog(this, mHandler);
			mAutoBackupDialog.setCanceledOnTouchOutside(false);
			mAutoBackupDialog.show();
		}

		// Retried only while the device is not logged in; if login already happened, the flag
		// stays set and no prompt appears.
		if (isShowUnlockActivity) {
			if (!FingerprintIdentify.getInstance().isLogin()) {
				isShowUnlockActivity = false;
				passwordAuthentication();
			}
		}

		// Runs once per intent carrying the partition-admin model, because model is cleared at the
		// end. For a device with more than one disk it adds one to the shared card count (for
		// example 1 becomes 2) and marks card 0 online for vendor code 8, card 1 otherwise. A
		// vendor-10 fingerprint disk also has its fingerprint switch opened.
		if (Constant.PARTITION_ADMIN_TYPE.equals(model)) {
			if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() > 1) {
				Constants.CARD = Constants.CARD + 1;
				if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 8 && FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() > 1) {
					Constants.CARD0_IS_ONLINE = true;
				} else {
					Constants.CARD1_IS_ONLINE = true;
				}
			}

            if (FingerprintIdentify.getInstance().isIsFingerprintDisk() && FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10) {
                FingerprintIdentify.openOrCloseFingerprintSwitch(true);
            }
			model = "";
		}

		if (mIsAcceptStorage) {
			mIsAcceptStorage = false;
			ComplexMainView view = mFirstFragment.getmComplexMainView();
			if (view != null) {
				view.acceptDeviceStroage();
			}
		}

		// A static request flag set outside this class; it is cleared before the full insert
		// refresh so that the refresh runs once.
		if (Constant.isReflashHomepageStorage) {
			Constant.isReflashHomepageStorage = false;
			reflashStorage2Inseart();
		}

		// The main view exists only after the first fragment has created its view, hence the null
		// check.
		if(mFirstFragment.getmComplexMainView() != null){
			mFirstFragment.getmComplexMainView().changeDriveName();
		}
		// Hides the center progress dialog that was initialised at the top of onResume.
		MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mIsAcceptStorage = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed, so the default finish never runs. In edit mode, tab 1 leaves
		// device-file editing and tab 2 leaves local editing; other tabs do nothing. Otherwise one
		// directory level is popped when the tab's file view is in all mode with more than one
		// content view stacked; if not, the exit dialog is shown.
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				if (mIsEditMode) {
					int nCurrentTab = mViewPager.getCurrentItem();
					if (nCurrentTab == 1) {
						cancelEditMode(false);

					} else if (nCurrentTab == 2) {
						cancelEditMode(true);
					}
				} else {
					int nCurrentTab = mViewPager.getCurrentItem();
					FileManagerView view = mSecondFragment.getmFileManagerView();
					LocalShowView localShowView = mThirdFragment.getmLocalShowView();
					if (nCurrentTab == 1 && view != null && view.viewIsAllMode() && view.getmShowContentViewList().size() > 1) {
						view.popShowContentView();
					} else if (nCurrentTab == 2 && localShowView != null && localShowView.getLocalFileManagerView() != null && localShowView.getLocalFileManagerView().viewIsAllMode() &&
							localShowView.getLocalFileManagerView().getmShowContentViewList().size() > 1) {
						localShowView.getLocalFileManagerView().popShowContentView();
					} else {
						AppExitDialog dialog = new AppExitDialog(ComplexHomepageActivity.this, R.style.wdDialog);
						dialog.setCanceledOnTouchOutside(false);
						dialog.show();
					}
				}
				return true;
			default:
				break;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Besides the receiver, this stops the WiFi disk listener started in initData and the
		// device search. isDestroyed() becoming true also ends any waitCardInsert loop that is
		// still running.
		unregisterReceiver(mRegisterBroadcastReceiver);
		ListenerWiFiDeviceDisk.getInstance().setmIsContinue(false);
		Constant.EXISTS = false;
		SearchAndRegistHandlerInstance.getInstance().stopSearhDeviceList(this);

	}

	private void initView() {
		mRadioGroup = findViewById(R.id.app_homepage_bottombar);
		mRadioFirst = findViewById(R.id.app_homepage_Main);
		mRadioFirstText = findViewById(R.id.app_homepage_Main_text);
		mRadioSecond = findViewById(R.id.app_homepage_file);
		mRadioSecondText = findViewById(R.id.app_homepage_file_text);
		mRadioThird = findViewById(R.id.app_homepage_camera_album);
		mRadioThirdText = findViewById(R.id.app_homepage_camera_album_text);
		mRadioThirdNumText = findViewById(R.id.app_homepage_camera_album_num);
		mRadioFourth = findViewById(R.id.app_homepage_setting);
		mRadioFourthText = findViewById(R.id.app_homepage_setting_text);
		mViewPager = findViewById(R.id.app_homepage_viewpager);
	}
	private void initData() {
		// The same four labels are set again by changeLanguage when the language broadcast
		// arrives.
		mRadioFirstText.setText(Strings.getString(R.string.App_Homepage_Label_Main, this));
		mRadioSecondText.setText(Strings.getString(R.string.App_Homepage_Label_File, this));
		mRadioThirdText.setText(Strings.getString(R.string.My_Local_Disk, this));
		mRadioFourthText.setText(Strings.getString(R.string.Settings_Label, this));
		// Created before the receiver is registered, so the offline handler and
		// passwordAuthentication can always use it.
		mManager = BiometricPromptManager.from(this);
		mRadioFirst.setSelected(true);
		setContentViewData();

		// The search is started here only when it has not already been flagged as restarted.
		if (SearchAndRegistHandlerInstance.getInstance().ismSearchRestart() == false) {
			SearchAndRegistHandlerInstance.getInstance().startSearhDeviceList(this);
		}
		// Device type 1 starts the WiFi disk listener, which onDestroy turns off again.
		if (FunctionSwitch.CURRENT_DEVICE_TYPE == 1) {
			ListenerWiFiDeviceDisk.getInstance().setmIsContinue(true);
			ListenerWiFiDeviceDisk.getInstance().sendGetListenDiskInfoDiskAndPlugCountInfo();
		}
	}

	/**
	 * Skipped when getDiskInfo reports the disks as read-only. Otherwise, when the AUTO_BACKUP
	 * preference is on, and for device type 2 only if at least one card is counted, it checks
	 * storage permission and then contacts permission. A missing storage permission is requested
	 * with code 136, whose result handlers resume at checkContactPermission.
	 */
	private void checkStartAotoBackup() {
		if (getDiskInfo()) {
			return;
		}
		boolean autoBackup = new SpUtils(this).getBoolean(Constant.AUTO_BACKUP, false);
		LogWD.writeMsg(this, 512, "autoBackup：" + autoBackup);
		if (autoBackup && (FunctionSwitch.CURRENT_DEVICE_TYPE != 2 || Constants.CARD > 0)) {
			if (PermissionInstans.getInstance().hasStoragePermission(this)) {
				checkContactPermission();
			} else {
				requestStoragePermission(136);
			}
		}
	}

	private void checkContactPermission() {
		// Request code 120 is routed back through onRequestPermissionsResult. On consent, the
		// foreground check runs on a pool thread and its Boolean comes back to the UI thread as a
		// CHECK_APP_FORGROUND_FINISH message.
		CheckAndRequestPermissionsInstance.getInstance().requestPermisssion(this, 120, (isAgreeAuthorization, require_whatcode) -> {

			if (isAgreeAuthorization) {
				ThreadManager.getThreadPollProxy().execute(() -> {
					boolean isForeground = UtilTools.isAppForeground(this);
					Message message = Message.obtain();
					message.obj = isForeground;
					message.what = CHECK_APP_FORGROUND_FINISH;
					mHandler.sendMessage(message);
				});
			}
		});
	}

	/**
	 * Three cases: the app is in the foreground with this activity on top, so the dialog opens
	 * now; the app is in the foreground under another activity, so the dialog waits for onResume;
	 * the app is in the background, so the backup activity starts and a notification is posted.
	 */
	private void autoBackupHandler(boolean isForeground) {
		if (isForeground) {
			if (UtilTools.activityIsForeground(this, this.getClass().getName())) {
				mAutoBackupDialog = new AutoBackupDialog(this, mHandler);
				mAutoBackupDialog.setCanceledOnTouchOutside(false);
				mAutoBackupDialog.show();
			} else {
				isShowAutoBackupDialog = true;
			}
		} else {
			MainFrameHandleInstance.getInstance().showAutoBackupActivity(this, true);
			UtilTools.sendNotification(this, ComplexHomepageActivity.class, Strings.getString(R.string.Backup_Setting_Lable_AutoBackup, this),
					Strings.getString(R.string.Backup_Step_Transfer, this));
		}
	}

	private void setContentViewData() {
		// All four pages are the same fragment class; the index given to each decides which
		// content it builds.
		mFirstFragment = new HomePageFragment();
		mFirstFragment.setmNnumFragment(0);
		mSecondFragment = new HomePageFragment();
		mSecondFragment.setmNnumFragment(1);
		mThirdFragment = new HomePageFragment();
		mThirdFragment.setmNnumFragment(2);
		mFourthFragment = new HomePageFragment();
		mFourthFragment.setmNnumFragment(3);
		mFragments.add(mFirstFragment);
		mFragments.add(mSecondFragment);
		mFragments.add(mThirdFragment);
		mFragments.add(mFourthFragment);
		// Removes fragments the FragmentManager already holds, such as those restored in
		// super.onCreate after a recreation, so the adapter starts with only the four new pages.
		clearFragment();
		mViewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), mFragments);
		mViewPager.setAdapter(mViewPagerAdapter);

	}

	private void clearFragment() {
		List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
		if (fragmentList.size() > 0) {
			for (Fragment fragment : fragmentList) {
				getSupportFragmentManager().beginTransaction().remove(fragment).commit();
			}
		}
	}

	private void initListener() {
		mRadioFirst.setOnClickListener(this);
		mRadioSecond.setOnClickListener(this);
		mRadioThird.setOnClickListener(this);
		mRadioFourth.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// While AlbumListShowView.mIsBackupAlbum is set, tab clicks are ignored.
		if (AlbumListShowView.mIsBackupAlbum) {
			return;
		}
		switch (view.getId()) {
			case R.id.app_homepage_Main:
				mViewPager.setCurrentItem(0, false);
				mFirstFragment.reflashPage2Do();
				setButtonIsSelect(true, false, false, false);
				break;
			case R.id.app_homepage_file:
				// With device type 2 and no card counted, the file tab is refused with a toast and
				// the current tab stays.
				if (FunctionSwitch.CURRENT_DEVICE_TYPE == 2 && Constants.CARD <= 0) {
					Toast.makeText(this, Strings.getString(R.string.Init_Frame_NoDevice_Tip_Message2, this), Toast.LENGTH_SHORT).show();
					return;
				}
				// If the file view has no current path yet, mode 4 resets its data filter and
				// reloads the list. Otherwise -1 matches no branch in gotoSecondFragment, so it
				// only switches tab.
				if (mSecondFragment.getmFileManagerView() != null && mSecondFragment.getmFileManagerView().getmCurrentShowContentView() != null
						&& mSecondFragment.getmFileManagerView().getmCurrentShowContentView().getFileDataAcceptAndOperation() != null
						&& TextUtils.isEmpty(mSecondFragment.getmFileManagerView().getmCurrentShowContentView().getFileDataAcceptAndOperation().getmCurrentPath())) {
					gotoSecondFragment(4);
				} else {
					gotoSecondFragment(-1);
				}
				break;
			case R.id.app_homepage_camera_album:
				gotoThirdFragment();
				break;
			case R.id.app_homepage_setting:
				mViewPager.setCurrentItem(3, false);
				setButtonIsSelect(false, false, false, true);
				break;
			default:
				break;
		}
	}

	public void gotoThirdFragment() {
		mViewPager.setCurrentItem(2, false);
		setButtonIsSelect(false, false, true, false);
	}

	/**
	 * Modes 0 to 3 go straight to changeDataShow; mode 4 calls changeDataShow(-1) and then reloads
	 * the list; any other value makes no view call. The tab switch happens even when the file view
	 * is not built yet.
	 */
	public void gotoSecondFragment(int nFileShowMode) {
		FileManagerView fileManagerView = mSecondFragment.getmFileManagerView();
		if (fileManagerView != null) {
			if (nFileShowMode == 0) {
				fileManagerView.changeDataShow(0);
			} else if (nFileShowMode == 1) {
				fileManagerView.changeDataShow(1);
			} else if (nFileShowMode == 2) {
				fileManagerView.changeDataShow(2);
			} else if (nFileShowMode == 3) {
				fileManagerView.changeDataShow(3);
			} else if (nFileShowMode == 4) {
				fileManagerView.changeDataShow(-1);
				fileManagerView.reflashFilelist2CardInsertOrPullout();
			}
		}
		mViewPager.setCurrentItem(1, false);
		setButtonIsSelect(false, true, false, false);
	}

	/**
	 * Opens the given node in the device file view, if that view exists, and then shows that tab.
	 */
	public void gotoSecondFragmentItem(FileNode node) {
		FileManagerView fileManagerView = mSecondFragment.getmFileManagerView();
		if (fileManagerView != null) {
			fileManagerView.itemPositionHandler(node, true);

		}
		mViewPager.setCurrentItem(1, false);
		setButtonIsSelect(false, true, false, false);
	}

	/**
	 * Callers pass exactly one true flag, which keeps a single tab highlighted.
	 */
	private void setButtonIsSelect(boolean isZeroPress, boolean isOnePress, boolean isTwoPress, boolean isThreePress) {
		mRadioFirst.setSelected(isZeroPress);
		mRadioSecond.setSelected(isOnePress);
		mRadioThird.setSelected(isTwoPress);
		mRadioFourth.setSelected(isThreePress);
	}


	/**
	 * Hides the bottom bar while editing and shows it again afterwards. If the chosen view (device
	 * files when isLocal is false, local files otherwise) is missing, neither the bar nor
	 * mIsEditMode changes.
	 */
	public void editModeChange(boolean editMode, boolean isLocal) {
		if (!isLocal) {
			FileManagerView view = mSecondFragment.getmFileManagerView();
			if (view != null) {
				if (editMode) {
					view.topBarTextVisibilityOrGone(true);
					mRadioGroup.setVisibility(View.GONE);
				} else {
					view.topBarTextVisibilityOrGone(false);
					mRadioGroup.setVisibility(View.VISIBLE);
				}
				mIsEditMode = editMode;
			}
		} else {
			LocalShowView localShowView = mThirdFragment.getmLocalShowView();
			if (localShowView != null) {
				LocalFileManagerView view = localShowView.getLocalFileManagerView();
				if (view != null) {
					if (editMode) {
						view.topBarTextVisibilityOrGone(true);
						mRadioGroup.setVisibility(View.GONE);
					} else {
						view.topBarTextVisibilityOrGone(false);
						mRadioGroup.setVisibility(View.VISIBLE);
					}
					mIsEditMode = editMode;
				}
			}
		}

	}

	/**
	 * Passes the inverse of the current flag, so when called during editing (mIsEditMode true) it
	 * calls editModeChange(false), which shows the bar; the view's backEditMode then exits its own
	 * edit state.
	 */
	public void cancelEditMode(boolean isLocal) {
		editModeChange(!mIsEditMode, isLocal);
		if (isLocal) {
			LocalShowView localShowView = mThirdFragment.getmLocalShowView();
			if (localShowView != null) {
				LocalFileManagerView view = localShowView.getLocalFileManagerView();
				if (view != null) {
					view.backEditMode();
				}
			}
		} else {
			FileManagerView fileManagerView = mSecondFragment.getmFileManagerView();
			if (fileManagerView != null) {
				fileManagerView.backEditMode();
			}
		}

	}

	public boolean ismIsEditMode() {
		return mIsEditMode;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == 10) {
			Bundle bundle = data.getExtras();
			String path;
			path = bundle.getString("SELECT_PATH");
			int nCurrentTab = mViewPager.getCurrentItem();
			FileManagerView view = mSecondFragment.getmFileManagerView();
			LocalShowView localShowView = mThirdFragment.getmLocalShowView();
			if (nCurrentTab == 1 && view != null) {
				view.startCopyAction(path);
			} else if (nCurrentTab == 2 && localShowView != null) {
				LocalFileManagerView localView = localShowView.getLocalFileManagerView();
				if (localView != null) {
					localView.startCopyAction(path);
				}
			}
		} else {
			if (requestCode == 135) {
				boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
				if (hasExternalPermission) {
					// The temp cache directory is created once storage access exists; code 135
					// then tells device search that it can go on, and code 136 goes on to the
					// contacts check.
					WDApplication.getInstance().createTempCacheDir();
					SearchAndRegistHandlerInstance.getInstance().requestStoragePermissionEnd();
				}
			} else if (requestCode == 133) {
				boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
				if (hasExternalPermission) {
					WDApplication.getInstance().createTempCacheDir();
				}
			} else if (requestCode == 136) {
				boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
				if (hasExternalPermission) {
					WDApplication.getInstance().createTempCacheDir();
					checkContactPermission();
				}
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(final int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		if (requestCode == 120) {
			CheckAndRequestPermissionsInstance.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, ComplexHomepageActivity.this);
		} else {
			if (requestCode == 135) {
				boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
				if (hasExternalPermission) {
					WDApplication.getInstance().createTempCacheDir();
					SearchAndRegistHandlerInstance.getInstance().requestStoragePermissionEnd();
				}
			} else if (requestCode == 133) {
				boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
				if (hasExternalPermission) {
					WDApplication.getInstance().createTempCacheDir();
				}
			}else if (requestCode == 136) {
				boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
				if (hasExternalPermission) {
					WDApplication.getInstance().createTempCacheDir();
					checkContactPermission();
				}
			}
		}
	}

	/**
	 * 内部广播接收器
	 */
	private OfflineRegisterReceiver mRegisterBroadcastReceiver = null;

	/**
	 * Listens only for the app's custom action strings. On Android 13 and later it is registered
	 * as not exported, so other apps cannot deliver to it.
	 */
	public void registerBoadcastReceiverHandle() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("LANGUAGE_CHANGE_NOTIFY");
		intentFilter.addAction("DEVICE_OFFLINE_NOTIFY");
		intentFilter.addAction("DISK_OFFLINE_NOTIFY");
		intentFilter.addAction("CARD_INSEART_NOTIFY");
		intentFilter.addAction("CARD_PULLOUT_NOTIFY");
		intentFilter.addAction("ALBUM_NOBACKUP_NUMBER_NOTIFY");
		intentFilter.addAction("ALBUM_REFLASH_NOTIFY");
		intentFilter.addAction("DEVICE_DISK_ERROR_NOTIFY");
		intentFilter.addAction("DEVICE_INIT_ERROR_NOTIFY");
		intentFilter.addAction("DEVICE_USBDISK_ERROR_NOTIFY");
		intentFilter.addAction("DEVICE_USBDISK_ENCRYPT_NOTIFY");
		intentFilter.addAction("MUSIC_PLAY_STATUS");
		intentFilter.addAction("DEVICE_FIND_NOTIFY");
		intentFilter.addAction("DEVICE_REGIST_SUCCFUL_NOTIFY");
		intentFilter.addAction("DEVICE_REGIST_ERROR_NOTIFY");
		intentFilter.addAction("DEVICE_CHANGE_NOTIFY");
		intentFilter.addAction("DISK_NONE_NOTIFY");
		intentFilter.addAction("OTG_DEVICE_PROMPT_NOTIFY");
		intentFilter.addAction("OTG_DEVICE_REMOVE_NOTIFY");
		intentFilter.addAction("REQUEST_STORAGE_PERMISSION");
		intentFilter.addAction("PHOTO_PREVIEW_DELETE_NOTIFY");
		mRegisterBroadcastReceiver = new OfflineRegisterReceiver();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mRegisterBroadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		}else {
			registerReceiver(mRegisterBroadcastReceiver, intentFilter);
		}
	}

	/**
	 * Does nothing when the NOT_PROMPT preference is set or permission is already held. On
	 * confirm, Android 11+ opens the all-files access settings for this package (result in
	 * onActivityResult) and Android 6 to 10 use the runtime dialog (result in
	 * onRequestPermissionsResult); request_code picks the follow-up step.
	 */
	public void requestStoragePermission(final int request_code){
		if (WDApplication.getInstance().getSpUtils().getBoolean("NOT_PROMPT", false)) {
			return;
		}
		boolean hasExternalPermission = PermissionInstans.getInstance().hasStoragePermission(this);
		if (!hasExternalPermission) {
			requestPermissionDialog = new RequestPermissionDialog(this, Strings.getString(R.string.App_Request_External_Permission, this),
					new RequestPermissionDialog.OnComfirmInterface() {
						@Override
						public void onComfirm() {
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
								Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
								intent.setData(Uri.parse("package:" + getPackageName()));
								startActivityForResult(intent, request_code);
							} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
								String[] neededPermissions = {
										Manifest.permission.WRITE_EXTERNAL_STORAGE,
										Manifest.permission.READ_EXTERNAL_STORAGE,
								};
								requestPermissions(neededPermissions, request_code);
							}
						}
					});
			if (!requestPermissionDialog.isShowing()) {
				requestPermissionDialog.show();
			}
		}
	}

//	****************************************  广播处理   **********************************************

	//外部广播接收器
	private class OfflineRegisterReceiver extends BroadcastReceiver {

		/**
		 * Delivered on the main thread, so UI calls run directly; only the registration case moves
		 * work to another thread, because its login paths and card polling block.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LogWD.writeMsg(this, 8, "HomePageRegisterReceiver onReceive() action = " + action);
			switch (action) {
				case "PHOTO_PREVIEW_DELETE_NOTIFY":
					// The deleted photo's node is handed to the local file list so that it can
					// update, when that view exists.
					FileNode node = (FileNode) intent.getSerializableExtra("PHOTO_PREVIEW_DELETE_INFO");
					LocalShowView localShowView = mThirdFragment.getmLocalShowView();
					if (localShowView != null) {
						LocalFileManagerView view = localShowView.getLocalFileManagerView();
						if (view != null) {
							view.refreshList(node);
						}
					}
					break;
				case "REQUEST_STORAGE_PERMISSION":
					requestStoragePermission(135);
					break;
				// The device went away, so the find-device and OTG confirm dialogs are dismissed
				// if they were ever created.
				case "OTG_DEVICE_REMOVE_NOTIFY":
					if (mFindDeviceDialog != null) {
						mFindDeviceDialog.dismiss();
					}
					if (generalDialog != null) {
						generalDialog.dismiss();
					}
					break;
				case "OTG_DEVICE_PROMPT_NOTIFY":
					// In the background the dialog is only flagged, and onResume shows it later.
					if (UtilTools.isAppForeground(ComplexHomepageActivity.this)) {
						showDeviceConfirmDialog();
					} else {
						isShowDeviceConfirmDialog = true;
					}
					break;
				case "DEVICE_FIND_NOTIFY":
					if (UtilTools.isAppForeground(ComplexHomepageActivity.this)) {
						showFindDeviceDialog();
					} else {
						isShowFindDeviceDialog = true;
					}
					break;
				case "DEVICE_USBDISK_ERROR_NOTIFY":
					showUsbDiskErrorDialog();
					/*设备USB错误*/
					break;
				case "DEVICE_DISK_ERROR_NOTIFY":
					showDiskErrorDialog();
					/*设备磁盘错误*/
					break;
				case "LANGUAGE_CHANGE_NOTIFY":
					changeLanguage();
					break;
				case "DEVICE_USBDISK_ENCRYPT_NOTIFY":
					MainFrameHandleInstance.getInstance().showInputEncrptyPwdActivity(ComplexHomepageActivity.this, 2);
					break;

				case "DEVICE_REGIST_SUCCFUL_NOTIFY":
				// Fingerprint disks are checked before encryption disks; any other disk only waits
				// for a card. A login path can itself block in waitCardInsert until a card is
				// counted, so for vendor code 10 enablekeepScsi runs after that wait ends, or at
				// once when login opens an activity instead.
				new Thread(new Runnable() {
					@Override
					public void run() {
						if (FingerprintIdentify.getInstance().isIsFingerprintDisk()) {
							fingerprintDiskLogin();
							if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10) {
								UStorageDeviceModule.getInstance().enablekeepScsi();
							}
						} else if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
							encryptionDiskLogin();
							if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10) {
								UStorageDeviceModule.getInstance().enablekeepScsi();
							}
						} else {
							waitCardInsert();
						}
					}
				}).start();
				// Runs on the receiver thread in parallel with the login thread above.
				if (FunctionSwitch.CURRENT_DEVICE_TYPE == 4){
					LocalDlnaClassfyInstance.getInstance().walkFileTree();
				}
				/*注册成功*/
					break;
				case "DEVICE_REGIST_ERROR_NOTIFY":
					LogWD.writeMsg(this, 8, "登录失败");
					offlineOrLineView(false);
				/*注册失败*/
					break;
				case "DEVICE_OFFLINE_NOTIFY":
					LogWD.writeMsg(this, 8, "  DEVICE_OFFLINE_NOTIFY  掉线");
					// Going offline cancels phone-backup receiving, stops the auto-backup dialog's
					// timer, cancels any biometric prompt, clears the pending unlock, shows the
					// offline view and refreshes card status on the settings page.
					PhoneBackupDataInstance.getInstance().cancelAccept();
					if (mAutoBackupDialog != null) {
						mAutoBackupDialog.cancelTimer();
						mAutoBackupDialog.dismiss();
					}
					if (mManager != null) {
						mManager.cancle();
					}
					isShowUnlockActivity = false;
					offlineOrLineView(false);
					cardStatusChange();
					break;
				case "DISK_OFFLINE_NOTIFY":
					// Card status is refreshed only for an encryption disk, while the pending
					// unlock is cleared for every disk kind.
					if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
						cardStatusChange();
					}
					isShowUnlockActivity = false;
					break;
				case "ALBUM_NOBACKUP_NUMBER_NOTIFY":
					// The badge shows the number of photos not yet backed up; for example 3 shows
					// "3", and 0 or a missing extra hides the badge.
					int nNoBackupNumber = intent.getIntExtra("ALBUM_NOBACKUP_NUMBER", 0);
					if (nNoBackupNumber > 0) {
						mRadioThirdNumText.setVisibility(View.VISIBLE);
						mRadioThirdNumText.setText("" + nNoBackupNumber);
					} else {
						mRadioThirdNumText.setVisibility(View.GONE);
					}
					break;
				case "CARD_INSEART_NOTIFY":
					thirdButtonModify();
					offlineOrLineView(true);
					reflashStorage2Inseart();
					// A zero delay still queues the toast behind the receiver call, so it appears
					// after the refresh above.
					mHandler.sendEmptyMessageDelayed(CARD_INSEART_NNOTICE, 0);
					break;
				case "CARD_PULLOUT_NOTIFY":
					// Unlike insertion, removal does not switch the main view to its offline
					// state.
					thirdButtonModify();
					reflashStorage2Pulout();
					mHandler.sendEmptyMessageDelayed(CARD_PULLOUT_NNOTICE, 0);
					break;
				case "MUSIC_PLAY_STATUS":
					int status = intent.getIntExtra("MUSIC_PLAY_STATUS_INFO", 0);
					// The main view exists only once the first fragment has made its view.
					if (mFirstFragment.getmComplexMainView() != null) {
						mFirstFragment.getmComplexMainView().musicStatusChange(status);
					}
					break;
				default:
					break;
			}
		}
	}

//	********************************************处理页面刷新系列事件**********************************************

	/**
	 * 显示USB错误弹窗
	 */
	private void showUsbDiskErrorDialog() {
		// Created once and reused on every later USB error, while the disk error dialog below is
		// built anew each time.
		if (mUsbErrorDialog == null) {
			mUsbErrorDialog = new GeneralContentDialog(this, mHandler, R.string.App_Notice_Warning, R.string.App_USBDisk_Error_Info, 1);
			mUsbErrorDialog.setCanceledOnTouchOutside(false);
		}
		mUsbErrorDialog.show();
	}

	/**
	 * A single instance that is shown only when it is not already on screen; going online or
	 * offline dismisses it.
	 */
	private void showFindDeviceDialog() {
		if (mFindDeviceDialog == null) {
			mFindDeviceDialog = new FindDeviceDialog(this);
		}
		if (!mFindDeviceDialog.isShowing()) {
			mFindDeviceDialog.show();
		}
	}

	private void showDeviceConfirmDialog() {
		if (generalDialog == null) {
			generalDialog = new GeneralDialog(this, R.style.wdDialog, mHandler, R.string.App_Otg_Device_Prompt);
			generalDialog.setCancelable(false);
		}
		if (!generalDialog.isShowing()) {
			generalDialog.show();
		}
	}

	/**
	 * 显示磁盘错误弹窗
	 */
	private void showDiskErrorDialog() {
		GeneralContentDialog dialog = new GeneralContentDialog(ComplexHomepageActivity.this, mHandler, R.string.App_Notice_Warning, R.string.App_Disk_Error_Info, 1);
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
		dialog.getmDialogTitle().setTextColor(getResources().getColor(R.color.apptopbgcolor));
	}

	/**
	 * 刷新相册界面
	 */
	private void reflashAlbumPage() {
		LogWD.writeMsg(this, 8, "刷新相册界面");
		CameraBackupView view = mThirdFragment.getmCameraBackupView();
		if (view != null) {
			view.reflsahView();
		}
	}

	/**
	 * Changes the bar labels and all four pages to the new language. The cached OTG and
	 * find-device dialogs are dropped so that the next show builds them with the new text.
	 */
	private void changeLanguage() {
		mRadioFirstText.setText(Strings.getString(R.string.App_Homepage_Label_Main, this));
		mRadioSecondText.setText(Strings.getString(R.string.App_Homepage_Label_File, this));
		mRadioThirdText.setText(Strings.getString(R.string.My_Local_Disk, this));
		mRadioFourthText.setText(Strings.getString(R.string.Settings_Label, this));
		mFirstFragment.changeLanguage();
		mSecondFragment.changeLanguage();
		mThirdFragment.changeLanguage();
		mFourthFragment.changeLanguage();
		generalDialog = null;
		mFindDeviceDialog = null;
	}

	private void cardStatusChange() {
		if (mFourthFragment != null) {
			mFourthFragment.cardStatusChange();
		}
	}

	/**
	 * 卡插入  刷新主页
	 */
	private void reflashStorage2Inseart() {
		// Reloads storage on the main view, takes the device file view out of edit mode before its
		// list reloads with root mode 2, and updates card status on the settings page.
		LogWD.writeMsg(this, 8, "reflashStorage2Inseart");
		ComplexMainView view = mFirstFragment.getmComplexMainView();
		if (view != null) {
			view.acceptDeviceStroage();
		}
		FileManagerView fileManagerView = mSecondFragment.getmFileManagerView();
		if (fileManagerView != null) {
			if (fileManagerView.isEditMode()) {
				cancelEditMode(false);
			}
			DataContants.ACCEPT_ROOTDIR_CURRENT_MODE = 2;
			fileManagerView.reflashFilelist2CardInsertOrPullout();
		}
		cardStatusChange();
	}

	/**
	 * 卡拔出  刷新主页
	 */
	private void reflashStorage2Pulout() {
		// Same sequence as the insert refresh, except the main view is told the card was pulled
		// out.
		LogWD.writeMsg(this, 8, "reflashStorage2Pulout");
		ComplexMainView view = mFirstFragment.getmComplexMainView();
		if (view != null) {
			view.cardPullput();
		}
		FileManagerView fileManagerView = mSecondFragment.getmFileManagerView();
		if (fileManagerView != null) {
			if (fileManagerView.isEditMode()) {
				cancelEditMode(false);
			}
			DataContants.ACCEPT_ROOTDIR_CURRENT_MODE = 2;
			fileManagerView.reflashFilelist2CardInsertOrPullout();
		}
		cardStatusChange();
	}

	/**
	 * Counts as read-only only when every counted card is read-only. With one card, the card
	 * marked online decides (card 0 first); with two or more, both disk 0 and disk 1 must be
	 * read-only; with zero cards, or one card with neither flag, it returns false. Example: CARD
	 * 2, disk 0 read-only and disk 1 writable gives false.
	 */
	private boolean getDiskInfo() {
		boolean isReadonly = false;
		if (Constants.CARD == 1) {
			if (Constants.CARD0_IS_ONLINE) {
				isReadonly = getDiskIsReadonly(0);
			} else if (Constants.CARD1_IS_ONLINE) {
				isReadonly = getDiskIsReadonly(1);
			}
		} else if (Constants.CARD > 1) {
			boolean isReadonly0 = getDiskIsReadonly(0);
			boolean isReadonly1 = getDiskIsReadonly(1);
			if (isReadonly0 && isReadonly1) {
				isReadonly = true;
			}
		}
		return isReadonly;
	}

	/**
	 * Device type 4 is never read-only. Otherwise the first partition whose readonly field is 0 or
	 * 1 decides; a failed query, an empty list or no matching partition returns true, which stops
	 * auto backup.
	 */
	private boolean getDiskIsReadonly(int diskIndex) {
		if (FunctionSwitch.CURRENT_DEVICE_TYPE == 4) {
			return false;
		}
		ArrayList<AOADevicePartInfo> partList = new ArrayList<>();
		int errCode = UStorageDeviceCommandAPI.getInstance().getPartInfoList(diskIndex, partList, 0);
		if (errCode == 0) {
			for (AOADevicePartInfo item : partList) {
				if (item.readonly == 0) {
					LogWD.writeMsg(this, 64, "获取磁盘信息成功 当前磁盘可读写 ");
					return false;
				} else if (item.readonly == 1) {
					LogWD.writeMsg(this, 64, "获取磁盘信息成功 当前磁盘只读 ");
					return true;
				}
			}
		} else {
			LogWD.writeMsg(this, 64, "获取磁盘信息失败 errcode: "+errCode);
		}
		return true;
	}

	private void resetDevice() {
	}

	private void thirdButtonModify() {
	}

//	********************************************处理磁盘处理系列事件**********************************************

	/**
	 * 设备上下线
	 */
	private void offlineOrLineView(boolean isOnline) {
		if (mFindDeviceDialog != null) {
			mFindDeviceDialog.dismiss();
		}
		// Is_First_AotoBackup makes the delayed SET_UI_MODEL message, and with it the auto-backup
		// check, happen only the first time the device is online with a card.
		if (isOnline && Constants.CARD > 0) {
			if (FunctionSwitch.Is_First_AotoBackup) {
				FunctionSwitch.Is_First_AotoBackup = false;
				mHandler.sendEmptyMessageDelayed(SET_UI_MODEL, 1000L);
			}
		}
		ComplexMainView view = mFirstFragment.getmComplexMainView();
		if (view != null) {
			view.offlineView(isOnline);
		}
	}

	/**
	 * 加密磁盘登陆
	 */
	private void encryptionDiskLogin() {

		// Runs on the registration worker thread. A positive code means a password is set and a
		// zero code means none; a negative code takes neither branch, so nothing waits for a card
		// and no refresh happens.
		int nCode = FingerprintIdentify.checkHasPd();
		if (nCode > 0) {
			LogWD.writeMsg(this, 8, "加密盘  有密码");
			if (!FingerprintIdentify.getInstance().isLogin()) {
				// For vendor code 7 the USE_FINGERPRINT preference chooses between the system
				// biometric prompt and the unlock screen without retry; other vendors open the
				// decryption screen, with LOGIN_SUSS_RETURN set to the login tag.
				if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 7) {
					SpUtils utils = new SpUtils(this);
					boolean usefp = utils.getBoolean("USE_FINGERPRINT", false);
					if (usefp) {
						passwordAuthentication();
					} else {
						showUnlock(false);
					}
				} else {
					// 跳转到输入密码界面
					FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.LOGIN_TAG;
					MainFrameHandleInstance.getInstance().showDecryptionActivity(this, 1, true);
				}
				// The dismissal is posted because this method runs on the worker thread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (mFindDeviceDialog != null) {
							mFindDeviceDialog.dismiss();
						}
					}
				});
			} else {
				waitCardInsert();
			}
		} else if (nCode == 0) {
			LogWD.writeMsg(this, 8, "加密盘  无密码");
			waitCardInsert();
		}
	}

	/**
	 * 指纹盘登陆
	 */
	private void fingerprintDiskLogin() {
		//解密
		int nCode = FingerprintIdentify.checkHasPd();
		LogWD.writeMsg(this, 8, "检测是否有密码  code: " + nCode);
		// 登陆成功以后检查密码状况
		if (nCode > 0) {
			LogWD.writeMsg(this, 8, "指纹设备  有密码");
			// 先验证本地密码是否正确
			if (!FingerprintIdentify.getInstance().isLogin()) {
				// 验证当前指纹盘是否是双盘
				if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() > 1) {
					LogWD.writeMsg(this, 8, "指纹u盘双盘  有公共盘 不做强制解密");
					waitCardInsert();
				} else if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1) {
					LogWD.writeMsg(this, 8, "指纹设备单盘  未解密");
					FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.LOGIN_TAG;
					if (FingerprintIdentify.getInstance().hasFingerprint()) {
						MainFrameHandleInstance.getInstance().showFingerPrintValidationActivity(this, 1);
					} else {
						MainFrameHandleInstance.getInstance().showDecryptionActivity(this, 1, true);
					}
				}
			} else {
				LogWD.writeMsg(this, 8, "指纹设备  已解密");
				waitCardInsert();
			}
		} else if (nCode == 0) {
			LogWD.writeMsg(this, 8, "指纹设备  无密码");
			SpUtils utils = new SpUtils(this);
			// FIRST is saved as false before branching, so the guide can appear at most once per
			// install, even when this first run was on a multi-disk device.
			boolean isFirst = utils.getBoolean("FIRST", true);
			if (isFirst) {
				utils.putBoolean("FIRST", false);
				// 验证当前指纹盘是否是双盘
				if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() > 1) {

				} else if ((FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 8 ||
						FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10 ||
						(FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 11))
						&& FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1) {
					MainFrameHandleInstance.getInstance().showFingerprintGuideActivity(this, true);
				}
			}
			waitCardInsert();
		}
	}

	/**
	 * 轮询等待卡插入，插入后在主线程刷新界面
	 */
	private void waitCardInsert() {
		// Blocks the calling thread, checking Constants.CARD every 50 ms, and returns once a card
		// is counted or the page is destroyed. It must never run on the UI thread; every caller
		// here runs it on a worker thread. The refresh runs once, posted to the UI thread, and
		// then the flag ends the loop.
		whileSwitch = true;
		while (whileSwitch && !isDestroyed()) {
			LogWD.writeMsg(this, 8, "等待卡插入");
			if (Constants.CARD > 0) {
				whileSwitch = false;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						thirdButtonModify();
						offlineOrLineView(true);
						reflashStorage2Inseart();
						// The firmware check runs last, after the pages show the card; only device
						// type 2 starts it.
						checkFiramwareUpgrade();
					}
				});
			}
			SystemClock.sleep(50);
		}
	}

	/**
	 * usb  设备检查是否需要升级
	 */
	private void checkFiramwareUpgrade() {
		if (FunctionSwitch.CURRENT_DEVICE_TYPE == 2) {
			// This activity is passed as the delegate, so the results arrive in checkFwVersion,
			// fwUpgradeFinish and checkOrUpError.
			FiramwareUpgradeInstance.getInstance().checkFwUpBegin(this);
		}
	}

	/*指纹识别处理事务*/

	private BiometricPromptManager mManager;

	/**
	 * 使用系统生物识别
	 */
	private void passwordAuthentication() {
		// 调用系统api判断是否已设置密码
		KeyguardManager keyguardManager = (KeyguardManager) getSystemService(KEYGUARD_SERVICE);
		boolean isSetPassword = keyguardManager.isKeyguardSecure();
		if (isSetPassword) {
			// 系统api判断是否已启动指纹识别功能
			if (mManager.isBiometricPromptEnable()) {
				// 如果启用了指纹识别则显示指纹弹窗
				mManager.authenticate(new BiometricPromptManager.OnBiometricIdentifyCallback() {
					@Override
					public void onUsePassword() {
						LogWD.writeMsg(this, 8, "使用密码解锁");
						showUnlock(true);
					}

					@Override
					public void onSucceeded() {
						LogWD.writeMsg(this, 8, "指纹验证成功");

						SpUtils spUtils = new SpUtils(ComplexHomepageActivity.this);
						String password = spUtils.getString("SAVA_PD", "");
						LogWD.writeMsg(this, 8, "获取im005设备解密密码");
						showFindDeviceDialog();
						new Thread(new Runnable() {
							@Override
							public void run() {
								int nVerifyCode = FingerprintIdentify.getInstance().verifyPassword(password);
								if (nVerifyCode == 0) {
									waitCardInsert();
								} else {
									LogWD.writeMsg(this, 8, "指纹校验通过  设备解锁失败  弹出密码解锁");
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											offlineOrLineView(true);
											showUnlock(true);
										}
									});
								}
							}
						}).start();

					}

					@Override
					public void onFailed() {
						LogWD.writeMsg(this, 8, "指纹验证失败 请重新验证");
					}

					@Override
					public void onError(int errorType, String output) {
						LogWD.writeMsg(this, 8, "指纹验证错误");
					}

					@Override
					public void onCancel() {
					}

					@Override
					public void onShow() {
						LogWD.writeMsg(this, 8, "dialog显示");
					}
				});
			} else {
				LogWD.writeMsg(this, 8, "跳转解锁页面");
				showUnlock(true);
			}
		} else {
			LogWD.writeMsg(this, 8, "未设置密码 直接进入");
			showUnlock(true);
		}
	}

	/**
	 * isUnlock is stored as the retry flag, so with true the next onResume runs
	 * passwordAuthentication again if the device is still not logged in.
	 */
	private void showUnlock(boolean isUnlock) {
		isShowUnlockActivity = isUnlock;
		Intent intent = new Intent();
		intent.setClass(this, EncryptionPdMange.class);
		intent.putExtra("INTENT_ACTION", "UNLOCK");
		startActivity(intent);
	}

	/*底层回调事件*/

	@Override
	public void checkFwVersion(boolean isneedUpgrade, String deviceCurrentFwVersion, String APPFwVersion) {
		// The upgrade module may call this off the UI thread, so the dialog work is posted. The
		// dialog is built once, and it sends FW_UPGRADE_BEGIN through mHandler to start upFwBegin.
		if (isneedUpgrade) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (fwUpDialog == null) {
						fwUpDialog = new FwUpDialog(ComplexHomepageActivity.this, deviceCurrentFwVersion, APPFwVersion, mHandler);
					}
					fwUpDialog.show();
				}
			});
		}

	}

	@Override
	public void fwUpgradeFinish() {
		// Turns the shared loading dialog into its success state and lets the user dismiss it; the
		// dialog is built here if the upgrade did not create it.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (fwLodingDialog == null) {
					fwLodingDialog = new FwLodingDialog(ComplexHomepageActivity.this);
				}
				fwLodingDialog.fwUpSuss();
				fwLodingDialog.setCancelable(true);
			}
		});
	}

	@Override
	public void checkOrUpError(int errorcode, int errorType) {
		// Closes the upgrade prompt if it is showing and turns the loading dialog into its error
		// state, making it cancelable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (fwUpDialog != null) {
					if (fwUpDialog.isShowing()) {
						fwUpDialog.dismiss();
					}
				}
				if (fwLodingDialog == null) {
					fwLodingDialog = new FwLodingDialog(ComplexHomepageActivity.this);
					fwLodingDialog.isShowing();
				}
				fwLodingDialog.setCancelable(true);
				fwLodingDialog.fwUpErr();
			}
		});
	}

	/**
	 * The loading dialog is shown before the upgrade starts, and the finish and error callbacks
	 * later update that same instance.
	 */
	private void upFwBegin() {
		if (fwLodingDialog == null) {
			fwLodingDialog = new FwLodingDialog(this);
		}
		fwLodingDialog.show();
		FiramwareUpgradeInstance.getInstance().fwUpgradeBegin(this, this);
	}

	/**
	 * Badge beside the third tab, filled by ALBUM_NOBACKUP_NUMBER_NOTIFY.
	 */
	private TextView mRadioThirdNumText;
}
