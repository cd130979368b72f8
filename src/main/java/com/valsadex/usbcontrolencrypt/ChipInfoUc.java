/*
 * Plain mutable holder for chip details that is handed to the native vsInitFP call; its byte
 * arrays, including those in the nested Function, are pre-sized (8, 16 or 32 bytes) so they are
 * never null.
 */
package com.valsadex.usbcontrolencrypt;

public class ChipInfoUc {
    public int vid;
    public int pid;
    public byte usbSpeed;
    public byte[] icType = new byte[8];
    public byte[] factory = new byte[32];
    public byte[] product = new byte[32];
    public byte[] fwVersion = new byte[8];
    public byte supportPrivateFlash;
    public byte[] sn = new byte[16];
    public byte initState;
    public Function funs = new Function();

    public static class Function {
        public byte[] lunType = new byte[8];
        public byte lunNum;
        public byte supportPartition;
        public byte encryptType;
    }
}
