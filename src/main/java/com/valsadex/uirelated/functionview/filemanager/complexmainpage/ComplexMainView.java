/*
 * Runs the file manager's home screen. It inflates the homepage layout into a parent container and
 * shows up to two storage cards, each with capacity figures and a safe-exit button. Below them, a
 * grid of shortcuts opens the photo, video, audio, file, backup and restore screens. Storage
 * figures arrive on mHandler from AcceptDeviceStorageHandler, and read-only checks on the cards
 * can rebuild the grid with fewer shortcuts. The same handler receives dialog confirmations, which
 * drive safe card removal, biometric registration, Bluetooth reconnects and connection to a PC
 * picked from a scan. Card state is shared through the static fields Constants.CARD,
 * CARD0_IS_ONLINE and CARD1_IS_ONLINE, which this view reads everywhere and changes in safeDisk.
 */
package com.valsadex.uirelated.functionview.filemanager.complexmainpage;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import cn.com.heaton.blelibrary.ble.callback.BleWriteCallback;
import cn.com.heaton.blelibrary.ble.model.BleDevice;
import cn.com.heaton.blelibrary.ble.utils.ByteUtils;
import cn.com.heaton.blelibrary.bluemanager.BlueManager;
import cn.com.heaton.blelibrary.bluemanager.callback.ConnectBlueDelegate;
import cn.com.heaton.blelibrary.bluemanager.callback.ScanBlueDelegate;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.bean.UsbDiskInfo;
import com.filemanagersdk.utils.Constants;
import com.google.gson.Gson;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.function.biometric_bluetooth.BiometricBluetoothManager;
import com.valsadex.logicrelated.function.biometric_bluetooth.bean.BiometricCommandBean;
import com.valsadex.logicrelated.function.biometric_bluetooth.bean.BiometricResultBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.PermissionInstans;
import com.valsadex.uirelated.functionview.biobluetooth.ScanPcBlueDialog;
import com.valsadex.uirelated.maincontrolpage.homepage.ComplexHomepageActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.dialog.GeneralDialog;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.AcceptDeviceStorageHandler;
import com.valsadex.uirelated.otherabout.valsadexUtil.CheckAndRequestPermissionsInstance;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.UStorageDeviceModule;

import java.util.ArrayList;
import java.util.List;

/**
 * Registers itself as every listener it needs: clicks, grid items, permission results, biometric
 * results, Bluetooth scan and connect events, and BLE write results. Each callback below is
 * therefore reached only through the object this view was handed to.
 */
public class ComplexMainView extends RelativeLayout implements AdapterView.OnItemClickListener, View.OnClickListener, CheckAndRequestPermissionsInstance.ICheckPermissionsDelegate, BiometricBluetoothManager.OnBiometricBluetoothCallback, ScanBlueDelegate, ConnectBlueDelegate, BleWriteCallback<BleDevice> {

    /**
     * Content area inside the parent view; the inflated homepage layout is added here in
     * initParentView.
     */
    protected RelativeLayout mParentview;
    protected TextView mTitle;
    protected ImageView mUpoadImage;
    protected ImageView mLeftIcon;
    protected FileNode mOpenFileNode;
    protected int mOpenPosttion;
    private TextView mStorageTitle, mStorageContent, mStorageContent3, mStoragePercentage;
    private TextView mStorageTitle2, mStorageContent2, mStorageContent4, mStoragePercentage2;
    private TextView mPlateCardTv, mPlateCard2Tv;
    private ImageView mStorageIcon, mStorageIcon2, mPlateCard, mPlateCard2;
    private RelativeLayout mStorageCard, mStorageCard2;
    private ProgressBar mStorageProgressBar, mStorageProgressBar2;
    private TextView mFunctionManager;
    private GridView mGridView;
    /**
     * Grid labels, matched by index with icons. Both arrays are replaced together in
     * setUiIsReadonly, and changeLanguage replaces this one.
     */
    private String[] notices;
    /**
     * Nine entries against eight labels in notices. setUiIsReadonly swaps in a six-entry set for
     * read-only disks, and gridItemHandler checks this array's length to tell the two sets apart.
     */
    private int[] icons = {
            R.drawable.main_view_pic_selector,
            R.drawable.main_view_video_selector,
            R.drawable.main_view_music_selector,
            R.drawable.main_view_doc_selector,
            R.drawable.main_view_album_backup_selector,
            R.drawable.main_view_contacts_backup_selector,
            R.drawable.main_view_auto_backup_selector,
            R.drawable.main_view_restore_selector,
            -1};
    /**
     * Replaced rather than updated whenever labels, icons or the read-only state change, so always
     * read this field afresh instead of keeping a reference.
     */
    private ComplexTypeSelectAdapter mFileTypeSelectAdapter;
    private Context mContext;
    /**
     * Created on first use and shown again on later calls, so each kind of notice has at most one
     * instance.
     */
    private GeneralDialog mVerifyErrorDialog, mVerifyRegistDialog, mConnectErrDialog;
    /**
     * Device of the current PC connection. It is set in connectBle and used later by the
     * connection retry in mHandler and by onIdentifySuccess, so it must be set before either runs.
     */
    private BleDevice mBleDevice;
    /**
     * Index of the card the last safe-exit dialog was opened for: 0 for the first card, 1 for the
     * second. safeDisk reads it when the removal is confirmed.
     */
    private int mPlateCardValue;
    /**
     * Null until the first PC is found. connectBlueNotice resets it to null after a successful
     * connect, so the next scan builds a fresh dialog.
     */
    private ScanPcBlueDialog mScanPcBlueDialog;


    /**
     * Views must be looked up in initView before initData fills them, and listeners are attached
     * last, once every widget field is set.
     */
    public ComplexMainView(Context context, View parentView) {
        super(context);
        mContext = context;
        initView(parentView);
        initData();
        initListener();
        // Nearby PCs are scanned for while Bluetooth is on; scanBlueNotice shows them.
        if (BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            BlueManager.getInstance().startScanBlue(mContext, this);
        }
    }

