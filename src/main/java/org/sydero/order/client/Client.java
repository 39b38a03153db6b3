/*
 * Single TCP client for the order push server, reached through getInstance. start opens the socket
 * with a 3-second connect timeout and starts ClientThread, which builds one OrderSocket shared by
 * an output thread and an input thread. The thread accessors go through clientThread, so they work
 * only after a successful start. destory stops both threads and closes the OrderSocket. reInit
 * chains destory and start, and checkConnect replaces any running heartbeat logger.
 */
package org.sydero.order.client;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

import org.sydero.order.common.CloseUtil;
import org.sydero.order.common.OrderSocket;

/**
 * 客户端类
 * 
 */
public class Client {

	public Socket socket;
	private ClientThread clientThread;// 启动分发线程
	private static Client instance;
	private String ip;
	private int port;
	private boolean checkThreadStart = false;

	/**
	 * 主方法
	 * 
	 * @param args
	 */
	public static void main(String[] args) {
		// The user id from args[0] is set and login is sent only after connecting, because login
		// does nothing while the user id is below 1.
		Client.getInstance().start();
		// 参数为司机id时登陆，推送服务只向已登陆的司机推送订单
		if (args.length > 0 && Client.getInstance().socket.isConnected()) {
			Client.getInstance().getClientOutputThread().setUserId(Long.parseLong(args[0]));
			Client.getInstance().getClientOutputThread().login();
		}
	}

	/**
	 * 构造函数 私有，保证通过getInstance得到Client对象
	 * 
	 * @param ip
	 * @param port
	 */
	private Client(String ip, int port) {
		this.ip = ip;
		this.port = port;
	}

	/**
	 * 得到Client实例对象
	 * 
	 * @return
	 */
	public static Client getInstance() {
		if (instance == null) {
			// The server address comes from OrderSocket and the port is fixed at 48390; later
			// calls reuse the first instance whatever the address.
			instance = new Client(OrderSocket.getServerIP(), 48390);
		}
		return instance;
	}

	/**
	 * 系统初始化
	 */
	public boolean start() {
		boolean isc = true;
		try {
			socket = new Socket();
			SocketAddress socketAddress = new InetSocketAddress(ip, port);
			socket.connect(socketAddress, 3000);// 设置超时为3秒
			if (socket.isConnected()) {
				System.out.println("Connected.....");
				clientThread = new ClientThread(socket);
				clientThread.start();
			}

		} catch (IOException e) {
			// Failure is reported through the false return and the partly opened socket is closed;
			// clientThread keeps its previous value in this case.
			isc = false;
			e.printStackTrace();
			try {
				socket.close();
			} catch (IOException e2) {
			}
		}
		return isc;

	}

	/**
	 * 系统资源释放
	 */
	public void destory() {
		// Does nothing if start never created a ClientThread.
		if (clientThread != null) {
			// 停止消息分发线程。
			clientThread.stopThread();
			// 关闭socket
			CloseUtil.closeOrderSocket(clientThread.getOrderSocket());
		}
	}

	public void reInit() {
		// 系统资源释放
		destory();
		// 重新初始化
		start();
	}

	HeartBeatThread heartBeatThread = null;

	public void checkConnect() {
		if (heartBeatThread != null) {
			// The old thread still finishes its current 30-second sleep and prints one more line
			// before its loop sees the cleared flag and exits.
			heartBeatThread.flag = false;
		}
		heartBeatThread = new HeartBeatThread();
		heartBeatThread.start();
	}

	class HeartBeatThread extends Thread {
		public volatile boolean flag = true;

		public void run() {
			while (flag) {
				try {
					// 10000 * 3L gives 30,000 ms between checks.
					Thread.sleep(10000 * 3L);
					// Any exception here, such as clientThread not yet existing, is caught and
					// logged, and the loop keeps running.
					System.out.println("心跳检查：userId:"	+ clientThread.getOut().getUserId());
				} catch (Exception e) {
					System.out.println("心跳检查失败...");
					e.printStackTrace();
				}

			}

		}
	}

	public ClientInputThread getClientInputThread() {
		return clientThread.getIn();
	}

	public ClientOutputThread getClientOutputThread() {
		return clientThread.getOut();
	}

	/**
	 * 客户端连接处理线程,读和写线程的启动
	 * 
	 */
	public class ClientThread extends Thread {
		private OrderSocket os;
		private ClientInputThread in;// 输入处理线程
		private ClientOutputThread out;// 输出处理线程

		/**
		 * 构造函数
		 * 
		 * @param socket
		 */
		public ClientThread(Socket socket) {
			// One OrderSocket is shared: the output thread writes to it and the input thread reads
			// from it.
			os = new OrderSocket(socket);
			out = new ClientOutputThread(os);
			// No user id has been set on this new output thread yet, so with userId still 0 this
			// login sends nothing.
			out.login();// 登陆socket
			in = new ClientInputThread(os,out);
			in.setMessageListener(new MessageDispatch());// 默认的消息处理
		}

		/**
		 * 得到OrderSocket对象
		 * 
		 * @return
		 */
		public OrderSocket getOrderSocket() {
			return os;
		}

		/**
		 * 结束线程的运行
		 */
		public void stopThread() {
			// logout clears the writer's flag and wakes it, but the reader checks its flag only
			// between messages, so it can stay blocked in a read until the socket closes.
			out.logout();
			in.setStart(false);
		}

		/**
		 * run方法
		 */
		public void run() {
			// Both flags are set to true before the threads start, so their loops run even after
			// an earlier setIsStart(false).
			in.setStart(true);
			out.setStart(true);
			in.start();
			out.start();
		}

		public ClientInputThread getIn() {
			return in;
		}

		public ClientOutputThread getOut() {
			return out;
		}

	}

	/** 设置接收线程是否启动 */
	public void setIsStart(boolean isStart) {

		this.clientThread.getIn().setStart(isStart);
		this.clientThread.getOut().setStart(isStart);
	}
}
