/*
 * Callback through which a data source hands back a loaded list of FileNode.
 */
package com.valsadex.logicrelated.system.fileacceptandoperation.datasource;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;

import java.util.List;

public interface IAcceptFileListDataDelegate {

    void acceptFileListDataSuccful(List<FileNode> list);
}
