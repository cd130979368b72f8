/*
 * Plain holder that the settings view fills for each row and reads back when it draws the row and
 * dispatches a click on clickType. Nothing is checked or derived: each getter returns what its
 * setter stored, and unset fields stay 0, null or false.
 */
package com.valsadex.uirelated.otherabout.bean;

/**
 * One row of the settings list: its title, an optional value (the cache size), and the click
 * type the settings view dispatches on.
 */
public class WSBean {
	private int titleId;
	private String WSTitle;
	private String WSInfo;
	private boolean hasOnOff;
	private boolean showProcessbar;
	private int clickType;

	public void setTitleId(int titleId) {
		this.titleId = titleId;
	}

	public String getWSTitle() {
		return WSTitle;
	}

	public void setWSTitle(String WSTitle) {
		this.WSTitle = WSTitle;
	}

	public String getWSInfo() {
		return WSInfo;
	}

	public void setWSInfo(String WSInfo) {
		this.WSInfo = WSInfo;
	}

	public void setHasOnOff(boolean hasOnOff) {
		this.hasOnOff = hasOnOff;
	}

	public boolean isShowProcessbar() {
		return showProcessbar;
	}

	public void setShowProcessbar(boolean showProcessbar) {
		this.showProcessbar = showProcessbar;
	}

	public int getClickType() {
		return clickType;
	}

	public void setClickType(int clickType) {
		this.clickType = clickType;
	}
}
