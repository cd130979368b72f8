/*
 * Holds a user name and password exactly as given. Both are set only by the constructor and read
 * through getters, and both strings are written out when the object is serialized.
 */
package com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo;

import java.io.Serializable;

/**
 * The user a device was registered with.
 */
public class UserInfo implements Serializable {
    private String mUserName;
    private String mPassword;

    public UserInfo(String userName, String password) {
        mUserName = userName;
        mPassword = password;
    }

    public String getmUserName() {
        return mUserName;
    }

    public String getmPassword() {
        return mPassword;
    }
}
