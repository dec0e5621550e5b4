package com.bx;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bx.config.Env;
import com.bx.stubs.CatalogueServer;
import com.bx.stubs.PortalServer;

import java.net.URI;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Starts the stand-in of the app's server where Env.HOST_URL points, once, and the portals' stand-in,
 * and waits for the app's background work by idling the main looper.
 */
public class TestSupport {

	private static CatalogueServer server;

	public static synchronized CatalogueServer server() throws Exception {
		if (server == null) {
			server = CatalogueServer.start(URI.create(Env.HOST_URL).getPort());
		}
		// no request may take the WAP proxies of the code
		Env.phoneStatus.put("proxy", "");
		Env.phoneStatus.put("operatorType", "CM");
		return server;
	}

	/** The stand-in's data of one song, to edit under a lock on server().data(). */
	public static JSONObject song(String id) throws Exception {
		JSONArray all = server().data().getJSONArray("msc");
		for (int i = 0; i < all.length(); i++) {
			if (id.equals(all.getJSONObject(i).getString("id"))) {
				return all.getJSONObject(i);
			}
		}
		throw new AssertionError("no song " + id);
	}

	/** Starts a portal stand-in and points the JVM's HTTP proxy at it. */
	public static PortalServer portal() throws Exception {
		PortalServer portal = PortalServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(portal.port()));
		return portal;
	}

	public static void stopPortal(PortalServer portal) {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		portal.stop();
	}

	/** Idles the main looper until the condition holds, for at most ten seconds. */
	public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			Thread.sleep(20);
		}
		return condition.getAsBoolean();
	}
}
