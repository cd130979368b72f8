/*
 * Collects the administrator password for a device and passes it to a new registration attempt
 * under the fixed user name admin. isFirst picks the message line: hidden on the first ask, an
 * error text when asked again. The dialog has no result of its own; the outcome comes from the
 * registration it starts.
 */
package com.valsadex.uirelated.otherabout.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.SearchAndRegistHandlerInstance;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.UserInfo;
import com.valsadex.uirelated.otherabout.Language.Strings;

/**
 * Asks for the administrator password a device refused registration without, and registers the
 * device again with it. Shown again after a wrong password, it says so.
 */
public class InputAdminPWDDialog extends Dialog {

    public InputAdminPWDDialog(Context context, boolean isFirst) {
        super(context, R.style.wdDialog);
        setContentView(R.layout.dialog_general);
        TextView title = findViewById(R.id.dialog_title);
        title.setVisibility(View.VISIBLE);
        title.setText(Strings.getString(R.string.App_Admin_Password_Title, context));
        TextView message = findViewById(R.id.dialog_message);
        if (isFirst) {
            message.setVisibility(View.GONE);
        } else {
            message.setText(Strings.getString(R.string.App_Admin_Password_Error, context));
        }
        EditText password = findViewById(R.id.dialog_edit);
        password.setVisibility(View.VISIBLE);
        findViewById(R.id.dialog_cancel).setOnClickListener(v -> dismiss());
        // The password is read when OK is tapped, not when the dialog is built, so whatever has
        // been typed by then is used.
        findViewById(R.id.dialog_ok).setOnClickListener(v -> {
            dismiss();
            DeviceInfoBean device = SearchAndRegistHandlerInstance.getInstance().getmDeviceInfoBean();
            // When the registration handler holds no device, OK only closes the dialog and no
            // registration is tried.
            if (device != null) {
                SearchAndRegistHandlerInstance.getInstance().startRgistLogin(device, new UserInfo("admin", password.getText().toString()));
            }
        });
    }
}
