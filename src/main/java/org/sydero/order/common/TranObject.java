/*
 * Serializable message made of a one-byte type, a user id and a generic payload, with plain
 * accessors.
 */
package org.sydero.order.common;

import java.io.Serializable;

/**
 * 客户端与推送服务之间传输的消息：类型、用户id与内容
 */
public class TranObject<T> implements Serializable {

	/**
	 * Both ends must hold the same value, or reading a TranObject fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	private byte type;
	private long userid;
	private T object;

	public byte getType() {
		return type;
	}

	public void setType(byte type) {
		this.type = type;
	}

	public long getUserid() {
		return userid;
	}

	public void setUserid(long userid) {
		this.userid = userid;
	}

	public T getObject() {
		return object;
	}

	public void setObject(T object) {
		this.object = object;
	}
}
