/*
 * Edit-mode callbacks: start or end, add to group or liked songs, delete, share.
 */
package com.valsadex.uirelated.filenodeopen.audioplay;

/**
 * The edit-mode actions of the play list.
 */
public interface MusicEditModelHandle {

    void onEditModel(boolean isEdit);

    void add2Group();

    void add2Love();

    void deleteData();

    void shareData();
}
