/*
 * Builds and drives the settings list: a fixed series of WSBean rows, some added only for a
 * certain device type or disk state, each tagged with a click type that onItemClick maps to a
 * screen. On construction the list is built with a progress bar on the cache row, the adapter is
 * attached, and a worker thread sums the cache directories' file sizes. The worker stores the
 * formatted size in mCacheSize and messages mHandler, which rebuilds the rows with the size shown.
 * pdAuthentication also runs off the UI thread and picks a password, fingerprint or guide screen
 * from the disk state.
 */
package com.valsadex.uirelated.functionview.appsystem.maincv;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;

import com.filemanagersdk.utils.Constants;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.fingerprint.FingerprintIdentify;
import com.valsadex.uirelated.functionview.appsystem.adapter.WSAdapter;
import com.valsadex.uirelated.functionview.appsystem.view.WsCenterView;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.EncryptionManageActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerPrintManageActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.FingerPrintValidationActivity;
import com.valsadex.uirelated.functionview.fingerprintmanage.activity.PdValidationActivity;
import com.valsadex.uirelated.functionview.guide.PartitionActivity;
import com.valsadex.uirelated.functionview.guide.SettingAdminPwActivity;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.bean.WSBean;
import com.valsadex.uirelated.otherabout.function.FunctionSwitch;
import com.valsadex.uirelated.otherabout.valsadexUtil.AppPathInfo;
import com.valsadex.uirelated.otherabout.valsadexUtil.UtilTools;
import com.valsadex.uirelated.otherabout.logmanage.LogWD;
import com.valsadex.uirelated.otherabout.mainframe.MainFrameHandleInstance;

import java.io.File;
import java.util.ArrayList;

/**
 * 设置二级模块类
 */
public class WsMainCv extends WsCenterView implements AdapterView.OnItemClickListener {
    /**
     * Message code the worker threads send once mCacheSize holds a new value; mHandler rebuilds
     * the list when it sees it.
     */
    private static final int ACCEPT_CACHE_SIZE_FINISH = 0;

    private WSAdapter mSettingAdapter;
    /**
     * addSettingItemBean clears and refills this same list, and the adapter is handed this list,
     * so a position in onItemClick indexes the row drawn at that place.
     */
    private ArrayList<WSBean> mSettingItems = new ArrayList<WSBean>();
    /**
     * 缓存大小
     */
    private String mCacheSize = "0.0B";
    private boolean mIsEasySetting = false;
    private Context context;

    /**
     * super(context) runs first, then field initializers such as mSettingItems and mHandler, then
     * this body; so the list and handler exist before initData starts the size thread.
     */
    public WsMainCv(Context context, boolean isEasySetting) {
        super(context);
        this.context = context;
        this.mIsEasySetting = isEasySetting;

        // 初始化数据
        initData();
        // 初始化事件
        initListener();
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The first build shows a progress bar on the cache row because the size is not known yet;
        // the handler later rebuilds with the bar off.
        addSettingItemBean(true);

        mSettingAdapter = new WSAdapter(context, mSettingItems);
        mSettingListview.setAdapter(mSettingAdapter);

        // Started after the adapter is set, so the handler's rebuild finds an adapter and takes
        // the update path.
        acceptCacheSize();
    }

    /**
     * Adds up the lengths of the entries listed directly in the thumbnail, original and temporary
     * download directories, without walking subdirectories. listFiles returns null when a path is
     * not a readable directory, so a missing directory adds nothing.
     */
    private void acceptCacheSize() {
        new Thread() {
            @Override
            public void run() {
                long cacheSize = 0;
                String thumbCachePath = AppPathInfo.getThumbCachePath();

                File thumbFile = new File(thumbCachePath);
                File[] thumbFiles = thumbFile.listFiles();
                if (thumbFiles != null && thumbFiles.length > 0) {
                    for (File f : thumbFiles) {
                        cacheSize += f.length();
                    }
                }

                // originalCache
                String originalCachePath = AppPathInfo.getOriginalCachePath();
                File originalFile = new File(originalCachePath);
                File[] originalFiles = originalFile.listFiles();
                if (originalFiles != null && originalFiles.length > 0) {
                    for (File f : originalFiles) {
                        cacheSize += f.length();
                    }
                }

                // tempDown
                String tempDownPath = AppPathInfo.getTempTransferDownloadPath();
                File tempDownFile = new File(tempDownPath);
                File[] tempDownFiles = tempDownFile.listFiles();
                if (tempDownFiles != null && tempDownFiles.length > 0) {
                    for (File f : tempDownFiles) {
                        cacheSize += f.length();
                    }
                }

                // Totals under 1024 bytes are shown as zero: 800 bytes becomes 0 before
                // formatting, while 2048 is passed on as 2048.
                if (cacheSize < 1024) {
                    cacheSize = 0;
                }
                // mCacheSize is written here on the worker thread and read when mHandler rebuilds
                // the rows on its own thread.
                mCacheSize = UtilTools.FormetFileSize(cacheSize + "");
                mHandler.sendEmptyMessage(ACCEPT_CACHE_SIZE_FINISH);
            }
        }.start();
    }

