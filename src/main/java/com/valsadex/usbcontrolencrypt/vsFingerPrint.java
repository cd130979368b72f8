/*
 * User record exchanged with vsListUsers, vsEditOneUser, vsDeleteOneUser and vsAddNewUser; the
 * three-argument constructor leaves md5 null.
 */
package com.valsadex.usbcontrolencrypt;

public class vsFingerPrint {
	public int id ;
	public int type ;
	public String name ;
	public byte[] md5;
	public vsFingerPrint(int id,int type,String name){
		this.id = id;
		this.type = type;
		this.name = name;
	}
	public vsFingerPrint(int id,int type,String name, byte[] md5){
		this.id = id;
		this.type = type;
		this.name = name;
		this.md5 = md5;
	}

}
