/*
 * Orders nodes newest first by swapping the arguments to Long.compare. For example, times 200 and
 * 100 compare as -1, which puts 200 first.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.datasource;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.util.Comparator;

/**
 * Newest first.
 */
public class ComparatorFile implements Comparator<FileNode> {

    @Override
    public int compare(FileNode a, FileNode b) {
        return Long.compare(b.getmLastModifyTime(), a.getmLastModifyTime());
    }
}
