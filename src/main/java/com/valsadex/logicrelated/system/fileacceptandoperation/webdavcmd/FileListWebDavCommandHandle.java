/*
 * Routes each operation by path prefix. Paths starting with DEVICE_HEAD go to
 * UStorageDeviceCommandAPI with the card number and in-card path split out; all other paths use
 * java.io.File. acceptFolderList is the one listing primitive: acceptTypeList recurses over it,
 * and copyFile recurses over it for folders and picks one of four copy routes for files. Child
 * paths add a "/" only when the parent does not already end in one.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.webdavcmd;

import com.filemanagersdk.UStorageDeviceCommandAPI;
import com.filemanagersdk.utils.Constants;
import com.valsadex.esaystorage.R;
import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.WDApplication;
import com.valsadex.uirelated.otherabout.Language.Strings;
import com.valsadex.uirelated.otherabout.valsadexUtil.AppPathInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The file commands of the lists: folder listing and copy, on the phone (plain paths) and on the
 * disk (paths "usb:/<card>/<path in the card>", "usb:/" being the disk's root with its cards).
 */
public class FileListWebDavCommandHandle {

    public static final String DEVICE_HEAD = "usb:/";

    public static boolean isDevicePath(String path) {
        return path.startsWith(DEVICE_HEAD);
    }

    public static String cardRoot(int card) {
        return DEVICE_HEAD + card;
    }

    /**
     * Takes the number between the prefix and the first slash. "usb:/1/Music/a.mp3" leaves
     * "1/Music/a.mp3", the split gives "1", so the card is 1. A non-numeric segment throws
     * NumberFormatException.
     */
    private static int card(String path) {
        return Integer.parseInt(path.substring(DEVICE_HEAD.length()).split("/")[0]);
    }

    /**
     * Takes the rest after the card number, starting at its slash. "usb:/1/Music/a.mp3" gives
     * "/Music/a.mp3"; "usb:/1" has no slash and gives "/", the card root.
     */
    private static String inCard(String path) {
        String rest = path.substring(DEVICE_HEAD.length());
        int i = rest.indexOf('/');
        return i < 0 ? "/" : rest.substring(i);
    }

    /**
     * The folders and files directly in a folder, or null when it cannot be read.
     */
    public List<FileNode> acceptFolderList(String path) {
        List<FileNode> list = new ArrayList<FileNode>();
        // listFiles returns null when the path is not a readable directory. That null is passed
        // on, so callers can tell a failure from an empty folder.
        if (!isDevicePath(path)) {
            File[] files = new File(path).listFiles();
            if (files == null) {
                return null;
            }
            for (File f : files) {
                list.add(LocalConversionUtil.localFile2FileNode(f));
            }
            return list;
        }
        // The bare head lists no files, only one folder node per online card, named from string
        // resources. Cards whose flag is off are left out, so the list can be empty.
        if (path.equals(DEVICE_HEAD)) {
            if (Constants.CARD0_IS_ONLINE) {
                list.add(folderNode(cardRoot(0), Strings.getString(R.string.App_Storage_Internal, WDApplication.getInstance())));
            }
            if (Constants.CARD1_IS_ONLINE) {
                list.add(folderNode(cardRoot(1), Strings.getString(R.string.App_Storage_Extraposition, WDApplication.getInstance())));
            }
            return list;
        }
        int card = card(path);
        String folder = inCard(path);
        UStorageDeviceCommandAPI api = UStorageDeviceCommandAPI.getInstance();
        ArrayList<String> names = new ArrayList<String>();
        // The call fills names; any non-zero result is treated as an unreadable folder and returns
        // null.
        if (api.getFileList(card, folder, names) != 0) {
            return null;
        }
        for (String name : names) {
            // child is the in-card path used for API calls, while the node keeps the full "usb:/"
            // path so it can be passed back into this class. Folder "/Docs" and name "a.txt" give
            // child "/Docs/a.txt" and path "usb:/0/Docs/a.txt".
            String child = folder.endsWith("/") ? folder + name : folder + "/" + name;
            FileNode node = new FileNode();
            node.setmFileName(name);
            node.setmFilePath(path.endsWith("/") ? path + name : path + "/" + name);
            node.setmLastModifyTime(api.getFileModifyTime(card, child));
            boolean isDir = api.isDirectory(card, child);
            node.setmIsFile(!isDir);
            // Folders get size 0 without a query; files query their size and take their type from
            // the name.
            node.setmFileSize(isDir ? 0 : api.getFileSize(card, child));
            node.setmFileType(isDir ? DataContants.FILE_TYPE_FOLDER : LocalConversionUtil.getFileType(name));
            list.add(node);
        }
        return list;
    }

