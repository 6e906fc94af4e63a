// Backend stand-in: the company's Openfire XMPP server (passenger chat, customer service, and the order events ServiceIm reads).
package backend;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * XMPP over plain TCP (no STARTTLS, no compression) for Smack 3.2.1 clients: the stream, SASL
 * PLAIN against the passengers of {@link Store} (account "<phone>p", the password as the app
 * keeps it), resource binding, session, an empty roster, presence, and messages routed between
 * logged-in accounts. The customer-service account (sys servicePhoneNum) is played by the stand-in:
 * what passengers send it stays in {@link Store#chats}, and {@link #fromService} sends in its
 * name. Driver events (accept, cancel, finish) reach the order's passenger as messages from
 * the server itself with body "system_msg" and the order (TripApi.order) in the property
 * accept_order, driver_cancel_order or pay_order (whose payPrice is the fare and tip due). Port: system property backend.xmpp.port,
 * default 5222.
 */
public class XmppServer {

	/** The server's domain, as the app's R.string.openfire_name. */
	public static final String DOMAIN = "localhost";

	private static final Map<String, String> ORDER_PROPERTY = new LinkedHashMap<String, String>();
	static {
		ORDER_PROPERTY.put("accept", "accept_order");
		ORDER_PROPERTY.put("cancel", "driver_cancel_order");
		ORDER_PROPERTY.put("finish", "pay_order");
	}

	private final Store store;
	private final Map<String, Session> online = new ConcurrentHashMap<String, Session>();
	private final Set<Session> sessions = ConcurrentHashMap.newKeySet();
	private ServerSocket server;
	private Thread acceptor;
	private int nextId;

	public XmppServer(Store store) {
		this.store = store;
		store.orderListeners.add((event, o) -> {
			String property = ORDER_PROPERTY.get(event);
			Store.Passenger p = store.passenger(o.passengerId);
			if (property != null && p != null) {
				Map<String, Object> order = TripApi.order(store, o);
				if (event.equals("finish") && o.payTime == 0) {
					// the fare due, as the dispatch socket's fare frame gives it: fare and tip
					order.put("payPrice", Store.cents(o.fare + o.tip));
				}
				send(DOMAIN, account(p.phoneNum), "system_msg",
						"<properties xmlns='http://www.jivesoftware.com/xmlns/xmpp/properties'><property><name>"
								+ property + "</name><value type='string'>" + esc(Json.write(order))
								+ "</value></property></properties>");
			}
		});
	}

	public static int port() {
		return Integer.getInteger("backend.xmpp.port", 5222);
	}

	/** The chat account of a passenger's phone. */
	public static String account(String phoneNum) {
		return phoneNum + "p";
	}

	/** The phone of a passenger's chat account, null for what is no such account. */
	public static String phone(String account) {
		return account.endsWith("p") ? account.substring(0, account.length() - 1) : null;
	}

	public void listen(int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(port));
		acceptor = new Thread(() -> {
			while (!server.isClosed()) {
				try {
					Session s = new Session(server.accept());
					sessions.add(s);
					Thread r = new Thread(s, "xmpp session");
					r.setDaemon(true);
					r.start();
				} catch (IOException e) {
					// closed
				}
			}
		}, "xmpp accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void close() {
		try {
			server.close();
			// the port is free only once the accepting thread has left accept()
			acceptor.join(2000);
		} catch (IOException e) {
			// already closed
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		for (Session s : sessions) {
			s.close();
		}
	}

	/** Customer service writes to a passenger's account; false when that account is not online. */
	public boolean fromService(String toAccount, String body) {
		return send(account(store.sys.get("servicePhoneNum")) + "@" + DOMAIN + "/Smack", toAccount, body, "");
	}

	/** Whether a session of the account is logged in and available. */
	public boolean isOnline(String account) {
		Session s = online.get(account);
		return s != null && s.available;
	}

	/** Sends a chat message to the account's session and keeps it in the store unless it is a system message. */
	private boolean send(String fromJid, String toAccount, String body, String extra) {
		Session to = online.get(toAccount);
		boolean delivered = to != null && to.available && to.write("<message type='chat' id='s" + id() + "' from='"
				+ esc(fromJid) + "' to='" + esc(to.jid()) + "'><body>" + esc(body) + "</body>" + extra + "</message>");
		if (!fromJid.equals(DOMAIN)) {
			keep(fromJid.substring(0, fromJid.indexOf('@')), toAccount, body, delivered);
		}
		return delivered;
	}

	private void keep(String from, String to, String body, boolean delivered) {
		synchronized (store) {
			Store.ChatMessage m = new Store.ChatMessage();
			m.from = from;
			m.to = to;
			m.body = body;
			m.delivered = delivered;
			store.chats.add(m);
		}
	}

	private synchronized int id() {
		return ++nextId;
	}

	/** One client connection: reads stanzas and answers them. */
	private class Session implements Runnable {
		private final Socket socket;
		private final Writer out;
		/** The account once authenticated, the resource once bound. */
		private String user;
		private String resource;
		private volatile boolean available;

		Session(Socket socket) throws IOException {
			this.socket = socket;
			this.out = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
		}

		String jid() {
			return user + "@" + DOMAIN + "/" + resource;
		}

		synchronized boolean write(String xml) {
			try {
				out.write(xml);
				out.flush();
				return true;
			} catch (IOException e) {
				close();
				return false;
			}
		}

		void close() {
			if (user != null) {
				online.remove(user, this);
			}
			sessions.remove(this);
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}

		@Override
		public void run() {
			try {
				read(new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)));
			} catch (IOException e) {
				// the client went away
			} finally {
				close();
			}
		}

		/** Splits the stream into tags and text; each complete child of the stream is one stanza. */
		private void read(Reader in) throws IOException {
			Deque<Node> open = new ArrayDeque<Node>();
			int c;
			while ((c = in.read()) != -1) {
				if (c != '<') {
					if (!open.isEmpty()) {
						open.peek().text.append((char) c);
					}
					continue;
				}
				StringBuilder tag = new StringBuilder();
				char quote = 0;
				while ((c = in.read()) != -1 && (c != '>' || quote != 0)) {
					if (c == '"' || c == '\'') {
						quote = quote == 0 ? (char) c : quote == c ? 0 : quote;
					}
					tag.append((char) c);
				}
				String t = tag.toString().trim();
				if (t.startsWith("?") || t.startsWith("!")) {
					continue;
				}
				if (t.startsWith("/")) {
					if (local(t.substring(1).trim()).equals("stream")) {
						write("</stream:stream>");
						return;
					}
					Node done = open.pop();
					if (open.isEmpty()) {
						stanza(done);
					}
					continue;
				}
				boolean empty = t.endsWith("/");
				Node n = new Node(empty ? t.substring(0, t.length() - 1) : t);
				if (n.name.equals("stream")) {
					open.clear();
					streamHeader();
					continue;
				}
				if (!open.isEmpty()) {
					open.peek().children.add(n);
				}
				if (!empty) {
					open.push(n);
				} else if (open.isEmpty()) {
					stanza(n);
				}
			}
		}

		private void streamHeader() {
			String features = user == null
					? "<mechanisms xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><mechanism>PLAIN</mechanism></mechanisms>"
					: "<bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'/><session xmlns='urn:ietf:params:xml:ns:xmpp-session'/>";
			write("<?xml version='1.0' encoding='UTF-8'?><stream:stream xmlns='jabber:client'"
					+ " xmlns:stream='http://etherx.jabber.org/streams' id='" + Integer.toHexString(id() * 7919)
					+ "' from='" + DOMAIN + "' version='1.0'><stream:features>" + features + "</stream:features>");
		}

		private void stanza(Node n) {
			if (n.name.equals("auth")) {
				auth(n);
			} else if (user == null) {
				// nothing but SASL before authentication
				write("<stream:error><not-authorized xmlns='urn:ietf:params:xml:ns:xmpp-streams'/></stream:error></stream:stream>");
				close();
			} else if (n.name.equals("iq")) {
				iq(n);
			} else if (n.name.equals("presence")) {
				if (n.attr("to") == null) {
					available = !"unavailable".equals(n.attr("type"));
				}
			} else if (n.name.equals("message")) {
				String to = n.attr("to");
				String body = n.childText("body");
				if (to != null && body != null && resource != null) {
					Node thread = n.child("thread");
					send(jid(), to.contains("@") ? to.substring(0, to.indexOf('@')) : to, body,
							thread == null ? "" : "<thread>" + esc(thread.text()) + "</thread>");
				}
			}
		}

		/** SASL PLAIN: "[authzid] NUL account NUL password". */
		private void auth(Node n) {
			String account = null;
			if ("PLAIN".equals(n.attr("mechanism"))) {
				String[] parts;
				try {
					parts = new String(Base64.getDecoder().decode(n.text().trim()), StandardCharsets.UTF_8).split("\0", -1);
				} catch (IllegalArgumentException e) {
					parts = new String[0];
				}
				if (parts.length == 3) {
					synchronized (store) {
						Store.Passenger p = store.passengerByLogin(phone(parts[1]), parts[2]);
						account = p == null || p.forbidden ? null : account(p.phoneNum);
					}
				}
			}
			if (account == null) {
				write("<failure xmlns='urn:ietf:params:xml:ns:xmpp-sasl'><not-authorized/></failure>");
				return;
			}
			user = account;
			write("<success xmlns='urn:ietf:params:xml:ns:xmpp-sasl'/>");
		}

		private void iq(Node n) {
			String id = esc(n.attr("id") == null ? "" : n.attr("id"));
			String type = n.attr("type");
			Node q = n.children.isEmpty() ? null : n.children.get(0);
			if ("result".equals(type) || "error".equals(type)) {
				return;
			}
			if ("set".equals(type) && q != null && q.name.equals("bind")) {
				String r = q.childText("resource");
				resource = r == null || r.trim().isEmpty() ? "r" + id() : r.trim();
				online.put(user, this);
				write("<iq type='result' id='" + id + "'><bind xmlns='urn:ietf:params:xml:ns:xmpp-bind'><jid>" + esc(jid())
						+ "</jid></bind></iq>");
			} else if ("set".equals(type) && q != null && q.name.equals("session")) {
				write("<iq type='result' id='" + id + "'/>");
			} else if ("get".equals(type) && q != null && "jabber:iq:roster".equals(q.attr("xmlns"))) {
				write("<iq type='result' id='" + id + "'><query xmlns='jabber:iq:roster'/></iq>");
			} else {
				write("<iq type='error' id='" + id + "'><error type='cancel'><service-unavailable"
						+ " xmlns='urn:ietf:params:xml:ns:xmpp-stanzas'/></error></iq>");
			}
		}
	}

	/** An element read from the stream: name without prefix, attributes, children, text. */
	private static class Node {
		private static final Pattern ATTR = Pattern.compile("([\\w:.-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)')");
		final String name;
		final Map<String, String> attrs = new LinkedHashMap<String, String>();
		final List<Node> children = new ArrayList<Node>();
		final StringBuilder text = new StringBuilder();

		Node(String tag) {
			String[] nameAndRest = tag.split("\\s", 2);
			name = local(nameAndRest[0]);
			if (nameAndRest.length > 1) {
				Matcher m = ATTR.matcher(nameAndRest[1]);
				while (m.find()) {
					attrs.put(m.group(1), unesc(m.group(2) != null ? m.group(2) : m.group(3)));
				}
			}
		}

		String attr(String key) {
			return attrs.get(key);
		}

		String text() {
			return unesc(text.toString());
		}

		Node child(String childName) {
			for (Node c : children) {
				if (c.name.equals(childName)) {
					return c;
				}
			}
			return null;
		}

		String childText(String childName) {
			Node c = child(childName);
			return c == null ? null : c.text();
		}
	}

	private static String local(String qname) {
		return qname.substring(qname.indexOf(':') + 1);
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	private static final Pattern ENTITY = Pattern.compile("&(#x[0-9a-fA-F]+|#\\d+|lt|gt|amp|quot|apos);");

	static String unesc(String s) {
		Matcher m = ENTITY.matcher(s);
		StringBuffer out = new StringBuffer();
		while (m.find()) {
			String e = m.group(1);
			String r = e.equals("lt") ? "<" : e.equals("gt") ? ">" : e.equals("amp") ? "&" : e.equals("quot") ? "\""
					: e.equals("apos") ? "'"
					: new String(Character.toChars(e.startsWith("#x") ? Integer.parseInt(e.substring(2), 16)
							: Integer.parseInt(e.substring(1))));
			m.appendReplacement(out, Matcher.quoteReplacement(r));
		}
		m.appendTail(out);
		return out.toString();
	}
}
