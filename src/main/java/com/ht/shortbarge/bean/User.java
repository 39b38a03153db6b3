/*
 * A plain holder for one driver's fields, with getters and setters and no checks: values are
 * stored and returned exactly as given. Unset fields keep Java defaults, so id and status are 0
 * and every string is null until set.
 */
package com.ht.shortbarge.bean;

/**
 * 当前司机
 */
public class User {
	private long id;
	private String name;
	private String phone;
	private String pass;
	private int status;
	private String cartype;
	private String tixiancardno;
	private String tixianbank;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getPass() {
		return pass;
	}

	public void setPass(String pass) {
		this.pass = pass;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getCartype() {
		return cartype;
	}

	public void setCartype(String cartype) {
		this.cartype = cartype;
	}

	public String getTixiancardno() {
		return tixiancardno;
	}

	public void setTixiancardno(String tixiancardno) {
		this.tixiancardno = tixiancardno;
	}

	public String getTixianbank() {
		return tixianbank;
	}

	public void setTixianbank(String tixianbank) {
		this.tixianbank = tixianbank;
	}
}