    private void initView(View parentView) {
        // Inflated without a root; initParentView then attaches it to the parent's content area.
        View childView = View.inflate(mContext, R.layout.fragment_homepage, null);

        initParentView(parentView, childView);

        initChildView(childView);
    }

    /**
     * Looks up two parallel widget sets. The unsuffixed fields and content3 belong to the first
     * card; the fields ending in 2, plus content4, belong to the second. Every field must be
     * assigned here before initData, refreshDeviceDisk or changeDriveName touch it.
     */
    private void initChildView(View childView) {
        mStorageCard = childView.findViewById(R.id.storage_card1);
        mStorageIcon = childView
                .findViewById(R.id.storage_space_icon);
        mStorageTitle = childView
                .findViewById(R.id.storage_space_title);
        mStorageProgressBar = childView
                .findViewById(R.id.storage_space_progress);
        mStorageContent = childView
                .findViewById(R.id.storage_space_content);
        mStorageContent3 = childView.findViewById(R.id.storage_space_content3);
        mStoragePercentage = childView
                .findViewById(R.id.storage_space_percentage);
        mPlateCard = childView
                .findViewById(R.id.complex_homepage_filelist);
        mPlateCardTv = childView
                .findViewById(R.id.complex_homepage_filelist_tv);
        mPlateCardTv.setText(Strings.getString(R.string.App_Lable_Safe_Exit, mContext));

        mStorageCard2 = childView.findViewById(R.id.storage_card2);
        mStorageIcon2 = childView
                .findViewById(R.id.storage_space_icon2);
        mStorageTitle2 = childView
                .findViewById(R.id.storage_space_title2);
        mStorageProgressBar2 = childView
                .findViewById(R.id.storage_space_progress2);
        mStorageContent2 = childView
                .findViewById(R.id.storage_space_content2);
        mStorageContent4 = childView.findViewById(R.id.storage_space_content4);
        mStoragePercentage2 = childView
                .findViewById(R.id.storage_space_percentage2);
        mPlateCard2 = childView
                .findViewById(R.id.complex_homepage_filelist2);
        mPlateCard2Tv = childView
                .findViewById(R.id.complex_homepage_filelist2_tv);
        mPlateCard2Tv.setText(Strings.getString(R.string.App_Lable_Safe_Exit, mContext));

        mFunctionManager = childView.findViewById(R.id.complex_homepage_function);
        mGridView = childView
                .findViewById(R.id.complex_homepage_function_gridview);
    }

    /**
     * The top-bar title, upload button and left icon live in parentView, not in the inflated
     * layout. The upload button starts hidden, and offlineView hides it again.
     */
    private void initParentView(View parentView, View childView) {
        mParentview = parentView
                .findViewById(R.id.app_show_contentview);
        mParentview.addView(childView);
        mTitle = parentView.findViewById(R.id.app_topbar_center_text);
        mTitle.setText(Strings.getString(com.norelsys.nsotglib.R.string.app_name, mContext));

        mUpoadImage = parentView
                .findViewById(R.id.app_topbar_right_image);
        mUpoadImage.setImageResource(R.drawable.ic_file_btn);
        mUpoadImage.setVisibility(GONE);
        mLeftIcon = parentView.findViewById(R.id.app_topbar_left_image);
    }

    /**
     * Fills the labels and the grid, starts the storage query and falls back to the offline state
     * when the device is not registered online.
     */
    public void initData() {
        changeDriveName();
        mFunctionManager.setText(Strings.getString(R.string.App_Function_Manager, mContext));

        notices = new String[]{
                Strings.getString(R.string.Add_Actionbar_Label_Photo, mContext),
                Strings.getString(R.string.Add_Actionbar_Label_Video, mContext),
                Strings.getString(R.string.Add_Actionbar_Label_Audio, mContext),
                Strings.getString(R.string.Add_Actionbar_Label_Files, mContext),
                Strings.getString(R.string.App_Homepage_Label_Album_Backup, mContext),
                Strings.getString(R.string.Backup_Step_Contact, mContext),
                Strings.getString(R.string.MainPage_Backup_Title, mContext),
                Strings.getString(R.string.MainPage_Recover_Title, mContext)
        };

        mFileTypeSelectAdapter = new ComplexTypeSelectAdapter(mContext,
                notices, icons);
        // Starts enabled. offlineView below and getDiskInfo, through setUiIsReadonly, may later
        // set it from the actual online state and card count.
        mFileTypeSelectAdapter.setmEnable(true);
        mFileTypeSelectAdapter.setSelectAll(true);
        mGridView.setAdapter(mFileTypeSelectAdapter);

        // Both cards stay hidden until a storage result for that card reaches refreshDeviceDisk,
        // which makes only that card visible.
        mStorageCard.setVisibility(View.GONE);
        mStorageCard2.setVisibility(View.GONE);

        //获取设备存储信息显示
        acceptDeviceStroage();

        //未就绪时显示离线界面
        boolean ready = SearchAndRegistHandlerInstance.getInstance().ismIsOnline();
        if (!ready) {
            offlineView(ready);
        }
    }

    /**
     * The storage query reports back to mHandler as ACCEPT_STORAGE_FINISH, which refreshDeviceDisk
     * handles. For fingerprint and encryption disks the read-only check and capacity titles are
     * skipped here; changeDriveName names those cards instead.
     */
    public void acceptDeviceStroage() {
        AcceptDeviceStorageHandler handler = new AcceptDeviceStorageHandler(mHandler);
        handler.acceptDeviceStroage();

        // 非指纹盘、加密盘
        if (!FingerprintIdentify.getInstance().isIsFingerprintDisk() && !FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
            getDiskInfo();
            setCapacityUi();
        }
    }


