/*
 * Keeps an in-memory list of order summaries as JSON objects, newest first, shared through a
 * lazily created single instance. Each addOrder overload copies selected fields from an order
 * object or a map into a new JSONObject. It formats the ship time as month-day hour:minute and the
 * distance to one decimal, and skips any id that isAdd already finds. remove drops the first entry
 * with a matching id, and clear empties both lists and drops the shared instance so the next
 * getInastanc builds a fresh one.
 */
package com.ht.shortbarge.manager;

import com.ht.shortbarge.adapter.JSONObjectList;
import com.ht.shortbarge.common.util.DateUtil;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;
import org.sydero.order.common.BaseOrderPo;

public class OrderQdManager {

	private static OrderQdManager manager;

	public static OrderQdManager getInastanc() {
		if (manager == null)
			manager = new OrderQdManager();
		return manager;
	}

	/**
	 * 订单信息
	 */
	private JSONObjectList orders, fjOrders;

	public OrderQdManager() {
		orders = new JSONObjectList();
		fjOrders = new JSONObjectList();
	}

	/**
	 * 添加订单
	 * 
	 * @param order
	 */
	public void addOrder(BaseOrderPo order) {
		try {
			if (!isAdd(order.id)) {
				JSONObject json = new JSONObject();
				json.put("id", order.id);
				json.put("orderno", order.orderno);
				json.put("fahuotime",
						DateUtil.getDateTime(order.fahuotime, "MM-dd HH:mm"));
				json.put("usernum", order.usernum);
				json.put("cartype", order.cartype);
				json.put("fahuoaddress", order.fahuoaddress);
				json.put("shouhuoaddress", order.shouhuoaddress);
				// The pattern ".0" has no integer digit, so 12.34 becomes "12.3" and 0.5 becomes
				// ".5".
				json.put("distance", toString(order.distance, ".0"));
				json.put("descrip", order.descrip);
				// Inserting at index 0 keeps the most recently added order first in the list.
				orders.add(0, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void addOrder(Map<String, Object> order) {
		try {
			// The id and the distance are parsed from their string form; a missing key or an
			// unparsable value throws, the catch prints it, and the order is not added.
			if (!isAdd(Long.parseLong(order.get("id").toString()))) {
				JSONObject json = new JSONObject();
				json.put("id", order.get("id"));
				json.put("orderno", order.get("orderno"));
				json.put("fahuotime",
						DateUtil.getDateTime((Date) order.get("fahuotime"),
								"MM-dd HH:mm"));
				json.put("usernum", order.get("usernum"));
				json.put("cartype", order.get("cartype"));
				json.put("fahuoaddress", order.get("fahuoaddress"));
				json.put("shouhuoaddress", order.get("shouhuoaddress"));
				// With the pattern "0.0", 0.5 becomes "0.5" and 12.34 becomes "12.3".
				json.put("distance", toString(Float.parseFloat(order.get("distance")
						.toString()), "0.0"));
				json.put("descrip", order.get("descrip"));
				orders.add(0, json);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String toString(float num, String pattern) {
		DecimalFormat decimalFormat = new DecimalFormat(pattern);
		return decimalFormat.format(num);
	}

	/**
	 * 判断该订单是否已添加
	 * 
	 * @param id
	 * @return true:已添加
	 */
	public boolean isAdd(long id) {
		try {
			for (JSONObject json : orders) {
				if (json.getLong("id") == id) {
					return true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 删除订单
	 * 
	 * @param id
	 */
	public void remove(long id) {
		JSONObject obj = null;
		try {
			for (JSONObject json : orders) {
				if (json.getLong("id") == id) {
					obj = json;
					break;
				}
			}
			orders.remove(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public JSONObjectList getOrders() {
		return orders;
	}

	public JSONObjectList getFjOrders() {
		return fjOrders;
	}

	public void clear() {
		orders.clear();
		fjOrders.clear();
		// Callers that still hold the old instance keep its now empty lists, while getInastanc
		// will return a new one.
		manager = null;
	}
}
