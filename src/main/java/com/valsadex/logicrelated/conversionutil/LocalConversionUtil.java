/*
 * Builds FileNode records from either a local File or separate dlna listing fields. It classifies
 * a file by its lowercased extension against fixed lists, returning one of the DataContants
 * FILE_TYPE values.
 */
package com.valsadex.logicrelated.conversionutil;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.io.File;
import java.util.Locale;

/**
 * Turns files into FileNodes.
 */
public class LocalConversionUtil {

    /**
     * The lists are checked in the order photo, video, audio, doc, so an extension in two lists
     * would take the first match.
     */
    private static final String[] PHOTO = {"jpg", "jpeg", "png", "gif", "bmp", "webp", "heic"};
    private static final String[] VIDEO = {"mp4", "3gp", "mkv", "avi", "mov", "wmv", "flv", "rm", "rmvb", "ts"};
    private static final String[] AUDIO = {"mp3", "wav", "aac", "flac", "ogg", "m4a", "amr", "wma", "ape"};
    private static final String[] DOC = {"txt", "pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx"};

    /**
     * Fills the given node in place and always marks it as a file; size arrives as text, and
     * Long.parseLong throws NumberFormatException if it is not a whole number.
     */
    public static void dlanFile2FileNode(String path, String name, long lastModified, int type, String size, FileNode node) {
        node.setmFilePath(path);
        node.setmFileName(name);
        node.setmLastModifyTime(lastModified);
        node.setmFileType(type);
        node.setmFileSize(Long.parseLong(size));
        node.setmIsFile(true);
    }

    public static FileNode localFile2FileNode(File f) {
        FileNode node = new FileNode();
        node.setmFilePath(f.getPath());
        node.setmFileName(f.getName());
        node.setmLastModifyTime(f.lastModified());
        node.setmIsFile(!f.isDirectory());
        // Folders get size 0 and FILE_TYPE_FOLDER; only files are classified by extension.
        node.setmFileSize(f.isDirectory() ? 0 : f.length());
        node.setmFileType(f.isDirectory() ? DataContants.FILE_TYPE_FOLDER : getFileType(f.getName()));
        return node;
    }

    public static int getFileType(String name) {
        // Only the text after the last dot counts: "a.tar.MP4" gives "mp4" and FILE_TYPE_VIDEO. A
        // name with no dot, or one ending in a dot, gives an empty extension and FILE_TYPE_OTHER.
        int dot = name.lastIndexOf('.');
        String ext = dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
        if (contains(PHOTO, ext)) {
            return DataContants.FILE_TYPE_PHOTO;
        } else if (contains(VIDEO, ext)) {
            return DataContants.FILE_TYPE_VIDEO;
        } else if (contains(AUDIO, ext)) {
            return DataContants.FILE_TYPE_AUDIO;
        } else if (contains(DOC, ext)) {
            return DataContants.FILE_TYPE_DOC;
        }
        return DataContants.FILE_TYPE_OTHER;
    }

    private static boolean contains(String[] list, String ext) {
        for (String s : list) {
            if (s.equals(ext)) {
                return true;
            }
        }
        return false;
    }
}
