/*
 * Default MessageListener that prints the payload of each received TranObject. A BaseOrderPo
 * prints its shipping address and a Map prints whole; null messages and other payload types print
 * nothing.
 */
package org.sydero.order.client;

import java.util.Map;

import org.sydero.order.common.BaseOrderPo;
import org.sydero.order.common.TranObject;

/**
 * 客户端消息分发处理类，当接到Server端发送来的群发信息时，做出安排 如：1、打印消息；2、进行数据有效性判断，并将消息放入消息缓存。 3、
 * 引发客户端窗口界面动作，刷新消息缓存，并在窗口自动显示。
 */
public class MessageDispatch implements MessageListener {

	public MessageDispatch() {

	}

	public void Message(TranObject _msg) {
		if (_msg == null)
			return;
		Object obj = _msg.getObject();
		if (obj instanceof BaseOrderPo) {
			BaseOrderPo order = (BaseOrderPo) obj;
			System.out.println(order.fahuoaddress);
		} else if (obj instanceof Map) {
			System.out.println(obj);
		}
	}
}