    /**
     * All clicks go to onClick and all grid taps go to onItemClick, which tell sources apart by
     * view id.
     */
    private void initListener() {
        mUpoadImage.setOnClickListener(this);
        mPlateCard.setOnClickListener(this);
        mPlateCard2.setOnClickListener(this);
        mGridView.setOnItemClickListener(this);
        mStorageCard.setOnClickListener(this);
        mStorageCard2.setOnClickListener(this);
        mLeftIcon.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With device type 2, the storage cards are ignored when no card is counted, and the
        // upload button shows the no-card notice instead.
        switch (v.getId()) {
            case R.id.storage_card1:
                if (FunctionSwitch.CURRENT_DEVICE_TYPE == 2 && Constants.CARD <= 0) {
                    return;
                }
                // Selects which card the second fragment browses: 0 for the first card here, 1 for
                // the second below.
                DataContants.ACCEPT_ROOTDIR_CURRENT_MODE = 0;
                if (mContext instanceof ComplexHomepageActivity) {
                    ((ComplexHomepageActivity) mContext).gotoSecondFragment(4);
                }
                break;
            case R.id.storage_card2:
                if (FunctionSwitch.CURRENT_DEVICE_TYPE == 2 && Constants.CARD <= 0) {
                    return;
                }
                DataContants.ACCEPT_ROOTDIR_CURRENT_MODE = 1;
                if (mContext instanceof ComplexHomepageActivity) {
                    ((ComplexHomepageActivity) mContext)
                            .gotoSecondFragment(4);
                }
                break;
            case R.id.app_topbar_right_image:
                if (FunctionSwitch.CURRENT_DEVICE_TYPE == 2 && Constants.CARD <= 0) {
                    showNoCardDialog();
                    break;
                }
                MainFrameHandleInstance.getInstance().showUploadSelectTypeActivity(mContext);

                break;
            case R.id.complex_homepage_filelist:
                // The dialog is given mHandler. Its confirmation reaches safeDisk through the else
                // branch of case 2200, which stops the card recorded in mPlateCardValue.
                GeneralDialog generalDialog = new GeneralDialog(mContext, R.style.wdDialog, mHandler, R.string.App_Device_Safe_IsRemove);
                generalDialog.setCanceledOnTouchOutside(false);
                generalDialog.show();
                // Set right after show(), which does not block, so the value is in place before
                // the user can confirm.
                mPlateCardValue = 0;
                break;
            case R.id.complex_homepage_filelist2:
                GeneralDialog generalDialog2 = new GeneralDialog(mContext, R.style.wdDialog, mHandler, R.string.App_Device_Safe_IsRemove);
                generalDialog2.setCanceledOnTouchOutside(false);
                generalDialog2.show();
                mPlateCardValue = 1;
                break;
            case R.id.app_topbar_left_image:
                // Opens the player only while musicStatusChange shows the playing animation; a
                // hidden icon does nothing.
                if (mLeftIcon.getVisibility() == VISIBLE) {
                    MainFrameHandleInstance.getInstance().showAudioPlayActivity(mContext, false);
                }
                break;

            default:

                break;

        }
    }

    /**
     * 提示用户没有存储卡
     */
    private void showNoCardDialog() {
        // A notice only: its OK reports to no handler, so it never reaches safeDisk.
        GeneralDialog noCardDialog = new GeneralDialog(mContext, R.style.wdDialog, null, R.string.App_Device_Disk_None);
        noCardDialog.setCanceledOnTouchOutside(false);
        noCardDialog.show();
    }

    /**
     * 设置磁盘信息
     */
    private void refreshDeviceDisk(Message msg) {
        //关闭progress框
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
        // arg1 carries the error code and arg2 the card. arg2 0 updates the first card, and any
        // other value updates the second.
        switch (msg.arg2) {
            case 0:
                UsbDiskInfo usbDiskInfo1 = (UsbDiskInfo) msg.obj;
                setStorageDiskValue(msg.arg1, usbDiskInfo1);
                break;
            default:
                UsbDiskInfo usbDiskInfo2 = (UsbDiskInfo) msg.obj;
                setStorageDiskValue2(msg.arg1, usbDiskInfo2);
                break;
        }
    }

