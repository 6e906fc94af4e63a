// Backend stand-in: the company's dispatch centre (双中心) on the TCP socket that RenrenSocket writes to and ThreadManager reads.
package backend;

import com.evdevik.android.socket.ConvertUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * The dispatch socket (system property backend.socket.port, default 6222). A frame either way is
 * 7E + escaped(message id, account (20 bytes), serial (2), body, XOR check byte) + 7E, as
 * RenrenSocket builds it; offsets below count hex characters after unescaping, as ThreadManager's.
 * <p>
 * From the passenger: 8F00 an order (type 00 now, 01 booked, 02 a named car), 8F09 cancel,
 * 8F07 the passenger ends the trip; each is answered 9001 (the serial and id answered, result
 * 00 done / 01 refused / 02 wrong message, the operation id = the order's id in 8 hex digits);
 * 9002 acknowledges a push. To the passenger, when StubApi's driver controls act on an order made
 * here: 8F01 driver answer (01 accepted with the car and driver, 00 none), 8F05 the fare and
 * 8F23 finished, 8F08 the driver cancelled. A named car that is busy or unknown gives 8F01 00
 * after {@link #NO_DRIVER_WAIT} and ends the order. Each connection writes one frame at a time:
 * a push waits for its 9002 (at most {@link #ACK_WAIT}), an answer is followed by {@link #GAP},
 * so the app reads each frame on its own.
 */
public class DispatchSocket {

	static final long ACK_WAIT = 3000, GAP = 300, NO_DRIVER_WAIT = 2000;
	/** Taxis' average speed for the driver's time to the passenger, metres a second. */
	static final double SPEED = 30 / 3.6;

	private static DispatchSocket running;

	private final Store st;
	private final ServerSocket server = new ServerSocket();
	private final ScheduledExecutorService later = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "dispatch no driver");
		t.setDaemon(true);
		return t;
	});
	/** The latest connection of each account (a passenger's phone). */
	private final Map<String, Conn> conns = new ConcurrentHashMap<String, Conn>();
	/** The orders made over this socket. */
	private final Set<Integer> orders = ConcurrentHashMap.newKeySet();
	private final Thread acceptor;

	public static int port() {
		return Integer.getInteger("backend.socket.port", 6222);
	}

	/** Listens for the store of the API (Main.start); close() ends it. */
	public static synchronized void register(Api api) throws IOException {
		close();
		running = new DispatchSocket(api.store);
	}

	public static synchronized void close() {
		if (running != null) {
			try {
				running.server.close();
			} catch (IOException e) {
				// already closed
			}
			running.later.shutdownNow();
			try {
				// the port is free only once the accepting thread has left accept()
				running.acceptor.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			for (Conn c : running.conns.values()) {
				c.close();
			}
			running = null;
		}
	}

	private DispatchSocket(Store st) throws IOException {
		this.st = st;
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port()));
		st.orderListeners.add(this::orderEvent);
		acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					new Conn(server.accept());
				} catch (IOException e) {
					// closed
				}
			}
		}, "dispatch accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	// ---- the passenger's frames

	/** A frame as read (hex, still escaped). Runs on the connection's reader, under the store's lock. */
	private void frame(Conn c, String escaped) {
		String m = ConvertUtil.unescape(escaped).toUpperCase();
		if (m.length() < 50) {
			return;
		}
		String id = m.substring(0, 4);
		String account = m.substring(4, 44).replaceFirst("^0+", "");
		String serial = m.substring(44, 48);
		if (id.equals("9002")) {
			c.acks.release();
			return;
		}
		conns.put(account, c);
		byte[] bytes = ConvertUtil.stringToByte(m);
		String result;
		Store.Order o = null;
		if (ConvertUtil.Xor(Arrays.copyOf(bytes, bytes.length - 1))[0] != bytes[bytes.length - 1]) {
			result = "02";
		} else if (id.equals("8F00")) {
			o = order(account, m);
			result = o == null ? "01" : "00";
		} else if (id.equals("8F09") || id.equals("8F07")) {
			int at = id.equals("8F09") ? 48 : 64;
			o = m.length() < at + 10 ? null : mine(account, m.substring(at, at + 8));
			result = o == null ? "02" : id.equals("8F09") ? cancel(o) : finish(o);
		} else {
			result = "02";
		}
		c.send(frame(c, "9001", account, serial + id + result + (o == null ? "00000000" : op(o))), false);
	}

	/** 8F00: a new taxi order of the account's passenger; null when refused. */
	private Store.Order order(String account, String m) {
		Store.Passenger p = st.passengerByPhone(account);
		List<String> texts = ConvertUtil.end00StringToArray(m.length() < 152 ? "" : m.substring(144, m.length() - 2));
		if (p == null || p.forbidden || texts.size() < 3 || degrees(m.substring(62, 70)) == 0) {
			return null;
		}
		String type = m.substring(48, 50);
		String carNumber = ConvertUtil.hexToStringGBK(m.substring(78, 98));
		Store.Driver named = null;
		for (Store.Driver d : st.drivers) {
			if (!carNumber.isEmpty() && carNumber.equals(d.carNumber)) {
				named = d;
			}
		}
		Store.Order o = new Store.Order();
		o.id = st.nextOrderId();
		o.passengerId = p.id;
		o.type = "c";
		o.carTypeId = named != null ? named.carTypeId : OrderApi.carType(st, "", "c").id;
		o.startLng = degrees(m.substring(62, 70));
		o.startLat = degrees(m.substring(70, 78));
		String book = m.substring(98, 110);
		if (!book.matches("0+")) {
			o.useTime = "20" + book.substring(0, 2) + "-" + book.substring(2, 4) + "-" + book.substring(4, 6) + " "
					+ book.substring(6, 8) + ":" + book.substring(8, 10);
		}
		o.passengerTel = ConvertUtil.hexToStringGBK(texts.get(0));
		o.startAddr = ConvertUtil.hexToStringGBK(texts.get(1));
		String end = ConvertUtil.hexToStringGBK(texts.get(2));
		if (!end.isEmpty()) {
			o.endAddr = end;
			o.endLng = degrees(m.substring(128, 136));
			o.endLat = degrees(m.substring(136, 144));
		}
		o.requestDriverId = named == null ? 0 : named.id;
		st.orders.add(o);
		orders.add(o.id);
		if (type.equals("02") && (named == null || named.orderId != 0)) {
			final Store.Order waiting = o;
			later.schedule(() -> {
				synchronized (st) {
					if (waiting.waiting()) {
						waiting.status = Store.CANCEL;
						push(waiting, "8F01", "00" + op(waiting));
					}
				}
			}, NO_DRIVER_WAIT, TimeUnit.MILLISECONDS);
		}
		return o;
	}

	/** 8F09: the passenger cancels an order not under way (one already ended without a driver stays so). */
	private String cancel(Store.Order o) {
		if (o.status == Store.CANCEL) {
			return "00";
		}
		if (!o.cancellable()) {
			return "01";
		}
		o.status = Store.CANCEL;
		st.freeDriver(o);
		return "00";
	}

	/** 8F07: the passenger ends a trip that has a driver. */
	private String finish(Store.Order o) {
		if (o.driverId == 0 || (o.status != Store.UNFINISHED && o.status != Store.ARRIVE_APPOINTMENT && o.status != Store.GETON)) {
			return "01";
		}
		o.status = Store.FINISHED;
		st.freeDriver(o);
		return "00";
	}

	/** The account's order made here, by its operation id; null if none. */
	private Store.Order mine(String account, String op) {
		Store.Order o = op.matches("[0-9A-F]{8}") ? st.order(Integer.parseInt(op, 16)) : null;
		Store.Passenger p = st.passengerByPhone(account);
		return o != null && orders.contains(o.id) && p != null && o.passengerId == p.id ? o : null;
	}

	// ---- pushes

	/** StubApi's driver controls (under the store's lock). */
	private void orderEvent(String event, Store.Order o) {
		if (!orders.contains(o.id)) {
			return;
		}
		Store.Driver d = st.driver(o.driverId);
		if (event.equals("accept") && d != null) {
			double metres = HomeApi.metres(d.lat, d.lng, o.startLat, o.startLng);
			push(o, "8F01", "01" + op(o) + ConvertUtil.convert(d.carNumber, 20, 4, false) + String.format("%02X", d.score)
					+ ConvertUtil.convert(String.valueOf(d.lng), 8, 3) + ConvertUtil.convert(String.valueOf(d.lat), 8, 3)
					+ hex4(metres) + hex4(metres / SPEED) + ConvertUtil.convert(d.realName, 0, 4)
					+ ConvertUtil.convert(d.phoneNum, 0, 4));
		} else if (event.equals("finish")) {
			long minutes = (System.currentTimeMillis() - (o.getOnTime != 0 ? o.getOnTime : o.createTime)) / 60000;
			double km = d == null ? 0 : HomeApi.metres(o.startLat, o.startLng, d.lat, d.lng) / 1000;
			push(o, "8F05", op(o) + hex4(minutes) + String.format("%06d", Math.round(km * 10))
					+ ConvertUtil.convert(OrderApi.money(o.fare + o.tip), 0, 4));
			push(o, "8F23", op(o));
		} else if (event.equals("cancel")) {
			push(o, "8F08", op(o) + ConvertUtil.convert("", 0, 4));
		}
	}

	private void push(Store.Order o, String id, String body) {
		Store.Passenger p = st.passenger(o.passengerId);
		Conn c = p == null ? null : conns.get(p.phoneNum);
		if (c != null) {
			c.send(frame(c, id, p.phoneNum, body), true);
		}
	}

	// ---- frames

	static String op(Store.Order o) {
		return String.format("%08X", o.id);
	}

	static String hex4(double v) {
		return String.format("%04X", Math.min(0xFFFF, Math.round(v)));
	}

	/** Degrees from a coordinate field (units of 1/600000 degree). */
	static double degrees(String hex) {
		return Long.parseLong(hex, 16) / 600000.0;
	}

	private static String frame(Conn c, String id, String account, String body) {
		String cmd = id + ConvertUtil.convert(account, 40, 1, true) + String.format("%04d", c.serial()) + body;
		cmd += ConvertUtil.encodeHex(ConvertUtil.Xor(ConvertUtil.stringToByte(cmd)));
		return "7E" + ConvertUtil.replace7E7d(cmd) + "7E";
	}

	/** One passenger's connection: a reader of frames and a writer of one frame at a time. */
	private class Conn {
		final Socket socket;
		final BlockingQueue<Object[]> out = new LinkedBlockingQueue<Object[]>();
		final Semaphore acks = new Semaphore(0);
		private int serial;
		private final Thread writer;

		Conn(Socket socket) {
			this.socket = socket;
			writer = start("dispatch write", this::write);
			start("dispatch read", this::read);
		}

		synchronized int serial() {
			serial = (serial + 1) % 10000;
			return serial;
		}

		void send(String frame, boolean push) {
			out.add(new Object[] { frame, push });
		}

		void close() {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
			writer.interrupt();
			conns.values().remove(this);
		}

		private Thread start(String name, Runnable r) {
			Thread t = new Thread(r, name);
			t.setDaemon(true);
			t.start();
			return t;
		}

		private void read() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream frame = null;
				int b;
				while ((b = in.read()) != -1) {
					if (b != 0x7E) {
						if (frame != null) {
							frame.write(b);
						}
					} else if (frame == null || frame.size() == 0) {
						frame = new ByteArrayOutputStream();
					} else {
						synchronized (st) {
							frame(this, ConvertUtil.encodeHex(frame.toByteArray()));
						}
						frame = null;
					}
				}
			} catch (IOException | RuntimeException e) {
				// the app went away or wrote what no frame is
			} finally {
				close();
			}
		}

		private void write() {
			try {
				while (!socket.isClosed()) {
					Object[] next = out.take();
					acks.drainPermits();
					socket.getOutputStream().write(ConvertUtil.stringToByte((String) next[0]));
					socket.getOutputStream().flush();
					if ((Boolean) next[1]) {
						acks.tryAcquire(ACK_WAIT, TimeUnit.MILLISECONDS);
					} else {
						Thread.sleep(GAP);
					}
				}
			} catch (IOException | InterruptedException e) {
				close();
			}
		}
	}
}
