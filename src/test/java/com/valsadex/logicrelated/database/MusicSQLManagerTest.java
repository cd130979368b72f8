/*
 * Exercises MusicSQLManager through the DataBaseManager singleton. Songs are added per device uuid
 * through song(), which builds a FileNode from a path and returns the song id; they are then
 * placed in groups identified by type, name and device. The tests check that a group lookup
 * returns -1 when the type or the device differs, that repeated adds return the existing ids, and
 * that removing a song from one group leaves its other groups alone, while removeSongFromAllGroups
 * clears it from every group.
 */
package com.valsadex.logicrelated.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.valsadex.logicrelated.system.fileacceptandoperation.bean.FileNode;
import com.valsadex.uirelated.filenodeopen.audioplay.bean.MusicGroupInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.UUID;

/** The music groups: by type and by device, each song once per group. */
@RunWith(RobolectricTestRunner.class)
public class MusicSQLManagerTest {

    private final MusicSQLManager sql = DataBaseManager.getInstance().getmMusicSQLManager();
    // the database outlives a test: each test has its own devices
    private final String diskA = UUID.randomUUID().toString();
    private final String diskB = UUID.randomUUID().toString();

    /**
     * The file name is the text after the last '/', so "/music/x.mp3" gives "x.mp3"; a path with
     * no '/' keeps the whole path, because lastIndexOf returns -1.
     */
    private int song(String uuid, String path) {
        FileNode node = new FileNode();
        node.setmFilePath(path);
        node.setmFileName(path.substring(path.lastIndexOf('/') + 1));
        return sql.addSong(uuid, node);
    }

    @Test
    public void groupsAreKeptApartByTypeAndByDevice() {
        int s1 = song(diskA, "/music/x.mp3");
        // The same path on another device gets a different song id.
        int s2 = song(diskB, "/music/x.mp3");
        assertNotEquals(s1, s2);
        sql.addSong2Group(s1, 1, diskA, "Love");
        sql.addSong2Group(s2, 2, diskB, "Love");

        int loveA = sql.getGroupId(1, "Love", diskA);
        int customB = sql.getGroupId(2, "Love", diskB);
        assertNotEquals(loveA, customB);
        // -1 means no group has that type, name and device together.
        assertEquals(-1, sql.getGroupId(2, "Love", diskA));
        assertEquals(-1, sql.getGroupId(1, "Love", diskB));
        assertEquals(1, sql.getGrooupMusics(diskA, loveA).size());
        // Songs are read by device and group id together; asking with diskB for diskA's group
        // returns nothing.
        assertEquals(0, sql.getGrooupMusics(diskB, loveA).size());

        int found = 0;
        // The list spans every device and every earlier test, so the group is matched by its id
        // and counted.
        for (MusicGroupInfo group : sql.getAllGroupList()) {
            if (group.getGroupId() == customB) {
                assertEquals(2, group.getGroupType());
                assertEquals(diskB, group.getUuid());
                found++;
            }
        }
        assertEquals(1, found);
    }

    @Test
    public void duplicatesAreNotAddedAndRemovalFollowsTheGroupType() {
        int s1 = song(diskA, "/music/y.mp3");
        int s2 = song(diskA, "/music/z.mp3");
        // Adding the same path on the same device returns the existing song id, and adding the
        // same group twice returns the same group id.
        assertEquals(s1, song(diskA, "/music/y.mp3"));
        assertEquals(sql.addGroup(2, "Road", diskA), sql.addGroup(2, "Road", diskA));

        sql.addSong2Group(s1, 0, diskA, "All songs");
        // The repeated add of s1 must not duplicate it; the group ends with two songs.
        sql.addSong2Group(s1, 0, diskA, "All songs");
        sql.addSong2Group(s2, 0, diskA, "All songs");
        sql.addSong2Group(s1, 2, diskA, "Road");
        sql.addSong2Group(s2, 2, diskA, "Road");
        int all = sql.getGroupId(0, "All songs", diskA);
        int road = sql.getGroupId(2, "Road", diskA);
        assertEquals(2, sql.getGrooupMusics(diskA, all).size());
        assertEquals("y.mp3", sql.getGrooupMusics(diskA, all).get(0).getSongName());

        // Arguments are (group id, song id); only the Road group loses s2, and the All songs group
        // keeps both.
        sql.removeSongFromGroup(road, s2);
        assertEquals(1, sql.getGrooupMusics(diskA, road).size());
        assertEquals(2, sql.getGrooupMusics(diskA, all).size());

        sql.removeSongFromAllGroups(s1);
        assertEquals(0, sql.getGrooupMusics(diskA, road).size());
        assertEquals(1, sql.getGrooupMusics(diskA, all).size());
    }
}