    private void setStorageDiskValue(int errorCode, UsbDiskInfo usb) {
        try {
            LogWD.writeMsg(this, 2, "0盘初始化");
            // While the device is offline the card keeps whatever visibility it had; initData and
            // offlineView hide it.
            if (!SearchAndRegistHandlerInstance.getInstance().ismIsOnline()) {
                return;
            }
            mStorageCard.setVisibility(View.VISIBLE);
            if (errorCode == 0) {
                // Device type 4 hides the safe-exit button on the first card only. The second card
                // always shows its button on success.
                if(FunctionSwitch.CURRENT_DEVICE_TYPE == 4){
                    mPlateCard.setVisibility(View.GONE);
                    mPlateCardTv.setVisibility(View.GONE);
                }else {
                    mPlateCard.setVisibility(View.VISIBLE);
                    mPlateCardTv.setVisibility(View.VISIBLE);
                }

                String usedSize = UtilTools.FormetFileSize(String.valueOf(usb.getDiskUsedSize()));
                String totalStr = UtilTools.FormetFileSize(String.valueOf(usb.getDiskAllSize()));
                String enableStr = UtilTools.FormetFileSize(String.valueOf(usb.getDiskAvailSize()));
                String enableStr2 = Strings.getString(R.string.MainPage_Device_TotalCapcity_Enable, mContext) + enableStr;
                String totalStr2 = Strings.getString(R.string.MainPage_Device_TotalCapcity_Total, mContext) + totalStr;

                // If getRoundDecimal yields 0.456 for used over total, percentage2 is 45.6. The
                // int cast then gives a progress of 45 and the label "45%". The free-space figure
                // percentage only goes to the log.
                double percentage = UtilTools.getRoundDecimal(usb.getDiskAvailSize(), usb.getDiskAllSize(), 3) * 100;
                double percentage2 = UtilTools.getRoundDecimal(usb.getDiskUsedSize(), usb.getDiskAllSize(), 3) * 100;
                //设置存储上的进度信息
                mStorageProgressBar.setProgress((int) percentage2);
                String text = (int) percentage2 + "%";
                // 显示内部文件使用情况
                mStorageContent.setText(usedSize);
                mStorageContent3.setText("/" + totalStr);
                mStoragePercentage.setText(text);
                LogWD.writeMsg(this, 2, "设置磁盘容量, 计算后的进度值为: " + percentage);
                mStorageProgressBar.setVisibility(View.VISIBLE);
                mStorageContent3.setVisibility(View.VISIBLE);
                mStoragePercentage.setVisibility(View.VISIBLE);
                mStorageCard.setEnabled(true);
                mStorageContent.setTextColor(mContext.getResources().getColor(R.color.apptextblack));
            } else {
                mStorageProgressBar.setProgress(0);
                mStorageProgressBar.setVisibility(View.GONE);
                mStorageContent3.setVisibility(View.GONE);
                mPlateCard.setVisibility(View.GONE);
                mPlateCardTv.setVisibility(View.GONE);
                mStoragePercentage.setVisibility(View.GONE);
                mStorageCard.setEnabled(false);
                mStorageContent.setTextColor(mContext.getResources().getColor(R.color.apptopbgcolor));
                // A non-zero error code is shown to the user in parentheses.
                mStorageContent.setText(Strings.getString(R.string.Storage_Disk_Init_Error, mContext) + " (" + errorCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogWD.writeMsg(e);
        }

    }

    /**
     * Does the same as setStorageDiskValue for the second card, with two differences. The
     * safe-exit button shows on success regardless of device type, and the error path first writes
     * "0 / 0" before the error text replaces it.
     */
    private void setStorageDiskValue2(int errorCode, UsbDiskInfo usb) {
        try {
            LogWD.writeMsg(this, 2, "1盘初始化");
            if (!SearchAndRegistHandlerInstance.getInstance().ismIsOnline()) {
                return;
            }
            mStorageCard2.setVisibility(View.VISIBLE);
            if (errorCode == 0) {
                String usedSize = UtilTools.FormetFileSize(String.valueOf(usb.getDiskUsedSize()));
                String totalStr = UtilTools.FormetFileSize(String.valueOf(usb.getDiskAllSize()));
                String enableStr = UtilTools.FormetFileSize(String.valueOf(usb.getDiskAvailSize()));
                String enableStr2 = Strings.getString(R.string.MainPage_Device_TotalCapcity_Enable, mContext) + enableStr;
                String totalStr2 = Strings.getString(R.string.MainPage_Device_TotalCapcity_Total, mContext) + totalStr;
                double percentage = UtilTools.getRoundDecimal(usb.getDiskAvailSize(), usb.getDiskAllSize(), 3) * 100;
                double percentage2 = UtilTools.getRoundDecimal(usb.getDiskUsedSize(), usb.getDiskAllSize(), 3) * 100;
                //设置存储上的进度信息
                mStorageProgressBar2.setProgress((int) percentage2);
                String text = (int) percentage2 + "%";
                //显示内部文件使用情况
                mStorageContent2.setText(usedSize);
                mStorageContent4.setText("/" + totalStr);
                mStoragePercentage2.setText(text);
                LogWD.writeMsg(this, 2, "设置磁盘容量, 计算后的进度值为: " + percentage);
                mStorageProgressBar2.setVisibility(View.VISIBLE);
                mStorageContent4.setVisibility(View.VISIBLE);
                mPlateCard2.setVisibility(View.VISIBLE);
                mPlateCard2Tv.setVisibility(View.VISIBLE);
                mStoragePercentage2.setVisibility(View.VISIBLE);
                mStorageCard2.setEnabled(true);
                mStorageContent2.setTextColor(mContext.getResources().getColor(R.color.apptextblack));
            } else {
                mStorageContent2.setText("0 / 0");
                mStorageProgressBar2.setProgress(0);
                mStorageProgressBar2.setVisibility(View.GONE);
                mStorageContent4.setVisibility(View.GONE);
                mPlateCard2.setVisibility(View.GONE);
                mPlateCard2Tv.setVisibility(View.GONE);
                mStoragePercentage2.setVisibility(View.GONE);
                mStorageCard2.setEnabled(false);
                mStorageContent2.setTextColor(mContext.getResources().getColor(R.color.apptopbgcolor));
                mStorageContent2.setText(Strings.getString(R.string.Storage_Disk_Init_Error, mContext) + " (" + errorCode + ")");
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogWD.writeMsg(e);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only taps on the function grid are handled. The adapter is notified after each tap so
        // the grid redraws.
        switch (parent.getId()) {
            case R.id.complex_homepage_function_gridview:
                if (FunctionSwitch.CURRENT_DEVICE_TYPE == 2 && Constants.CARD <= 0) {
                    Toast.makeText(mContext, Strings.getString(R.string.Init_Frame_NoDevice_Tip_Message2, mContext), Toast.LENGTH_SHORT).show();
                    return;
                }
                gridItemHandler(position);
                mFileTypeSelectAdapter.notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    /**
     * 处理功能列表的点击
     */
    private void gridItemHandler(int position) {
        // 检测权限, 设备存储权限(读/写)
        if (!PermissionInstans.getInstance().hasStoragePermission(mContext)) {
            if (mContext instanceof ComplexHomepageActivity) {
                ((ComplexHomepageActivity) mContext).requestStoragePermission(133);
            }

            return;
        }

        // position indexes the current icons and notices arrays, so its meaning depends on which
        // set setUiIsReadonly installed last.
        switch (position) {
            // 图片, 视频, 音乐, 文件
            case 0:
            case 1:
            case 2:
            case 3:
                // Positions 0 to 3 are passed straight through as the file type to browse.
                MainFrameHandleInstance.getInstance().showDlnaFileManagerAvtivity(mContext, position);
                break;
            // 相册备份
            case 4:
                // With the six-entry read-only set, positions 4 and 5 do nothing. Only the
                // nine-entry set reaches album or contacts backup.
                if (icons.length == 6) {
                    break;
                }

                if (mContext instanceof ComplexHomepageActivity) {
                    MainFrameHandleInstance.getInstance().showCameraBackupActivity(mContext);
                }
                break;
            // 通讯录备份
            case 5:
                if (icons.length == 6) {
                    break;
                }
                // Request code 120. The result comes back to checkPermissionsFinish on this view.
                CheckAndRequestPermissionsInstance.getInstance().requestPermisssion(mContext, 120, this);
                break;
            // 自动备份
            case 6:
                MainFrameHandleInstance.getInstance().showAutoBackupActivity(mContext, false);
                break;
            // 数据恢复
            case 7:
                MainFrameHandleInstance.getInstance().showRestoreActivity(mContext);
                break;

            default:

                break;
        }
    }

    @Override
    public void checkPermissionsFinish(boolean result, int requestCode) {
        // 权限获取成功
        if (result) {
            // 跳转到通讯录备份页面
            MainFrameHandleInstance.getInstance().showContactsBackupActivity(mContext);
        }
    }

    /**
     * Concurrent calls to reflashPage run one at a time; no other method here takes this lock.
     */
    public void reflashPage() {
        synchronized (this) {
            // 获取设备存储信息显示
            acceptDeviceStroage();
        }
    }


    /**
     * Hides each card whose online flag is now false, for example after safeDisk cleared it.
     * getDiskInfo then rebuilds the grid for the cards that remain.
     */
    public void cardPullput() {
        LogWD.writeMsg(this, 8, "reflashStorage2Pulout");
        if (!Constants.CARD0_IS_ONLINE) {
            if (mStorageCard != null) {
                mStorageCard.setVisibility(View.GONE);
            }
        }

        if (!Constants.CARD1_IS_ONLINE) {
            if (mStorageCard2 != null) {
                mStorageCard2.setVisibility(View.GONE);
            }
        }
        mFileTypeSelectAdapter.notifyDataSetChanged();
        /* 切换只读盘 界面 */
        getDiskInfo();
    }

    /**
     * Online: card titles are refreshed. Offline: both cards and the upload button are hidden.
     * Either way the grid's enabled state follows isOnLine.
     */
    public void offlineView(boolean isOnLine) {
        if (isOnLine) {
            //用于机型API切换后刷新盘符名字
            changeDriveName();
        } else {
            if (mStorageCard != null) {
                mStorageCard.setVisibility(View.GONE);
            }
            if (mStorageCard2 != null) {
                mStorageCard2.setVisibility(View.GONE);
            }
            mUpoadImage.setVisibility(View.GONE);
        }

        mFileTypeSelectAdapter.setmEnable(isOnLine);
        mFileTypeSelectAdapter.notifyDataSetChanged();
    }


    /**
     * Reloads every visible string in the current language. The new adapter uses the full label
     * set and is enabled only when at least one card is counted. acceptDeviceStroage may then swap
     * in the read-only set through getDiskInfo.
     */
    public void changeLanguage() {
        mTitle.setText(Strings.getString(com.norelsys.nsotglib.R.string.app_name, mContext));

        mPlateCardTv.setText(Strings.getString(R.string.App_Lable_Safe_Exit, mContext));
        mPlateCard2Tv.setText(Strings.getString(R.string.App_Lable_Safe_Exit, mContext));

        changeDriveName();

        mFunctionManager.setText(Strings.getString(R.string.App_Function_Manager, mContext));

        notices = new String[]{
                Strings.getString(R.string.Add_Actionbar_Label_Photo, mContext),
                Strings.getString(R.string.Add_Actionbar_Label_Video, mContext),
                Strings.getString(R.string.Add_Actionbar_Label_Audio, mContext),
                Strings.getString(R.string.Add_Actionbar_Label_Files, mContext),
                Strings.getString(R.string.App_Homepage_Label_Album_Backup, mContext),
                Strings.getString(R.string.Backup_Step_Contact, mContext),
                Strings.getString(R.string.MainPage_Backup_Title, mContext),
                Strings.getString(R.string.MainPage_Recover_Title, mContext)
        };

        mFileTypeSelectAdapter = new ComplexTypeSelectAdapter(mContext,
                notices, icons);
        mFileTypeSelectAdapter.setmEnable(Constants.CARD > 0 ? true : false);
        mFileTypeSelectAdapter.setSelectAll(true);
        mGridView.setAdapter(mFileTypeSelectAdapter);

        // 获取设备存储信息显示
        acceptDeviceStroage();
    }

    /**
     * The no-argument Handler binds to the looper of the thread that builds this view. All
     * messages are routed by what in dispatchMessage.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                // 刷新盘符信息
                case AcceptDeviceStorageHandler.ACCEPT_STORAGE_FINISH:
                    refreshDeviceDisk(msg);
                    break;
                // Dialog confirmations. arg1 1010 matches the registration dialog in
                // onIdentifyNotRegister and starts registration. arg1 1011 matches the
                // connection-error dialog in connectBlueNotice and reconnects to mBleDevice. Any
                // other value removes the card.
                case 2200:
                    if (msg.arg1 == 1010) {
                        BiometricBluetoothManager.getInstance().startRegisterBiometric(mContext);
                    } else if (msg.arg1 == 1011) {
                        BlueManager.getInstance().connectBlueDevice(mBleDevice, ComplexMainView.this);
                    } else {
                        safeDisk();
                    }
                    break;
                // obj must hold the BleDevice to connect to. connectBle stores it and starts the
                // connection.
                case 3080:
                    BleDevice blueDev = (BleDevice) msg.obj;
                    connectBle(blueDev);
                    break;
                default:
                    break;
            }
        }
    };


    /**
     * Runs on a new thread and marks the card offline before broadcasting and before stopping its
     * file system. With two cards, CARD goes 2 to 1 and a card-pullout broadcast is sent; with one
     * card, CARD goes 1 to 0 and the device-offline broadcast is sent instead.
     */
    private void safeDisk() {
        LogWD.writeMsg(this, 64, "safeDisk");
        new Thread() {
            @Override
            public void run() {
                //更改设备状态为OFFLINE
                Constants.CARD--;
                // Values other than 0 or 1 still decrement CARD and stop that index, but clear
                // neither online flag.
                if (mPlateCardValue == 0) {
                    Constants.CARD0_IS_ONLINE = false;
                } else if (mPlateCardValue == 1) {
                    Constants.CARD1_IS_ONLINE = false;
                }
                LogWD.writeMsg(this, 64, "safeDisk mPlateCardValue： " + mPlateCardValue);
                if (Constants.CARD > 0) {
                    MainFrameHandleInstance.getInstance().sendCardPulloutBoradcastNotify();
                } else {
                    MainFrameHandleInstance.getInstance().sendDeviceOfflineBoradcastNotify();
                }
                // 停止磁盘
                UStorageDeviceCommandAPI.getInstance().stopFileSystem(mPlateCardValue);
            }
        }.start();
    }

    /**
     * 获取只读盘信息
     */
    private void getDiskInfo() {
        // 获取设备磁盘信息, 类型是否是只读
        boolean isReadonly = false;

        // With one card, whichever card is online decides. With two or more, the grid goes
        // read-only only when both cards are read-only. With no card, isReadonly stays false and
        // the full set is installed, disabled.
        if (Constants.CARD == 1) {
            if (Constants.CARD0_IS_ONLINE) {
                isReadonly = getDiskIsReadonly(0);
            } else if (Constants.CARD1_IS_ONLINE) {
                isReadonly = getDiskIsReadonly(1);
            }

        } else if (Constants.CARD > 1) {
            // Example: card 0 read-only and card 1 writable gives false, so the backup and restore
            // shortcuts stay because one card can still take writes.
            boolean readonly0 = getDiskIsReadonly(0);
            boolean readonly1 = getDiskIsReadonly(1);
            if (readonly0 && readonly1) {
                isReadonly = true;
            }
        }

        setUiIsReadonly(isReadonly);
    }

    /**
     * 获取设备磁盘是否是只读
     *
     * @param cardIndex 磁盘索引 0/1
     * @return 是否只读, 获取失败时视为只读
     */
    private boolean getDiskIsReadonly(int cardIndex) {
        // Starts at true, so a failed query, an empty partition list or a list with no readonly
        // flag of 0 or 1 all count as read-only.
        boolean isReadonly = true;
        // Device type 4 is always treated as writable without querying partitions.
        if(FunctionSwitch.CURRENT_DEVICE_TYPE == 4){
            isReadonly = false;
            return  isReadonly;
        }

        ArrayList<AOADevicePartInfo> aoaPartInfo = new ArrayList<>();
        // Fills aoaPartInfo with the partitions of the given card; a non-zero return means the
        // list cannot be used.
        int errno = UStorageDeviceModule.getInstance().gStorageCommandHandle.vsAcceptPartInfoList(cardIndex, aoaPartInfo, 0);
        if (errno == 0) {
            // The first partition whose flag is 0 or 1 decides; partitions with other flag values
            // are skipped.
            for (AOADevicePartInfo info : aoaPartInfo) {
                if (info.readonly == 0) {
                    isReadonly = false;
                    LogWD.writeMsg(this, 64, "获取磁盘信息成功 当前磁盘可读写 ");
                    break;
                } else if (info.readonly == 1) {
                    isReadonly = true;
                    LogWD.writeMsg(this, 64, "获取磁盘信息成功 当前磁盘只读 ");
                    break;
                }
            }
        } else {
            LogWD.writeMsg(this, 64, "获取磁盘信息失败 errcode: " + errno);
        }

        return isReadonly;
    }

    /**
     * Replaces both the icons and notices fields, so gridItemHandler's length check follows the
     * new set. The grid is detached before the new adapter is attached. That adapter is enabled
     * only when a card is counted and is told whether the disk is read-only.
     */
    private void setUiIsReadonly(boolean isReadonly) {
        if (isReadonly) {
            icons = new int[]{
                    R.drawable.main_view_pic_selector,
                    R.drawable.main_view_video_selector,
                    R.drawable.main_view_music_selector,
                    R.drawable.main_view_doc_selector,
                    -1,
                    -1};
            notices = new String[]{
                    Strings.getString(R.string.Add_Actionbar_Label_Photo, mContext),
                    Strings.getString(R.string.Add_Actionbar_Label_Video, mContext),
                    Strings.getString(R.string.Add_Actionbar_Label_Audio, mContext),
                    Strings.getString(R.string.Add_Actionbar_Label_Files, mContext),
                    "123",
                    "123"
            };

        } else {
            icons = new int[]{
                    R.drawable.main_view_pic_selector,
                    R.drawable.main_view_video_selector,
                    R.drawable.main_view_music_selector,
                    R.drawable.main_view_doc_selector,
                    R.drawable.main_view_album_backup_selector,
                    R.drawable.main_view_contacts_backup_selector,
                    R.drawable.main_view_auto_backup_selector,
                    R.drawable.main_view_restore_selector,
                    -1};
            notices = new String[]{
                    Strings.getString(R.string.Add_Actionbar_Label_Photo, mContext),
                    Strings.getString(R.string.Add_Actionbar_Label_Video, mContext),
                    Strings.getString(R.string.Add_Actionbar_Label_Audio, mContext),
                    Strings.getString(R.string.Add_Actionbar_Label_Files, mContext),
                    Strings.getString(R.string.App_Homepage_Label_Album_Backup, mContext),
                    Strings.getString(R.string.Backup_Step_Contact, mContext),
                    Strings.getString(R.string.MainPage_Backup_Title, mContext),
                    Strings.getString(R.string.MainPage_Recover_Title, mContext)
            };

        }
        mFileTypeSelectAdapter = null;
        mGridView.setAdapter(null);
        mFileTypeSelectAdapter = new ComplexTypeSelectAdapter(mContext,
                notices, icons);
        mFileTypeSelectAdapter.setmEnable(Constants.CARD > 0 ? true : false);
        mFileTypeSelectAdapter.setSelectAll(true);
        mFileTypeSelectAdapter.setReadonly(isReadonly);
        mGridView.setAdapter(mFileTypeSelectAdapter);
    }

    /**
     * Queries each online card separately from getDiskInfo and marks read-only cards in the title
     * with a different icon. An offline card keeps its previous title and icon.
     */
    private void setCapacityUi() {
        if (Constants.CARD0_IS_ONLINE) {
            if (getDiskIsReadonly(0)) {
                mStorageTitle.setText(Strings.getString(R.string.App_Storage_Internal, mContext) + " (" + Strings.getString(R.string.App_Is_Readonly, mContext) + ")");
                mStorageIcon.setImageResource(R.drawable.ic_device_mtp_icon);
            } else {
                mStorageTitle.setText(Strings.getString(R.string.App_Storage_Internal, mContext));
                mStorageIcon.setImageResource(R.drawable.ic_internal_card);
            }
        }

        if (Constants.CARD1_IS_ONLINE) {
            if (getDiskIsReadonly(1)) {
                mStorageTitle2.setText(Strings.getString(R.string.App_Storage_Extraposition, mContext) + " (" + Strings.getString(R.string.App_Is_Readonly, mContext) + ")");
                mStorageIcon2.setImageResource(R.drawable.ic_device_mtp_icon);
            } else {
                mStorageTitle2.setText(Strings.getString(R.string.App_Storage_Extraposition, mContext));
                mStorageIcon2.setImageResource(R.drawable.ic_extraposition_card);
            }
        }
    }

    /**
     * 用于机型API切换后刷新盘符名字
     */
    public void changeDriveName() {
        // Picks card titles by disk kind. Fingerprint disks and vendor-10 encryption disks are
        // named from the vendor, disk count and checkHasPd. Any other disk falls through to
        // setCapacityUi.
        if (FingerprintIdentify.getInstance().isIsFingerprintDisk()) {
            // A single-disk fingerprint disk from vendor 8, 10 or 11 with checkHasPd above zero
            // names only the first card, as encrypted. Otherwise the first card is public and the
            // second encrypted, and device type 4 then renames the first card from checkHasPd.
            if (FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1 && (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 8 || FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10 || FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 11) && FingerprintIdentify.checkHasPd() > 0) {
                mStorageTitle.setText(Strings.getString(R.string.Homepage_Encrypted_Disk, mContext));
            } else {
                mStorageTitle.setText(Strings.getString(R.string.Homepage_Public_Plate, mContext));
                mStorageTitle2.setText(Strings.getString(R.string.Homepage_Encrypted_Disk, mContext));
                if (FunctionSwitch.CURRENT_DEVICE_TYPE == 4) {
                    if (FingerprintIdentify.checkHasPd() > 0) {
                        mStorageTitle.setText(Strings.getString(R.string.Homepage_Encrypted_Disk, mContext));
                    } else {
                        mStorageTitle.setText(Strings.getString(R.string.Homepage_Public_Plate, mContext));
                    }
                }
            }
            // Overrides the branch above. Example: vendor 8, two disks, checkHasPd 0 first gives
            // public and encrypted, then this renames the second card public too.
            if (FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 8 && FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() > 1 && FingerprintIdentify.checkHasPd() == 0) {
                mStorageTitle2.setText(Strings.getString(R.string.Homepage_Public_Plate, mContext));
            }
        } else if (FingerprintIdentify.getInstance().isIsEncryptionDisk() && FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 10) {
            if (FingerprintIdentify.checkHasPd() > 0) {
                mStorageTitle.setText(Strings.getString(R.string.Homepage_Encrypted_Disk, mContext));
            } else {
                mStorageTitle.setText(Strings.getString(R.string.Homepage_Public_Plate, mContext));
            }
        } else {
            setCapacityUi();
        }
    }

    @Override
    public void onIdentifyFailure(int errorCode) {
        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVerifyErrorDialog == null) {
                    mVerifyErrorDialog = new GeneralDialog(mContext, R.style.wdDialog, null, R.string.App_Biometric_Error1);
                    mVerifyErrorDialog.setCancelable(false);
                    mVerifyErrorDialog.show();
                } else {
                    mVerifyErrorDialog.show();
                }
            }
        });
    }

    @Override
    public void onIdentifySuccess() {
        if (mScanPcBlueDialog != null) {
            mScanPcBlueDialog.dismiss();
        }
        // 告之pc端可操作
        BiometricCommandBean bean = new BiometricCommandBean();
        bean.cmd = 1;
        bean.phoneid = Settings.System.getString(mContext.getContentResolver(), Settings.Secure.ANDROID_ID);
        bean.phonename = Build.BOARD + "-" + Build.DEVICE;
        bean.blename = mBleDevice.getBleName();
        String command = new Gson().toJson(bean);
        BlueManager.getInstance().writeCommand(command.getBytes(), mBleDevice, ComplexMainView.this);
    }

    @Override
    public void onIdentifyNotRegister() {
        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVerifyRegistDialog == null) {
                    mVerifyRegistDialog = new GeneralDialog(mContext, R.style.wdDialog, mHandler, R.string.Register_Biometric_Tps, 1010);
                    mVerifyRegistDialog.setCancelable(false);
                    mVerifyRegistDialog.show();
                } else {
                    mVerifyRegistDialog.show();
                }
            }
        });
    }

    @Override
    public void onDevCheckResult(int result) {
        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mVerifyErrorDialog == null) {
                    mVerifyErrorDialog = new GeneralDialog(mContext, R.style.wdDialog, null, R.string.App_Biometric_Error1);
                    mVerifyErrorDialog.setCancelable(false);
                    mVerifyErrorDialog.show();
                } else {
                    mVerifyErrorDialog.show();
                }
            }
        });
    }

    @Override
    public void scanBlueNotice(List<BleDevice> list, BleDevice bleDevice) {
        ((AppCompatActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showPcBlueDialog(bleDevice);
            }
        });
    }



    /**
     * 展示扫码的pc的提示
     *
     * @param bleDevice 扫描到的pc蓝牙
     */
    private void showPcBlueDialog(BleDevice bleDevice) {
        if (mScanPcBlueDialog == null) {
            mScanPcBlueDialog = new ScanPcBlueDialog(mContext, mHandler, bleDevice);
            mScanPcBlueDialog.setCanceledOnTouchOutside(false);
            mScanPcBlueDialog.show();
        } else {
            mScanPcBlueDialog.addBlueDev2List(bleDevice);
            mScanPcBlueDialog.show();
        }

    }
    /**
     * Same as the BleDevice overload for a plain BluetoothDevice, sharing the same dialog
     * instance.
     */
    private void showPcBlueDialog(BluetoothDevice bleDevice) {
        if (mScanPcBlueDialog == null) {
            mScanPcBlueDialog = new ScanPcBlueDialog(mContext, mHandler, bleDevice);
            mScanPcBlueDialog.setCanceledOnTouchOutside(false);
            mScanPcBlueDialog.show();
        } else {
            mScanPcBlueDialog.addBlueDev2List(bleDevice);
            mScanPcBlueDialog.show();
        }

    }

    /**
     * 扫描到pc端的广播后 开始连接
     *
     * @param device 扫码到的pc蓝牙
     */
    private void connectBle(BleDevice device) {
        // The device is stored first so a retry and onIdentifySuccess can reach it. Any earlier
        // link to it is dropped before connecting, and scanning stops so no further PCs are added.
        // The progress dialog shown here is closed in connectBlueNotice.
        mBleDevice = device;
        BlueManager.getInstance().disConnectBlueDevice(device);
        MainFrameHandleInstance.getInstance().showCenterProgressDialog(true);
        BlueManager.getInstance().connectBlueDevice(device, ComplexMainView.this);
        BlueManager.getInstance().stopScanBlue();
    }

    /**
     * Per-device scan and link-status events are ignored; PCs reach the UI only through
     * scanBlueNotice.
     */
    @Override
    public void scanBlueDelegate(BleDevice device) {
        //nothing
    }

    @Override
    public void blueStatusChanged(BleDevice device) {
        //nothing
    }

    @Override
    public void onOpenBluetooth() {

    }

    @Override
    public void onScanBlueDevice(BluetoothDevice device) {
    }

    @Override
    public void connectBlueNotice(BleDevice bleDevice, int errorCode) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainFrameHandleInstance.getInstance().showCenterProgressDialog(false);
                if (errorCode == 0) {
                    mScanPcBlueDialog.dismiss();
                    mScanPcBlueDialog = null;
                    BiometricBluetoothManager.getInstance().startBiometric(ComplexMainView.this, mContext);
                } else {
                    if (mConnectErrDialog == null) {
                        mConnectErrDialog = new GeneralDialog(mContext, R.style.wdDialog, mHandler, R.string.App_Biometric_Error3, 1011);
                        mConnectErrDialog.setCancelable(false);
                        mConnectErrDialog.show();
                    } else {
                        mConnectErrDialog.show();
                    }
                }
            }
        });
    }

    @Override
    public void onWriteSuccess(BleDevice bleDevice, BluetoothGattCharacteristic characteristic) {
        String string = ByteUtils.toString(characteristic.getValue());
        LogWD.writeMsg(this, 4, "onWriteSuccess: " + string);
        BiometricResultBean biometricResultBean = new Gson().fromJson(string, BiometricResultBean.class);
        BlueManager.getInstance().disConnectBlueDevice(bleDevice);
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (biometricResultBean.result == 0) {
                    UtilTools.showResultToast(mContext, true);
                } else {
                    GeneralDialog generalDialog = new GeneralDialog(mContext, R.style.wdDialog, null, R.string.App_Biometric_Error4);
                    generalDialog.setCancelable(false);
                    generalDialog.show();
                }
            }
        });

    }

    @Override
    public void onWriteFailed(BleDevice bleDevice, int errorCode) {

    }


    /**
     * Status 0 hides the playing icon; any other value shows it with a looping frame animation.
     */
    public void musicStatusChange(int status) {
        if (status == 0) {
            mLeftIcon.setVisibility(GONE);
            mLeftIcon.clearAnimation();
        } else {
            mLeftIcon.setVisibility(VISIBLE);
            mLeftIcon.setImageResource(R.drawable.music_play_animation_cur);
            // The cast needs music_play_animation_cur to be a frame-animation drawable, or it
            // throws ClassCastException.
            AnimationDrawable animationDrawable = (AnimationDrawable) mLeftIcon.getDrawable();
            animationDrawable.start();
        }
    }

}
