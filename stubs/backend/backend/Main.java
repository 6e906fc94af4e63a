// Backend stand-in: the company's servers (HTTP *.faces API, XMPP server, dispatch socket, SMS gateway, image captcha) as one program.
package backend;

import java.io.IOException;

/**
 * Starts the stand-in: loads the seed, registers every area's routes on one {@link Api} and
 * listens on the HTTP port (system property backend.http.port, default 18080), the XMPP port
 * (XmppServer) and the dispatch socket (DispatchSocket).
 * main() blocks; tests in the same JVM call start() and stop().
 */
public class Main {

	private static Store store;
	private static Api api;
	private static XmppServer xmpp;
	/** Each Robolectric sandbox loads its own copy of this class: the copy that listens leaves its stop here. */
	private static final String RUNNING = "backend.running";

	public static int httpPort() {
		return Integer.getInteger("backend.http.port", 18080);
	}

	/** Starts once; a second call while running does nothing. */
	public static synchronized void start() throws IOException {
		if (api != null) {
			return;
		}
		Object other = System.getProperties().get(RUNNING);
		if (other instanceof Runnable) {
			((Runnable) other).run();
		}
		if (System.getProperty("java.awt.headless") == null) {
			System.setProperty("java.awt.headless", "true");
		}
		Store s = Store.load();
		Api a = new Api(s);
		// every area of the API, one line each
		StartApi.register(a);
		AccountApi.register(a);
		StubApi.register(a);
		OrderApi.register(a);
		HomeApi.register(a);
		WalletApi.register(a);
		ProfileApi.register(a);
		HistoryApi.register(a);
		TripApi.register(a);
		MallApi.register(a);
		MerchantApi.register(a);
		XmppServer x = new XmppServer(s);
		ChatApi.register(a, x);
		FavouriteApi.register(a);
		DispatchSocket.register(a);
		a.listen(httpPort());
		x.listen(XmppServer.port());
		store = s;
		api = a;
		xmpp = x;
		System.getProperties().put(RUNNING, (Runnable) Main::stop);
	}

	/** Stops listening; the next start() begins again from the seed. */
	public static synchronized void stop() {
		if (api != null) {
			api.close();
			api = null;
			xmpp.close();
			xmpp = null;
			DispatchSocket.close();
			store = null;
			System.getProperties().remove(RUNNING);
		}
	}

	/** The running stand-in's state (for tests and areas that push). */
	public static synchronized Store store() {
		return store;
	}

	public static void main(String[] args) throws Exception {
		start();
		System.out.println("backend stand-in: http on port " + httpPort() + ", xmpp on port " + XmppServer.port());
		Thread.currentThread().join();
	}
}
