package org.sydero.order.common;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;

/**
 * Object streams over a socket. The output stream is made and flushed first, and the input stream
 * only when first read, so neither peer waits on the other's stream header.
 */
public class OrderSocket {

	Socket socket;
	ObjectOutputStream oos;
	ObjectInputStream ois;

	public OrderSocket(Socket socket) {
		this.socket = socket;
		try {
			oos = new ObjectOutputStream(socket.getOutputStream());
			oos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public synchronized ObjectInputStream getOis() throws IOException {
		if (ois == null) {
			ois = new ObjectInputStream(socket.getInputStream());
		}
		return ois;
	}

	public ObjectOutputStream getOos() {
		return oos;
	}

	/**
	 * 推送服务器地址：系统属性 shortbarge.server（host 或 host:port）的主机部分
	 */
	public static String getServerIP() {
		return System.getProperty("shortbarge.server", "203.0.113.10").split(":")[0];
	}
}
