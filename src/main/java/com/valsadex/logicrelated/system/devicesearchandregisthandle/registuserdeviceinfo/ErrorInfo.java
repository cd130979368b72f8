/*
 * Mutable failure record that is filled through its setters and handed to
 * IRegistDeviceDelegate.errorCallBack; only the error code is read back through a getter.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo;

import java.io.Serializable;

/**
 * Why a registration failed: the mode that failed and its error code.
 */
public class ErrorInfo implements Serializable {
    private int MODE_TYPE;
    private int ERRCODE;

    public void setMODE_TYPE(int modeType) {
        MODE_TYPE = modeType;
    }

    public int getERRCODE() {
        return ERRCODE;
    }

    public void setERRCODE(int errCode) {
        ERRCODE = errCode;
    }
}
