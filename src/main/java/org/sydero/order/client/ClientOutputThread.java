/*
 * Writer thread that sends one pending TranObject at a time over the shared OrderSocket's object
 * output stream. Other threads hand it messages through setMsg, which stores the message and wakes
 * the writer; login, heartbeat and logout all go through setMsg. When the loop ends, whether by a
 * type 2 message, a cleared isStart or an exception, the finally block closes the socket.
 */
package org.sydero.order.client;

import org.sydero.order.common.CloseUtil;
import org.sydero.order.common.OrderSocket;
import org.sydero.order.common.TranObject;

/**
 * 客户端输出数据处理线程
 */
public class ClientOutputThread extends Thread {

	private OrderSocket socket;

	private long userId;

	private TranObject msg;

	/**
	 * 构造函数
	 * 
	 * @param socket
	 */
	public ClientOutputThread(OrderSocket socket) {
		this.socket = socket;
		// userId is still 0 during construction, so this call returns without queuing anything.
		login();//登陆
	}

	/** 是否启动 */
	private boolean isStart = true;

	public void heartbeat(){
		TranObject to = new TranObject<String>();
		to.setUserid(this.userId);
		to.setType((byte) 4);// 心跳
		this.setMsg(to);
		System.out.println("发送心跳。。。");
	}
	public void login() {
		// An id below 1 means no user is set, so no login message is queued.
		if(userId<1)return;
		TranObject to = new TranObject<String>();
		to.setUserid(this.userId);
		to.setType((byte) 1);// 登陆
		System.out.println("socket正在登陆...."+userId);
		this.setMsg(to);
	}

	/** 停止 */
	public void setStart(boolean isStart) {
		this.isStart = isStart;
	}

	/** 设置要写的消息 */
	public void setMsg(TranObject msg) {
		// Holding the monitor is required for notify and pairs with the writer's check-then-wait
		// block, so a message set between its check and its wait cannot be missed.
		synchronized (this) {
			this.msg = msg;
			notify();
		}
	}

	public void logout() {
		isStart = false;
		// The null message wakes the writer, which then sees isStart false and leaves its loop.
		this.setMsg(null);
	};

	/**
	 * run方法
	 */
	public void run() {

		try {
			while (isStart) {
				// msg is read once into a local, so the object written is the same one compared
				// after the write.
				TranObject sending = msg;
				if(sending!=null){
					socket.getOos().writeObject(sending);
					socket.getOos().flush();
					// 类型2为退出，发送后结束线程
					if (sending.getType() == 2) {
						break;
					} else {
						// 写的期间又设了新消息时不等待，接着发送它
						synchronized (this) {
							if (msg == sending)
								wait();
						}
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 当发生异常退出请求重新登陆，执行到此处时也要关闭socket并停止线程
			// 关闭Socket
			CloseUtil.closeOrderSocket(socket);
		}

	}

	public void setUserId(long userId) {
		this.userId = userId;
	}

	public long getUserId() {
		return userId;
	}

}
