/*
 * Shared constants for the file-list code, plus two mutable statics, the root mode and
 * CURRENT_SORT_TYPE, that any code can change at runtime. The FILE_TYPE and DLNA_TYPE values
 * overlap in number but differ in meaning (photo is 1 in one set and 3 in the other), so a value
 * must always be read against its own set.
 */
package com.valsadex.logicrelated.conversionutil;

/**
 * Values shared by the file lists.
 */
public class DataContants {

    // which root the device-files tab opens: 0 card 1, 1 card 2, 2 the device root (all cards)
    public static int ACCEPT_ROOTDIR_CURRENT_MODE = 2;

    // sort modes of ShowSortStyle
    public static final int SORT_NAME_ASC = 101;
    public static final int SORT_NAME_DESC = 102;
    public static final int SORT_TIME_DESC = 201;
    public static final int SORT_TIME_ASC = 202;
    public static final int SORT_SIZE_DESC = 301;
    public static final int SORT_SIZE_ASC = 302;

    /**
     * Global sort choice, starting at name ascending; the hundreds digit groups the key (1xx name,
     * 2xx time, 3xx size).
     */
    public static int CURRENT_SORT_TYPE = SORT_NAME_ASC;

    // FileNode types
    public static final int FILE_TYPE_FOLDER = 0;
    public static final int FILE_TYPE_PHOTO = 1;
    public static final int FILE_TYPE_VIDEO = 2;
    public static final int FILE_TYPE_AUDIO = 3;
    public static final int FILE_TYPE_DOC = 4;
    public static final int FILE_TYPE_OTHER = 5;

    // dlna list types (HidDeviceDlnaFileListDataSourceHandler)
    public static final int DLNA_TYPE_AUDIO = 1;
    public static final int DLNA_TYPE_VIDEO = 2;
    public static final int DLNA_TYPE_PHOTO = 3;
    public static final int DLNA_TYPE_DOC = 4;
}
