/*
 * Rows are looked up before insert, so addSong and addGroup return the matching id when one exists
 * and insert only otherwise. addSong2Group goes through addGroup, so adding to a group that does
 * not exist yet creates it, and a repeated link row is ignored. Reading a group joins the link
 * table to the device's songs and rebuilds each FileNode from the stored path on the local file
 * system, so size, time and type reflect the file as it is now.
 */
package com.valsadex.logicrelated.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.valsadex.logicrelated.conversionutil.LocalConversionUtil;
import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.SongsInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The music player's tables: the songs of each device, the groups of each device (type 0 all,
 * 1 liked, 2 made by the user) and which songs are in which group, each song once per group.
 */
public class MusicSQLManager {
    private final SQLiteDatabase mDatabase;

    /**
     * Tables are created on construction; IF NOT EXISTS makes reopening the database harmless.
     */
    MusicSQLManager(SQLiteDatabase database) {
        mDatabase = database;
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS music_song (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " uuid TEXT, path TEXT, name TEXT)");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS music_group (id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " type INTEGER, name TEXT, uuid TEXT)");
        mDatabase.execSQL("CREATE TABLE IF NOT EXISTS music_group_song (group_id INTEGER, song_id INTEGER,"
                + " PRIMARY KEY (group_id, song_id))");
    }

    /** the song's id on the device, added if it is not there yet */
    public int addSong(String uuid, FileNode fileNode) {
        // Looking up first maps one path on one device to one id; a second addSong with that path
        // returns the old id and leaves the stored name as it was.
        try (Cursor c = mDatabase.rawQuery("SELECT id FROM music_song WHERE uuid = ? AND path = ?",
                new String[]{uuid, fileNode.getmFilePath()})) {
            if (c.moveToFirst()) {
                return c.getInt(0);
            }
        }
        ContentValues values = new ContentValues();
        values.put("uuid", uuid);
        values.put("path", fileNode.getmFilePath());
        values.put("name", fileNode.getmFileName());
        // insert returns the new row id, or -1 on failure, and that value is returned as the song
        // id.
        return (int) mDatabase.insert("music_song", null, values);
    }

    /** -1 when the device has no such group */
    public int getGroupId(int groupType, String groupName, String uuid) {
        // Groups match on type, name and uuid together, so the same name under two types is two
        // separate groups.
        try (Cursor c = mDatabase.rawQuery("SELECT id FROM music_group WHERE type = ? AND name = ? AND uuid = ?",
                new String[]{String.valueOf(groupType), groupName, uuid})) {
            // Only the first match is used; addGroup keeps matches unique.
            return c.moveToFirst() ? c.getInt(0) : -1;
        }
    }

    /** the group's id, made if the device has no such group yet */
    public int addGroup(int groupType, String groupName, String uuid) {
        int groupId = getGroupId(groupType, groupName, uuid);
        if (groupId != -1) {
            return groupId;
        }
        ContentValues values = new ContentValues();
        values.put("type", groupType);
        values.put("name", groupName);
        values.put("uuid", uuid);
        return (int) mDatabase.insert("music_group", null, values);
    }

    public List<MusicGroupInfo> getAllGroupList() {
        List<MusicGroupInfo> list = new ArrayList<>();
        try (Cursor c = mDatabase.rawQuery("SELECT id, type, name, uuid FROM music_group ORDER BY id", null)) {
            while (c.moveToNext()) {
                list.add(new MusicGroupInfo(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3)));
            }
        }
        return list;
    }

    public void addSong2Group(int songId, int groupType, String uuid, String groupName) {
        ContentValues values = new ContentValues();
        // addGroup creates the group on first use; with the link table's primary key and
        // CONFLICT_IGNORE, adding the same song twice leaves a single row.
        values.put("group_id", addGroup(groupType, groupName, uuid));
        values.put("song_id", songId);
        mDatabase.insertWithOnConflict("music_group_song", null, values, SQLiteDatabase.CONFLICT_IGNORE);
    }

    /** the group's songs of the device, in the order they were added */
    public List<SongsInfo> getGrooupMusics(String uuid, int groupId) {
        List<SongsInfo> list = new ArrayList<>();
        // Ordering by g.rowid keeps insertion order, and s.uuid filters out other devices' songs
        // even when they are linked to this group.
        try (Cursor c = mDatabase.rawQuery("SELECT s.id, s.path FROM music_group_song g JOIN music_song s"
                        + " ON s.id = g.song_id WHERE g.group_id = ? AND s.uuid = ? ORDER BY g.rowid",
                new String[]{String.valueOf(groupId), uuid})) {
            while (c.moveToNext()) {
                // Size, time and type come from the file now at that path; a missing file gives
                // size 0 and last-modified 0 from java.io.File.
                FileNode fileNode = LocalConversionUtil.localFile2FileNode(new File(c.getString(1)));
                list.add(new SongsInfo(c.getInt(0), uuid, fileNode));
            }
        }
        return list;
    }

    public void removeSongFromGroup(int groupId, int songId) {
        // Deletes only this one link; the song row and its other groups stay.
        mDatabase.delete("music_group_song", "group_id = ? AND song_id = ?",
                new String[]{String.valueOf(groupId), String.valueOf(songId)});
    }

    /** takes the song out of every group: what leaving the all-songs group means */
    public void removeSongFromAllGroups(int songId) {
        // The song row itself is kept, so a later addSong for the same path returns this id again.
        mDatabase.delete("music_group_song", "song_id = ?", new String[]{String.valueOf(songId)});
    }
}
