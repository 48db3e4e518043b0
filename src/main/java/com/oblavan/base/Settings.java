/*
 * Holds the app-wide context and the current activities, and turns resource names into Android
 * resources and circuit IDs into file paths. A circuit counts as downloaded when circuit.json
 * exists in files/circuits/<ID>. loadCircuit builds the Circuit from that JSON and then replays
 * the progress file. saveCircuitProgress writes that file as an object count followed, for each
 * object, by its internalID and its controller's own serialized state. Both methods must keep the
 * same order and format.
 */
package com.oblavan.base;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;

import com.oblavan.base.components.portal.PortalActivity;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.utils.Debug;

import org.json.JSONObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * The app's resources and files. Each circuit has its folder under the app's files: its
 * circuit.json, the files it lists and the player's progress.
 */
public class Settings {
	private static Settings instance = null;

	public Context applicationContext;
	public PortalActivity portalActivity = null;
	/**
	 * This is package-private and is written only by BaseApplication.onActivityResumed. It is not
	 * cleared when that activity is destroyed.
	 */
	Activity currentActivity = null;

	public static Settings getInstance() {
		if (instance == null)
			instance = new Settings();
		return instance;
	}

	/**
	 * The activity the player sees, or last saw.
	 */
	public Activity topActivity() {
		return currentActivity;
	}

	public static String getString(String name) {
		Context ctx = getInstance().applicationContext;
		// The resource is looked up by name at runtime. getIdentifier returns 0 for an unknown
		// name, and getString then throws Resources.NotFoundException.
		return ctx.getString(ctx.getResources().getIdentifier(name, "string", ctx.getPackageName()));
	}

	public static int getDrawableId(String name) {
		Context ctx = getInstance().applicationContext;
		return ctx.getResources().getIdentifier(name, "drawable", ctx.getPackageName());
	}

	public static Drawable getDrawable(String name) {
		int id = getDrawableId(name);
		// Unlike getString, an unknown name here yields null instead of an exception.
		return id == 0 ? null : getInstance().applicationContext.getResources().getDrawable(id);
	}

	public File getCircuitDirectory(int circuitID) {
		// For example, circuit 42 maps to <filesDir>/circuits/42.
		return new File(applicationContext.getFilesDir(), "circuits/" + circuitID);
	}

	public File getFilesDirectory(CircuitShort circuit, String name) {
		return new File(getCircuitDirectory(circuit.ID), name);
	}

	public Drawable getCircuitDrawable(CircuitShort circuit, String name) {
		return Drawable.createFromPath(getFilesDirectory(circuit, name).getPath());
	}

	public Drawable getBackgroundScreen0(Circuit circuit) {
		return getCircuitDrawable(circuit, circuit.backgroundScreen0);
	}

	public boolean isCircuitOwnedAndDownloaded(int circuitID) {
		return new File(getCircuitDirectory(circuitID), "circuit.json").exists();
	}

	/**
	 * Reads a downloaded circuit, then the player's progress on it when there is some.
	 */
	public Circuit loadCircuit(int circuitID) throws Exception {
		File dir = getCircuitDirectory(circuitID);
		byte[] text = Files.readAllBytes(new File(dir, "circuit.json").toPath());
		Circuit circuit = new Circuit(new JSONObject(new String(text, StandardCharsets.UTF_8)));
		File progress = new File(dir, "progress");
		if (progress.exists()) {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(progress));
			try {
				int count = in.readInt();
				for (int i = 0; i < count; i++) {
					// IDs are looked up among the freshly parsed objects. Each controller must
					// read back exactly what its writeExternal wrote, so that the stream stays
					// aligned for the next ID.
					BagObject obj = circuit.allObjectsByInternalID.get(in.readLong());
					obj.controller.readExternal(in);
				}
			} finally {
				in.close();
			}
		}
		return circuit;
	}

	public void saveCircuitProgress(Circuit circuit) {
		try {
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(getFilesDirectory(circuit, "progress")));
			try {
				// Every object of the circuit is written, not just those in the bag. Any failure
				// is logged and not rethrown.
				out.writeInt(circuit.objects.size());
				for (BagObject obj : circuit.objects) {
					out.writeLong(obj.internalID);
					obj.controller.writeExternal(out);
				}
			} finally {
				out.close();
			}
		} catch (Exception e) {
			Debug.error(Debug.FILE, "Cannot save progress of circuit " + circuit.ID + " : " + e);
		}
	}
}
