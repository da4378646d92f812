package com.lx.app.testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application.ActivityLifecycleCallbacks;
import android.os.Bundle;
import android.os.Looper;
import android.view.ViewGroup;

import com.lidroid.xutils.HttpUtils;
import com.lx.app.app.MyApplication;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lx.stubserver.StubServer;
import com.lx.stubserver.Store;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ThreadPoolExecutor;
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
	private final List<Activity> activities = new ArrayList<>();

	@Override
	protected void before() throws Throwable {
		// MyApplication keeps the first instance ever made; Robolectric makes a fresh application for
		// each test, so point it at this test's one (its preferences start empty).
		Field instance = MyApplication.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, RuntimeEnvironment.getApplication());
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity activity, Bundle state) {
				activities.add(activity);
			}
			public void onActivityStarted(Activity activity) {}
			public void onActivityResumed(Activity activity) {}
			public void onActivityPaused(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		awaitAppStart();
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
		// What the app left running in the background (requests, image loads, countdown timers)
		// must not reach the next test: let it post its callbacks while this test's looper is
		// current (they are dropped with it), and stop the timers.
		try {
			awaitIdle(field(HttpUtils.class, null, "EXECUTOR"));
			Object engine = field(ImageLoader.class, ImageLoader.getInstance(), "engine");
			for (String executor : new String[] {"taskDistributor", "taskExecutor", "taskExecutorForCachedImages"}) {
				awaitIdle(engine == null ? null : field(engine.getClass(), engine, executor));
			}
			awaitPoolThreads();
			for (Activity activity : activities) {
				cancelTimers(activity);
				cancelTimers(activity.getWindow().getDecorView());
			}
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		server.stop();
		for (String key : PROXY_KEYS) {
			if (saved.get(key) == null) {
				System.clearProperty(key);
			} else {
				System.setProperty(key, saved.get(key));
			}
		}
	}

	/**
	 * Waits for the thread MyApplication.onCreate starts to copy the area database, which would
	 * otherwise rewrite the file under a test reading it.
	 */
	public static void awaitAppStart() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().equals(MyApplication.class.getName() + "$1")) {
				thread.join();
			}
		}
	}

	private static Object field(Class<?> type, Object owner, String name) throws ReflectiveOperationException {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(owner);
	}

	private static void awaitIdle(Object executor) throws InterruptedException {
		if (executor instanceof ThreadPoolExecutor) {
			ThreadPoolExecutor pool = (ThreadPoolExecutor) executor;
			long deadline = System.currentTimeMillis() + 10_000;
			while ((pool.getActiveCount() > 0 || !pool.getQueue().isEmpty()) && System.currentTimeMillis() < deadline) {
				Thread.sleep(20);
			}
		}
	}

	/**
	 * Waits until every thread of the request and image pools is back waiting for a task, seen
	 * twice 20 ms apart. A pool counts a task handed to a starting or waking thread as neither
	 * queued nor active, and its answer would reach the next test: there, a late dismiss of this
	 * test's dialog fails on the dialog window's traversal barrier, dropped with this test's looper.
	 */
	private static void awaitPoolThreads() throws InterruptedException {
		long deadline = System.currentTimeMillis() + 10_000;
		int idleChecks = 0;
		while (idleChecks < 2 && System.currentTimeMillis() < deadline) {
			idleChecks = poolThreadsWaiting() ? idleChecks + 1 : 0;
			Thread.sleep(20);
		}
	}

	private static boolean poolThreadsWaiting() {
		for (Map.Entry<Thread, StackTraceElement[]> entry : Thread.getAllStackTraces().entrySet()) {
			String name = entry.getKey().getName();
			if (name.equals("HttpUtils") || name.startsWith("uil-pool-")) {
				boolean waiting = false;
				for (StackTraceElement frame : entry.getValue()) {
					waiting |= frame.getClassName().equals(ThreadPoolExecutor.class.getName())
							&& frame.getMethodName().equals("getTask");
				}
				if (!waiting) {
					return false;
				}
			}
		}
		return true;
	}

	/** Cancels the java.util.Timer fields of the object and, for a view group, of its views. */
	private static void cancelTimers(Object owner) throws ReflectiveOperationException {
		for (Class<?> type = owner.getClass(); type != null && !type.getName().startsWith("android."); type = type.getSuperclass()) {
			for (Field field : type.getDeclaredFields()) {
				if (field.getType() == Timer.class) {
					field.setAccessible(true);
					Timer timer = (Timer) field.get(owner);
					if (timer != null) {
						timer.cancel();
					}
				}
			}
		}
		if (owner instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) owner).getChildCount(); i++) {
				cancelTimers(((ViewGroup) owner).getChildAt(i));
			}
		}
	}

	/** The server's store, e.g. to read the SMS code sent to a phone. */
	public Store store() {
		return server.store();
	}

	/** Waits for the requests on their way and runs the main looper's tasks their answers posted. */
	public void settle() {
		try {
			awaitIdle(field(HttpUtils.class, null, "EXECUTOR"));
		} catch (ReflectiveOperationException | InterruptedException e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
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
