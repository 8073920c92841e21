// Stand-in for the app's backend: a loopback HTTP server on 127.0.0.1:18080 started in-process by the
// tests and by the start command (or alone: java com.dalvadex.stub.StubServer). Requests to
// host oss.stub.example (oss_host_id, through the proxy setting) go to OssApi; everything else goes through the Router.
package com.dalvadex.stub;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class StubServer {
	public static final int PORT = 18080;
	public static final String URL = "http://127.0.0.1:" + PORT;

	private static StubServer instance;

	public final Store store = new Store();
	public final Router router = new Router(store);
	public final OssApi oss = new OssApi();
	private HttpServer http;
	private ExecutorService pool;

	/** The JVM-wide key under which the running server leaves its stop action (a java.lang.Runnable). */
	private static final String STOP_KEY = "stub.server.stop";

	/**
	 * Starts the server once; later calls return the running one. Robolectric loads this class again in
	 * each of its sandboxes: a server that another sandbox of this JVM left running is stopped first.
	 */
	public static synchronized StubServer start() {
		if (instance == null) {
			Object other = System.getProperties().get(STOP_KEY);
			if (other instanceof Runnable) ((Runnable) other).run();
			StubServer s = new StubServer();
			try {
				s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 50);
			} catch (IOException e) {
				throw new UncheckedIOException("stub server: port " + PORT + " busy", e);
			}
			s.pool = Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stub-server");
				t.setDaemon(true);
				return t;
			});
			s.http.setExecutor(s.pool);
			s.http.createContext("/", ex -> {
				try {
					if (s.oss.accepts(ex)) s.oss.serve(ex);
					else s.router.serve(ex);
				} catch (Throwable t) {
					t.printStackTrace();
					ex.sendResponseHeaders(500, -1);
				} finally {
					ex.close();
				}
			});
			s.http.start();
			instance = s;
			System.getProperties().put(STOP_KEY, (Runnable) StubServer::stop);
		}
		return instance;
	}

	/** The running server (started when needed). */
	public static StubServer get() {
		return start();
	}

	/** Reloads the seed and empties the OSS folder. */
	public static void reset() {
		StubServer s = start();
		synchronized (s.store) {
			s.store.reset();
		}
		s.oss.clear();
	}

	public static synchronized void stop() {
		if (instance != null) {
			System.getProperties().remove(STOP_KEY);
			instance.http.stop(0);
			instance.pool.shutdownNow();
			instance = null;
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("stub server on " + URL + " (seed " + Store.root().getAbsolutePath() + "/seed.json)");
	}
}
