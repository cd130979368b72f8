/*
 * Stand-in for the disk maker's file SDK class com.filemanagersdk.UStorageDeviceCommandAPI: the file side of the
 * one emulated disk (EmulatedDisk). Card n of the disk is the folder disk<n> under EmulatedDisk.storageRoot.
 */
package com.filemanagersdk;

import com.filemanagersdk.bean.UsbDiskInfo;
import com.jni.AOADeviceHandle.AOADevicePartInfo;
import com.jni.EmulatedDisk;
import com.jni.UStorageDeviceModule;

import java.io.File;
import java.util.ArrayList;

public class UStorageDeviceCommandAPI {
    private static final UStorageDeviceCommandAPI instance = new UStorageDeviceCommandAPI();

    public static UStorageDeviceCommandAPI getInstance() {
        return instance;
    }

    /** The folder holding card cardIndex's files. */
    public File getDiskRoot(int cardIndex) {
        return EmulatedDisk.diskRoot(cardIndex);
    }

    public int getPartInfoList(int cardIndex, ArrayList<AOADevicePartInfo> list, int flag) {
        return UStorageDeviceModule.getInstance().gStorageCommandHandle.vsAcceptPartInfoList(cardIndex, list, flag);
    }

    /** Capacity of card cardIndex: the space of the folder's file system. */
    public int getDiskInfo(int cardIndex, UsbDiskInfo info) {
        File root = getDiskRoot(cardIndex);
        info.diskAllSize = root.getTotalSpace();
        info.diskAvailSize = root.getUsableSpace();
        return 0;
    }

    /** Safe removal of one card: it stops being readable; the other cards stay mounted. */
    public int stopFileSystem(int cardIndex) {
        synchronized (EmulatedDisk.class) {
            EmulatedDisk.stoppedCards |= 1 << cardIndex;
        }
        return 0;
    }

    // ---- file calls (paths start with '/', relative to the card's root) ----

    /** The names in a folder of a card; 0 ok, -1 when it is no folder. */
    public int getFileList(int cardIndex, String path, ArrayList<String> names) {
        String[] list = new File(getDiskRoot(cardIndex), path).list();
        if (list == null) {
            return -1;
        }
        java.util.Collections.addAll(names, list);
        return 0;
    }

    public boolean isDirectory(int cardIndex, String path) {
        return new File(getDiskRoot(cardIndex), path).isDirectory();
    }

    public long getFileSize(int cardIndex, String path) {
        return new File(getDiskRoot(cardIndex), path).length();
    }

    public long getFileModifyTime(int cardIndex, String path) {
        return new File(getDiskRoot(cardIndex), path).lastModified();
    }

    /** 0 when the folder (and its parents) exists afterwards. */
    public int createFolder(int cardIndex, String path) {
        File dir = new File(getDiskRoot(cardIndex), path);
        return dir.isDirectory() || dir.mkdirs() ? 0 : -1;
    }

    /** Disk to phone; 0 ok. */
    public int copyFile2Local(int cardIndex, String diskPath, String localPath) {
        return copy(new File(getDiskRoot(cardIndex), diskPath), new File(localPath));
    }

    /** Phone to disk, making missing folders on the disk; 0 ok. */
    public int copyLocal2Disk(String localPath, int cardIndex, String diskPath) {
        File dest = new File(getDiskRoot(cardIndex), diskPath);
        dest.getParentFile().mkdirs();
        return copy(new File(localPath), dest);
    }

    private int copy(File src, File dest) {
        try {
            java.nio.file.Files.copy(src.toPath(), dest.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
            return 0;
        } catch (java.io.IOException e) {
            return -1;
        }
    }
}
