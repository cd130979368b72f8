/*
 * Holds one group's id, type, name and uuid, all fixed at construction. The adapters show only its
 * name, which AudioPlayerActivity also takes as the play list's title.
 */
package com.valsadex.uirelated.filenodeopen.audioplay.bean;

/**
 * A song group of one device. Type 0 all songs, 1 liked songs, 2 a group the user made.
 */
public class MusicGroupInfo {

    private int groupId;
    private int groupType;
    private String groupName;
    private String uuid;

    public MusicGroupInfo(int groupId, int groupType, String groupName, String uuid) {
        this.groupId = groupId;
        this.groupType = groupType;
        this.groupName = groupName;
        this.uuid = uuid;
    }

    public int getGroupId() {
        return groupId;
    }

    public int getGroupType() {
        return groupType;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getUuid() {
        return uuid;
    }
}
