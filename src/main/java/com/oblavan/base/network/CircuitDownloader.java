package com.oblavan.base.network;

import android.app.Activity;
import android.content.Context;

import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.utils.Debug;

import org.json.JSONObject;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Downloads a circuit from the game's server: <server>/<ID>/circuit.json, then each file it lists,
 * into the circuit's folder. circuit.json is written last, so a failed download leaves the circuit
 * not downloaded.
 */
public class CircuitDownloader {
	public static String serverBaseUrlString = "";

	public interface ResultCircuit {
		public void resultCircuit(Circuit loadedCircuit);
	}

	int circuitID;

	public CircuitDownloader(Context ctx, int circuitID, String accessCode, int test, int fromPlayerId) {
		this.circuitID = circuitID;
	}

	public static byte[] fetch(String urlString) throws Exception {
		InputStream in = new URL(urlString).openStream();
		try {
			return in.readAllBytes();
		} finally {
			in.close();
		}
	}

	/**
	 * mode 2 (restart) keeps the files already there. The result comes on the activity's UI
	 * thread: the loaded circuit, or null when anything failed.
	 */
	public void asyncCircuitDownload(final Activity activity, final int mode, final ResultCircuit result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Circuit circuit = null;
				try {
					circuit = download(mode);
				} catch (Exception e) {
					Debug.error(Debug.DOWNLOAD, "Download of circuit " + circuitID + " failed : " + e);
				}
				final Circuit loaded = circuit;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						result.resultCircuit(loaded);
					}
				});
			}
		}).start();
	}

	Circuit download(int mode) throws Exception {
		File dir = Settings.getInstance().getCircuitDirectory(circuitID);
		File circuitFile = new File(dir, "circuit.json");
		circuitFile.delete();
		dir.mkdirs();

		String base = serverBaseUrlString + "/" + circuitID + "/";
		byte[] json = fetch(base + "circuit.json");
		Circuit circuit = new Circuit(new JSONObject(new String(json, StandardCharsets.UTF_8)));
		for (String name : circuit.files) {
			File file = new File(dir, name);
			if (mode != 2 || !file.exists())
				Files.write(file.toPath(), fetch(base + name));
		}
		Files.write(circuitFile.toPath(), json);
		return Settings.getInstance().loadCircuit(circuitID);
	}
}
