/*
 * Holds one fingerprint entry's id, type, name and md5 bytes. All are fixed at construction, and
 * the md5 array is stored as passed.
 */
package com.valsadex.logicrelated.system.fingerprint;

/**
 * One fingerprint stored on the disk.
 */
public class FingerBean {
    private int id;
    private int type;
    private String name;
    private byte[] md5;

    public FingerBean(int id, int type, String name, byte[] md5) {
        this.id = id;
        this.type = type;
        this.name = name;
        this.md5 = md5;
    }

    public int getId() {
        return id;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
