package com.lx.app.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lx.app.app.MyApplication;
import com.lx.stubserver.StubServer;
import com.lx.stubserver.Store;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the stand-in backend (com.lx.stubserver.StubServer, fresh content from its seed) on a
 * free port for each test and points the JVM's HTTP proxy at it, so the app's requests to its
 * fixed addresses land there. Use as {@code @Rule public StubServerRule server = new StubServerRule();}
 */
public class StubServerRule extends ExternalResource {

	private static final String[] PROXY_KEYS = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts"};

	private final Map<String, String> saved = new HashMap<>();
	private StubServer server;

	@Override
	protected void before() throws Throwable {
		// MyApplication keeps the first instance ever made; Robolectric makes a fresh application for
		// each test, so point it at this test's one (its preferences start empty).
		Field instance = MyApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
		server = new StubServer().start(0);
		for (String key : PROXY_KEYS) {
			saved.put(key, System.getProperty(key));
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
		System.setProperty("http.nonProxyHosts", "");
	}

	@Override
	protected void after() {
		server.stop();
		for (String key : PROXY_KEYS) {
			if (saved.get(key) == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, saved.get(key));
			}
		}
	}

	/** The server's store, e.g. to read the SMS code sent to a phone. */
	public Store store() {
		return server.store();
	}

	/**
	 * Runs the main looper's pending tasks (where the HTTP callbacks arrive) until the condition
	 * holds; fails after about 10 seconds.
	 */
	public void await(BooleanSupplier condition) {
		long deadline = System.currentTimeMillis() + 10_000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > deadline) {
				throw new AssertionError("condition not met within 10 s");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new AssertionError(e);
			}
		}
	}
}
