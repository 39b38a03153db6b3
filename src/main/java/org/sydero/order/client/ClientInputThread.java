/*
 * Reader thread that loops while isStart is set, reading one TranObject at a time from the shared
 * OrderSocket's object input stream. Each message goes to the MessageListener, then the thread
 * pauses 5 seconds. Any exception, including the stream closing, ends the loop and the thread
 * after the current time is logged.
 */
package org.sydero.order.client;

import org.sydero.order.common.OrderSocket;
import org.sydero.order.common.TranObject;

/**
 * 客户端输入数据处理线程
 */
public class ClientInputThread extends Thread {

	private OrderSocket socket;
	private ClientOutputThread out;
	private TranObject msg;
	private MessageListener messageListener;

	/**
	 * 构造函数
	 * 
	 * @param socket
	 */
	public ClientInputThread(OrderSocket socket,ClientOutputThread out) {
		this.socket = socket;
		this.out=out;
	}

	/** 设置消息监听 */
	public void setMessageListener(MessageListener messageListener) {
		this.messageListener = messageListener;
	}

	/** 是否启动 */
	private boolean isStart = true;

	/** 停止 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	/**
	 * run方法
	 */
	public void run() {

		try {
			// isStart is checked only after a message and its pause, so clearing it cannot
			// interrupt a read that is blocked.
			while (isStart) {
				// 读取并处理客户端输入
				msg = (TranObject) socket.getOis().readObject();
				System.out.println("收到消息。。。");
				// 调用消息处理类进行消息的处理
				messageListener.Message(this.msg);
				System.out.println("messageListener掉用成功。。。");
				//每5秒接收一次，减轻系统负担
				Thread.sleep(5000 );
			}
		} catch (Exception e) {
			System.out.println(System.currentTimeMillis());
			e.printStackTrace();
		}

		
	}

}
