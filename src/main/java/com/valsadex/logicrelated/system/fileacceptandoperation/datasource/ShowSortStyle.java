/*
 * Sorts with a single composed comparator: the switch picks an ascending key comparator, the desc
 * flag negates that key, and an outer comparator first separates folders from files.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.datasource;

import com.valsadex.logicrelated.conversionutil.DataContants;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Sorts a list by a DataContants.SORT_xxx mode, folders before files. Other modes leave the order.
 */
public class ShowSortStyle {

    /**
     * Sorts the list in place; a mode that no case matches returns before the list is touched.
     */
    public static void doSortForFileNode(List<FileNode> list, final int sortMode) {
        final Comparator<FileNode> by;
        switch (sortMode) {
            case DataContants.SORT_NAME_ASC:
            case DataContants.SORT_NAME_DESC:
                by = new Comparator<FileNode>() {
                    @Override
                    public int compare(FileNode a, FileNode b) {
                        // The name comparison ignores case, so "apple" sorts before "Banana".
                        return a.getmFileName().compareToIgnoreCase(b.getmFileName());
                    }
                };
                break;
            case DataContants.SORT_TIME_DESC:
            case DataContants.SORT_TIME_ASC:
                by = new Comparator<FileNode>() {
                    @Override
                    public int compare(FileNode a, FileNode b) {
                        return Long.compare(a.getmLastModifyTime(), b.getmLastModifyTime());
                    }
                };
                break;
            case DataContants.SORT_SIZE_DESC:
            case DataContants.SORT_SIZE_ASC:
                by = new Comparator<FileNode>() {
                    @Override
                    public int compare(FileNode a, FileNode b) {
                        return Long.compare(a.getmFileSize(), b.getmFileSize());
                    }
                };
                break;
            default:
                return;
        }
        // Only the three DESC constants reverse the order; ASC modes keep each key's natural
        // ascending order.
        final boolean desc = sortMode == DataContants.SORT_NAME_DESC || sortMode == DataContants.SORT_TIME_DESC
                || sortMode == DataContants.SORT_SIZE_DESC;
        // Collections.sort is stable, so nodes with equal keys keep their earlier relative order.
        Collections.sort(list, new Comparator<FileNode>() {
            @Override
            public int compare(FileNode a, FileNode b) {
                // Folder rank is checked before the key and is never negated, so folders lead in
                // both directions: a file compared with a folder returns 1, which places the
                // folder first.
                if (a.ismIsFile() != b.ismIsFile()) {
                    return a.ismIsFile() ? 1 : -1;
                }
                int r = by.compare(a, b);
                // Negation reverses only the key. Sizes 10 and 20 give r = -1, and in a DESC mode
                // -(-1) = 1 puts 20 first.
                return desc ? -r : r;
            }
        });
    }
}
