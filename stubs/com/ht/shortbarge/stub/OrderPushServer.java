/*
 * Stand-in for the order push server that org.sydero.order.client.Client connects to, a server that can't be
 * had: a plain socket server on port 48390 of the setting's host (OrderSocket.getServerIP()). It reads each
 * connection's TranObjects (1 login with the driver's id, 5 working, 6 resting, 2 logout, 4 heartbeat) and
 * pushes to each logged-in driver who is not resting the open orders of the backend stand-in's store
 * (BackendServer.instance) that this connection has not been sent, each a TranObject (type 3) whose object is a
 * HashMap of the keys OrderQdManager.addOrder(Map) reads.
 * Run (the backend stand-in in the same process, same arguments):
 * java -cp target/classes -Dshortbarge.server=127.0.0.1 com.ht.shortbarge.stub.OrderPushServer 8080 stubs/backend-data.json /tmp/uploads
 */
package com.ht.shortbarge.stub;

import java.io.IOException;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.sydero.order.common.CloseUtil;
import org.sydero.order.common.OrderSocket;
import org.sydero.order.common.TranObject;

public class OrderPushServer extends Thread {
	public static final int PORT = 48390;
	private static OrderPushServer running;
	private final ServerSocket server;
	private final List<Connection> connections = Collections.synchronizedList(new ArrayList<Connection>());
	/** Each message the drivers sent, as "userid:type", in order. */
	public final List<String> seen = Collections.synchronizedList(new ArrayList<String>());

	private OrderPushServer(ServerSocket server) {
		super("order-push");
		this.server = server;
	}

	public static void main(String[] args) throws Exception {
		BackendServer.main(args);
		start(OrderSocket.getServerIP());
	}

	/** Stops the server this class loader runs, if any, and starts a fresh one on host:48390. */
	public static synchronized OrderPushServer start(String host) throws Exception {
		stopServer();
		ServerSocket ss = new ServerSocket();
		ss.setReuseAddress(true);
		for (int i = 0;; i++) {
			try {
				ss.bind(new InetSocketAddress(host, PORT));
				break;
			} catch (BindException e) {
				if (i == 300) // another process holds the port: wait for it up to a minute
					throw e;
				Thread.sleep(200);
			}
		}
		running = new OrderPushServer(ss);
		running.start();
		System.out.println("[push] listening on " + host + ":" + PORT);
		return running;
	}

	/** Closes the server and all its connections. */
	public static synchronized void stopServer() throws IOException {
		if (running != null) {
			running.server.close();
			for (Connection c : new ArrayList<Connection>(running.connections))
				CloseUtil.closeOrderSocket(c.os);
			running = null;
		}
	}

	public void run() {
		try {
			while (true) {
				Connection c = new Connection(new OrderSocket(server.accept()));
				connections.add(c);
				c.start();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** The open orders of the backend store, by its own rule. */
	@SuppressWarnings("unchecked")
	private static List<HashMap<String, Object>> openOrders() throws Exception {
		List<HashMap<String, Object>> r = new ArrayList<HashMap<String, Object>>();
		BackendServer b = BackendServer.instance;
		synchronized (b) {
			for (Object o : (List<Object>) b.store().get("orders")) {
				Map<String, Object> order = (Map<String, Object>) o;
				if (b.open(order)) {
					HashMap<String, Object> m = new HashMap<String, Object>();
					for (String k : new String[] { "orderno", "usernum", "cartype", "fahuoaddress",
							"shouhuoaddress", "distance", "descrip" })
						m.put(k, order.get(k));
					m.put("id", Long.valueOf(BackendServer.s(order.get("id"))));
					m.put("fahuotime", new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(BackendServer.s(order.get("fahuotime"))));
					r.add(m);
				}
			}
		}
		return r;
	}

	/** One client: this thread reads its messages, a second one pushes its orders. */
	class Connection extends Thread {
		final OrderSocket os;
		volatile long userId;
		volatile boolean resting;
		final Set<Object> sent = new HashSet<Object>();

		Connection(OrderSocket os) {
			this.os = os;
		}

		public void run() {
			new Thread() {
				public void run() {
					push();
				}
			}.start();
			try {
				while (true) {
					TranObject<?> msg = (TranObject<?>) os.getOis().readObject();
					System.out.println("[push] driver " + msg.getUserid() + " sent type " + msg.getType());
					seen.add(msg.getUserid() + ":" + msg.getType());
					if (msg.getType() == 1)
						userId = msg.getUserid();
					else if (msg.getType() == 5 || msg.getType() == 6)
						resting = msg.getType() == 6;
					else if (msg.getType() == 2)
						break;
				}
			} catch (Exception e) {
				// the client went away
			}
			connections.remove(this);
			CloseUtil.closeOrderSocket(os);
		}

		private void push() {
			try {
				while (connections.contains(this)) {
					if (userId > 0 && !resting) {
						for (HashMap<String, Object> order : openOrders()) {
							if (sent.add(order.get("id"))) {
								TranObject<HashMap<String, Object>> to = new TranObject<HashMap<String, Object>>();
								to.setUserid(userId);
								to.setType((byte) 3);
								to.setObject(order);
								os.getOos().writeObject(to);
								os.getOos().flush();
								System.out.println("[push] order " + order.get("id") + " to driver " + userId);
							}
						}
					}
					Thread.sleep(300);
				}
			} catch (Exception e) {
				CloseUtil.closeOrderSocket(os);
			}
		}
	}
}
