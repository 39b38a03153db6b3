/*
 * Lazily created, process-wide holder for two in-memory order lists and fixed option tables of
 * vehicle types and vehicle lengths. getAraay turns such a string table into a JSONArray, and
 * clear empties both lists together.
 */
package com.ht.shortbarge.service;

import com.ht.shortbarge.adapter.JSONObjectList;

import org.json.JSONArray;

public class SysDataManager {
	private static SysDataManager manager;
	public static String[] cartypes=new String[]{"面包","厢车","高栏车"
		,"平板","敞车","栏板车","冷藏车","危险品车"};
	/**
	 * Index 0 is a placeholder label, not a length, so real length choices start at index 1.
	 */
	public static String[]carlengths=new String[]{
		"--车长--","4.2米以下","4.2米","5.2米","6.2米","6.8米","7.6米","8.7米","9.6米"
		,"12.5米","16.5米","16.5米以上"
	};
	private JSONObjectList myorders = new JSONObjectList();//我的订单
	private JSONObjectList mypjs=new JSONObjectList();//我的拼装
	public static SysDataManager getInstance(){
		if(manager==null){
			manager=new SysDataManager();
		}
		return manager;
	}
	public JSONObjectList getMyorders() {
		return myorders;
	}
	public JSONObjectList getMypjs() {
		return mypjs;
	}
	
	/**
	 * Copies the strings in array order; an empty array yields an empty JSONArray.
	 */
	public JSONArray getAraay(String[]strs)throws Exception{
		JSONArray datas=new JSONArray();
			for(String str:strs){
				datas.put(str);
			}
		return datas;
	}
	public void clear(){
		myorders.clear();
		mypjs.clear();
	}
}
