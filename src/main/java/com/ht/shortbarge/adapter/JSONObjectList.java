/*
 * An ArrayList of JSONObject filled from a JSONArray in array order. If an element is not an
 * object, getJSONObject throws JSONException, and the elements added before it stay in the list.
 */
package com.ht.shortbarge.adapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSONObject 列表
 */
public class JSONObjectList extends ArrayList<JSONObject> {

	public JSONObjectList() {
	}

	public JSONObjectList(JSONArray array) throws JSONException {
		addArray(array);
	}

	public void addArray(JSONArray array) throws JSONException {
		for (int i = 0; i < array.length(); i++) {
			add(array.getJSONObject(i));
		}
	}
}