    private FileNode folderNode(String path, String name) {
        FileNode node = new FileNode();
        node.setmFilePath(path);
        node.setmFileName(name);
        node.setmIsFile(false);
        node.setmFileType(DataContants.FILE_TYPE_FOLDER);
        return node;
    }

    /**
     * The files of one type anywhere below a folder.
     */
    public void acceptTypeList(String path, int fileType, List<FileNode> out) {
        // Unreadable folders are skipped without an error, so out holds whatever could be reached.
        List<FileNode> list = acceptFolderList(path);
        if (list == null) {
            return;
        }
        for (FileNode node : list) {
            // Recursion uses the node's full path, so this works for phone and disk trees alike;
            // starting at "usb:/" walks every online card.
            if (!node.ismIsFile()) {
                acceptTypeList(node.getmFilePath(), fileType, out);
            } else if (node.getmFileType() == fileType) {
                out.add(node);
            }
        }
    }

    /**
     * Copies a file or folder (with what it holds) into destFolder. 0 ok, else an error.
     */
    public int copyFile(FileNode node, String destFolder) {
        // The destination is destFolder plus the node's own name, so the copy keeps its name.
        String dest = destFolder.endsWith("/") ? destFolder + node.getmFileName() : destFolder + "/" + node.getmFileName();
        String src = node.getmFilePath();
        if (!node.ismIsFile()) {
            // The destination folder must exist before its children are copied. On the disk,
            // createFolder must return 0; on the phone, an existing directory is accepted,
            // otherwise mkdirs must succeed.
            if (isDevicePath(dest) ? UStorageDeviceCommandAPI.getInstance().createFolder(card(dest), inCard(dest)) != 0
                    : !new File(dest).isDirectory() && !new File(dest).mkdirs()) {
                return -1;
            }
            List<FileNode> list = acceptFolderList(src);
            if (list == null) {
                return -1;
            }
            // Children are copied in listing order. The first non-zero code stops the copy, and
            // anything already copied stays in place.
            for (FileNode child : list) {
                int ret = copyFile(child, dest);
                if (ret != 0) {
                    return ret;
                }
            }
            return 0;
        }
        UStorageDeviceCommandAPI api = UStorageDeviceCommandAPI.getInstance();
        // Four routes, chosen by which side is on the disk. Phone to phone streams locally, disk
        // to phone and phone to disk use one API call each, and disk to disk falls through to the
        // steps below.
        if (!isDevicePath(src) && !isDevicePath(dest)) {
            return copyLocal(src, dest);
        } else if (isDevicePath(src) && !isDevicePath(dest)) {
            return api.copyFile2Local(card(src), inCard(src), dest);
        } else if (!isDevicePath(src)) {
            return api.copyLocal2Disk(src, card(dest), inCard(dest));
        }
        // disk to disk goes through the phone's cache
        String temp = AppPathInfo.getTempTransferDownloadPath() + "/" + node.getmFileName();
        new File(temp).getParentFile().mkdirs();
        int ret = api.copyFile2Local(card(src), inCard(src), temp);
        if (ret == 0) {
            // The upload runs only if the download returned 0. The temp file is deleted either
            // way, and ret holds the first failing code.
            ret = api.copyLocal2Disk(temp, card(dest), inCard(dest));
        }
        new File(temp).delete();
        return ret;
    }

    private int copyLocal(String src, String dest) {
        try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dest)) {
            byte[] buf = new byte[64 * 1024];
            int n;
            // read returns -1 at end of stream, so looping while the count is above 0 stops there.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return 0;
        } catch (IOException e) {
            // Any IOException, including a missing source or an unwritable destination, maps to
            // -1; a partly written destination is left in place.
            return -1;
        }
    }
}
