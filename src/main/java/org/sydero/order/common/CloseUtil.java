/*
 * Closes an OrderSocket's input stream, output stream and socket in that order, each attempt
 * independent with any exception ignored; a null socket is a no-op.
 */
package org.sydero.order.common;

import java.io.Closeable;

/**
 * 关闭OrderSocket的流与socket，忽略异常
 */
public class CloseUtil {

	public static void closeOrderSocket(OrderSocket os) {
		if (os == null)
			return;
		close(os.ois);
		close(os.oos);
		close(os.socket);
	}

	private static void close(Closeable c) {
		try {
			if (c != null)
				c.close();
		} catch (Exception e) {
		}
	}
}
