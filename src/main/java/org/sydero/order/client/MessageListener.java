package org.sydero.order.client;

import org.sydero.order.common.TranObject;

/**
 * 客户端消息监听接口
 * 
 */
public interface MessageListener {

	/**
	 * 消息监听方法
	 * 
	 * @param _msg
	 */
	public void Message(TranObject _msg);

}
