/* Stand-in for the disk maker's SDK class com.jni.finger.fingerFp: one fingerprint slot of the emulated disk. */
package com.jni.finger;

public class fingerFp {
    public int id;
    public int type;
    public String name = "";

    public int Getid() {
        return id;
    }

    public int GetType() {
        return type;
    }

    public String getname() {
        return name;
    }
}
