/*
 * Receives the outcome of FiramwareUpgradeInstance jobs. A check ends in either checkFwVersion or
 * checkOrUpError, and an upgrade ends in either fwUpgradeFinish or checkOrUpError.
 */
package com.valsadex.logicrelated.system.fwup;

/**
 * Results of a firmware check and upgrade; called on a worker thread.
 */
public interface IFiramwareUpgradeDelegate {
	void checkFwVersion(boolean isneedUpgrade, String deviceCurrentFwVersion, String APPFwVersion);

	void fwUpgradeFinish();

	/**
	 * @param errorType FiramwareUpgradeInstance.ERROR_CHECK or ERROR_UPGRADE
	 */
	void checkOrUpError(int errorcode, int errorType);
}