    /**
     * Rebuilds every row with the progress bar off, so the cache row picks up the new mCacheSize.
     */
    private void reflashAdapter2AcceptSize() {
        addSettingItemBean(false);

        // initData sets the adapter before the size thread starts, so the update branch is the
        // usual path.
        if (mSettingAdapter == null) {
            mSettingAdapter = new WSAdapter(context, mSettingItems);
            mSettingListview.setAdapter(mSettingAdapter);
        } else {
            mSettingAdapter.setmSettingItems(mSettingItems);
            reflsahAdapter();
        }
    }

    /**
     * 初始化事件
     */
    private void initListener() {
        mSettingListview.setOnItemClickListener(this);
    }

    /**
     * Clears and refills mSettingItems. Each row's click type is the key onItemClick switches on.
     * Fixed order: cache (0), backup (3), language (1), about (2), privacy policy (4), terms (11),
     * with conditional rows inserted after cache and after backup.
     */
    private void addSettingItemBean(boolean isShowProcessbar) {
        mSettingItems.clear();
        WSBean wsBean;
        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_Clean_Cache);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Clean_Cache,
                context));
        wsBean.setWSInfo(mCacheSize);
        wsBean.setHasOnOff(false);
        wsBean.setShowProcessbar(isShowProcessbar);
        wsBean.setClickType(0);
        mSettingItems.add(wsBean);
        // Device type 1 inserts remote connection (10, only when new_remote_switch is on), Wi-Fi
        // (5) and firmware (6) between cache and backup.
        if (FunctionSwitch.CURRENT_DEVICE_TYPE == 1) {

			/*
			 * 不支持远程连接，则不在主界面显示相关选项
			 */
            if(FunctionSwitch.new_remote_switch) {
                wsBean = new WSBean();
                wsBean.setTitleId(R.string.Setting_Label_RemoteManager);
                wsBean.setWSTitle(Strings.getString(R.string.Setting_Label_RemoteManager, context));
                wsBean.setHasOnOff(false);
                wsBean.setClickType(10);
                mSettingItems.add(wsBean);
            }
            
            wsBean = new WSBean();
            wsBean.setTitleId(R.string.Settings_Label_WiFi);
            wsBean.setWSTitle(Strings
                    .getString(R.string.Settings_Label_WiFi, context));
            wsBean.setHasOnOff(false);
            wsBean.setClickType(5);
            mSettingItems.add(wsBean);

            wsBean = new WSBean();
            wsBean.setTitleId(R.string.Settings_Label_Firmware);
            wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Firmware,
                    context));
            wsBean.setHasOnOff(false);
            // Type 6 has no case in onItemClick, so a tap on this row reaches the default branch,
            // which does nothing.
            wsBean.setClickType(6);
            mSettingItems.add(wsBean);
        }
        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_Backup);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Backup,
                context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(3);
        mSettingItems.add(wsBean);

        /*
         * 非本地，不添加隐私空间选项
         */
        if (Constants.CARD > 0) {
            if (FingerprintIdentify.getInstance().isIsFingerprintDisk()
                    || FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
                if (FingerprintIdentify.getInstance().isShowFingerprintManager()) {
                    wsBean = new WSBean();

                    // Vendor 7 titles the row as privacy space, any other vendor as fingerprint
                    // management; the click type is 7 either way.
                    if(FingerprintIdentify.getInstance().getFingerprintDiskVendor() == 7) {
                        wsBean.setTitleId(R.string.Settings_Label_Privacy);
                        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Privacy, context));
                    } else {
                        wsBean.setTitleId(R.string.Fingerprint_Manage_Title);
                        wsBean.setWSTitle(Strings.getString(R.string.Fingerprint_Manage_Title,
                                context));
                    }

                    wsBean.setHasOnOff(false);
                    wsBean.setClickType(7);
                    mSettingItems.add(wsBean);
                }
            }
        }

        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_Language);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_Language,
                context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(1);
        mSettingItems.add(wsBean);

        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_About);
        wsBean.setWSTitle(Strings
                .getString(R.string.Settings_Label_About, context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(2);
        mSettingItems.add(wsBean);

        wsBean = new WSBean();
        wsBean.setTitleId(R.string.Settings_Label_A_PrivacyPolicy);
        wsBean.setWSTitle(Strings.getString(R.string.Settings_Label_A_PrivacyPolicy, context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(4);
        mSettingItems.add(wsBean);

        wsBean = new WSBean();
        wsBean.setTitleId(R.string.App_Terms_Of_Service);
        wsBean.setWSTitle(Strings.getString(R.string.App_Terms_Of_Service, context));
        wsBean.setHasOnOff(false);
        wsBean.setClickType(11);
        mSettingItems.add(wsBean);
    }

    /**
     * 刷新列表
     */
    public void reflsahAdapter() {
        if (mSettingAdapter != null) {
            mSettingAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Rebuilds rows after a card state change; it calls the adapter without a null check, relying
     * on initData having set it.
     */
    public void reflsahItem() {
        LogWD.writeMsg(this, 8, "卡状态更新");
        addSettingItemBean(false);
        mSettingAdapter.setmSettingItems(mSettingItems);
        reflsahAdapter();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Only clicks from the view with id setting_listview are handled; any other parent id is
        // ignored.
        switch (parent.getId()) {
            case R.id.setting_listview:
                // Dispatch uses the row's click type, not its position, because conditional rows
                // shift the positions of the rows after them.
                switch (mSettingItems.get(position).getClickType()) {
                    case 0:
                        // 清除缓存
                        MainFrameHandleInstance.getInstance().showWsClearCacheCVActivity(context);
                        break;
                    case 1:
                        // 切换语言
                        MainFrameHandleInstance.getInstance().showLanguageActivity(context);
                        break;
                    case 2:
                        // 关于
                        MainFrameHandleInstance.getInstance().showWsAboutCVActivity(context);
                        break;
                    case 3:
                        // 备份与同步
                        MainFrameHandleInstance.getInstance().showBackupDataSettingActivity(context);
                        break;
                    case 4:
                        // 隐私政策
                        String url = "file:///android_asset/privacy/privacy_en.html";
                        // Only the language value "schinese" selects the Chinese page; any other
                        // value keeps the English one.
                        if ("schinese".equals(Strings.getLanguage())) {
                            url = "file:///android_asset/privacy/privacy_cn.html";
                        }
                        MainFrameHandleInstance.getInstance().showWsLoadWebActivity(context, false, url, true);
                        break;
                    case 5:
                        // Wi-Fi设置
                        MainFrameHandleInstance.getInstance().showWsWifiSettingCVActivity(context);
                        break;
                    case 7:
                        // 隐私空间
                        new Thread(() -> pdAuthentication()).start();
                        break;

                    case 8:
                        // 独立隐私空间
                        Intent intent = new Intent();
                        // Code 0 means no password exists, so the guide opens to create one; code
                        // 1 opens the partition screen if already logged in, otherwise validation
                        // first.
                        int code = FingerprintIdentify.checkHasPd();

                        // 无密码，需首先创建初始化密码
                        if(code == 0) {
                            MainFrameHandleInstance.getInstance().showGuideActivity(context, false);
                            return;
                        }

                        //  有默认密码，需首先完成密码登录
                        if(code == 1) {
                            if(FingerprintIdentify.isLogin()) {
                                intent.setClass(context, PartitionActivity.class);
                            } else {
                                // The shared static flag gets PARTION_TAG here before validation
                                // opens, whereas pdAuthentication sets LOGIN_TAG.
                                FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.PARTION_TAG;
                                intent.setClass(context, FingerPrintValidationActivity.class);
                            }
                        }

                        context.startActivity(intent);
                        break;
                    case 9:
                        // 格式化
                        MainFrameHandleInstance.getInstance().showWsFormatActivity(context);
                        break;

                    case 10:
                        //  远程连接
                        MainFrameHandleInstance.getInstance().showOpenRemoteActivity(context);
                        break;

                    case 11:
                        //  使用条款
                        url = "file:///android_asset/service/service_en.html";
                        if ("schinese".equals(Strings.getLanguage())) {
                            url = "file:///android_asset/service/service_cn.html";
                        }
                        MainFrameHandleInstance.getInstance().showWsLoadWebActivity(context, false, url, false);
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * 清除缓存的handler
     */
    private void clearCacheHandler() {
        // Deletes only the entries directly in the thumbnail directory, ignoring each delete
        // result; the other two directories that acceptCacheSize counts are left as they are. It
        // then sets the text to "0.0B" and sends the same message, so the rows are rebuilt.
        new Thread() {
            @Override
            public void run() {
                String thumbCachePath = AppPathInfo.getThumbCachePath();
                File thumbFile = new File(thumbCachePath);
                File[] thumbFiles = thumbFile.listFiles();
                if (thumbFiles != null && thumbFiles.length > 0) {
                    for (File f : thumbFiles) {
                        f.delete();
                    }
                }

                mCacheSize = "0.0B";
                mHandler.sendEmptyMessage(ACCEPT_CACHE_SIZE_FINISH);
            }
        }.start();
    }

    /**
     * dispatchMessage is overridden, so every message sent here is routed by its what value
     * through this switch; a posted Runnable runs as posted. The handler is bound to the thread
     * that builds this view, so the list is only rebuilt there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            // Handler.post wraps a Runnable in a message whose what is 0, the same as
            // ACCEPT_CACHE_SIZE_FINISH. Without this early return, the toast posted by
            // pdAuthentication would rebuild the list instead of running.
            if (msg.getCallback() != null) {
                super.dispatchMessage(msg);
                return;
            }
            switch (msg.what) {
                case ACCEPT_CACHE_SIZE_FINISH:
                    reflashAdapter2AcceptSize();
                    break;

                // Message 2200 opens the administrator password setup screen on the handler
                // thread.
                case 2200:
                    Intent intent = new Intent();
                    intent.setClass(context, SettingAdminPwActivity.class);
                    context.startActivity(intent);
                    break;
            }
        }
    };

    /**
     * Chooses the privacy screen from checkHasPd: above zero means a password exists, zero means
     * none, and below zero is an error. It runs on a worker thread, so the toast is posted to
     * mHandler.
     */
    private void pdAuthentication() {
        Intent intent = new Intent();
        int code = FingerprintIdentify.checkHasPd();
        LogWD.writeMsg(this, 8, "检测是否有密码  code: " + code);
        // A positive code opens a management screen when logged in, otherwise a validation screen;
        // code 0 drops to the no-password handling below.
        if(code > 0) {
            if(FingerprintIdentify.isLogin()) {
                LogWD.writeMsg(this, 8, "跳转指纹管理 ");

                // When logged in, the disk kind decides the screen: fingerprint disks open
                // fingerprint management and encryption disks open encryption management.
                if (FingerprintIdentify.getInstance().isIsFingerprintDisk()) {
                    intent.setClass(context, FingerPrintManageActivity.class);
                } else if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
                    intent.setClass(context, EncryptionManageActivity.class);
                }
            } else {
                // LOGIN_TAG is stored in the shared static flag before any validation screen
                // opens; case 8 stores PARTION_TAG instead.
                FunctionSwitch.LOGIN_SUSS_RETURN = FunctionSwitch.LOGIN_TAG;

                if (FingerprintIdentify.getInstance().isIsFingerprintDisk()) {
                    // A fingerprint disk with an enrolled fingerprint opens fingerprint
                    // validation. Without one, password validation opens with SHOW_BIOMETRIC set
                    // to true.
                    if (FingerprintIdentify.getInstance().hasFingerprint()) {
                        LogWD.writeMsg(this, 8, "跳转指纹验证 ");
                        intent.setClass(context, FingerPrintValidationActivity.class);

                    } else {
                        LogWD.writeMsg(this, 8, "跳转密码验证 ");
                        intent.setClass(context, PdValidationActivity.class);
                        intent.putExtra(PdValidationActivity.SHOW_BIOMETRIC, true);
                    }
                } else if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
                    // An encryption disk always opens password validation, without the biometric
                    // extra.
                    intent.setClass(context, PdValidationActivity.class);
                }
            }

            context.startActivity(intent);
            return;
        } else if(code == 0){

        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    UtilTools.showToast(context, "密码验证出现错误");
                }
            });
            return;
        }

        // 无密码时的处理
        if (FingerprintIdentify.getInstance().isIsFingerprintDisk()) {
            // More than one disk opens the general guide unless the vendor is 2, in which case
            // nothing opens. Exactly one disk opens the fingerprint guide.
            if(FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() > 1) {
                if(FingerprintIdentify.getInstance().getFingerprintDiskVendor() != 2) {
                    MainFrameHandleInstance.getInstance().showGuideActivity(context, false);
                }

            } else if(FingerprintIdentify.getInstance().getFingerprintMaxDiskNumber() == 1){
                LogWD.writeMsg(this, 8, "指纹u盘单盘处理");
                MainFrameHandleInstance.getInstance().showFingerprintGuideActivity(context, false);
            }
        } else if (FingerprintIdentify.getInstance().isIsEncryptionDisk()) {
            LogWD.writeMsg(this, 8, "跳转加密ssd管理 ");
            intent.setClass(context, EncryptionManageActivity.class);
            context.startActivity(intent);
        }

    }

}
