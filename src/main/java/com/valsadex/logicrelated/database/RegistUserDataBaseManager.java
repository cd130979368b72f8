/*
 * Appends each registration as a new row and reads back only the latest one. The user and password
 * columns stay null when a registration has no user, and reading turns that back into a null
 * UserInfo.
 */
package com.valsadex.logicrelated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.DeviceInfoBean;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.RegistUserDeviceInfo;
import com.valsadex.logicrelated.system.devicesearchandregisthandle.registuserdeviceinfo.UserInfo;

/**
 * The registrations made, newest last.
 */
public class RegistUserDataBaseManager {
    private final SQLiteDatabase mDatabase;

    RegistUserDataBaseManager(SQLiteDatabase database) {
        mDatabase = database;
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS regist_user (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " sn TEXT, name TEXT, ssid TEXT, device_type INTEGER, storage_type INTEGER, user TEXT, password TEXT)");
    }

    /**
     * Every call inserts and nothing is updated, so saving the same device twice adds two rows.
     */
    public void saveRegisterInfo(RegistUserDeviceInfo info) {
        DeviceInfoBean device = info.getDeviceInfoBean();
        ContentValues values = new ContentValues();
        values.put("sn", device.getmDeviceSN());
        values.put("name", device.getmDeviceName());
        values.put("ssid", device.getmDeviceSSID());
        values.put("device_type", device.getmDeviceType());
        values.put("storage_type", device.getmStorageType());
        if (info.getUserInfo() != null) {
            values.put("user", info.getUserInfo().getmUserName());
            values.put("password", info.getUserInfo().getmPassword());
        }
        mDatabase.insert("regist_user", null, values);
    }

    public RegistUserDeviceInfo acceptRegisterInfo2LastTime() {
        // The highest autoincrement id is the newest row, so ORDER BY id DESC LIMIT 1 picks the
        // last save; an empty table gives null.
        try (Cursor c = mDatabase.rawQuery("SELECT name, sn, device_type, storage_type, ssid, user, password"
                + " FROM regist_user ORDER BY id DESC LIMIT 1", null)) {
            if (!c.moveToFirst()) {
                return null;
            }
            // The indexes here must follow the column order of the SELECT above; the fifth
            // constructor argument is null, and the SSID is set afterwards.
            DeviceInfoBean device = new DeviceInfoBean(c.getString(0), c.getString(1), c.getInt(2), c.getInt(3), null);
            device.setmDeviceSSID(c.getString(4));
            // A null user column means no user was saved; the password is read only together with
            // it.
            UserInfo user = c.isNull(5) ? null : new UserInfo(c.getString(5), c.getString(6));
            return new RegistUserDeviceInfo(device, user);
        }
    }
}
