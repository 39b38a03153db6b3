/*
 * Holds one cell's four identifiers as public int fields, and each setter just stores its
 * argument.
 */
package com.ht.shortbarge.manager;

/**
 * 基站信息：MCC、MNC、LAC、CID，由MLocationManager.getCellInfo填写
 */
public class StationInfo {
	public int MCC, MNC, LAC, CID;

	public void setMCC(int mcc) {
		MCC = mcc;
	}

	public void setMNC(int mnc) {
		MNC = mnc;
	}

	public void setLAC(int lac) {
		LAC = lac;
	}

	public void setCID(int cid) {
		CID = cid;
	}
}
