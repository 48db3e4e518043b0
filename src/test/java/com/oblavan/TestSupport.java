/*
 * startServer serves the files under stubs/server over HTTP on a free loopback port and points
 * CircuitDownloader at it, so downloads read those files. installCircuit copies a circuit's folder
 * from the same tree into the app's circuit directory, so a test can load the circuit without a
 * download. waitFor runs the main looper until a condition holds or ten seconds pass. startNext
 * builds the activity that the last intent named. ids turns objects into a space-separated ID
 * string for assertions.
 */
package com.oblavan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.network.CircuitDownloader;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * What the tests share: the server stand-in's files served on a loopback port, a circuit put in
 * place as if downloaded, and waiting for background work.
 */
public class TestSupport {
	public static final File SERVER_FILES = new File("stubs/server");

	public static HttpServer startServer() throws Exception {
		// Port 0 lets the system pick a free port; the real port is read back for the base URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			File file = new File(SERVER_FILES, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				byte[] data = Files.readAllBytes(file.toPath());
				exchange.sendResponseHeaders(200, data.length);
				exchange.getResponseBody().write(data);
			} else {
				// Length -1 sends the 404 with no body.
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		server.start();
		CircuitDownloader.serverBaseUrlString = "http://127.0.0.1:" + server.getAddress().getPort();
		return server;
	}

	public static String ids(ArrayList<BagObject> objects) {
		if (objects == null)
			return null;
		String result = "";
		for (BagObject obj : objects)
			result += obj.ID + " ";
		return result.trim();
	}

	public static void installCircuit(int id) throws Exception {
		File dir = Settings.getInstance().getCircuitDirectory(id);
		dir.mkdirs();
		// Files.copy without options throws when the target file already exists.
		for (File file : new File(SERVER_FILES, "" + id).listFiles())
			Files.copy(file.toPath(), new File(dir, file.getName()).toPath());
	}

	public static void waitFor(BooleanSupplier condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling the main looper runs posted UI work, such as results sent through
			// runOnUiThread, before the condition is checked.
			shadowOf(Looper.getMainLooper()).idle();
			// It also returns on timeout without failing, so the caller's assertions decide the
			// outcome.
			if (condition.getAsBoolean() || System.currentTimeMillis() > end)
				return;
			Thread.sleep(20);
		}
	}

	/**
	 * Does Android's part: starts the activity that the given one asked for, if any.
	 */
	public static Activity startNext(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		if (next == null || next.getComponent() == null)
			return null;
		try {
			@SuppressWarnings("unchecked")
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
			return Robolectric.buildActivity(type, next).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}
}
