package com.oblavan.base;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;

import com.oblavan.base.data.Circuit;
import com.oblavan.utils.Debug;

/**
 * The game being played: its circuit and the engine screen that shows it.
 */
public class PlayingManager {
	private static PlayingManager instance = null;

	public EngineActivity engineActivity = null;
	public Circuit circuit = null;

	public static PlayingManager getInstance() {
		if (instance == null)
			instance = new PlayingManager();
		return instance;
	}

	/**
	 * Loads the downloaded circuit with the player's progress and opens the engine on it.
	 */
	public void launchGame(int circuitID, String startUri, boolean restart) {
		try {
			circuit = Settings.getInstance().loadCircuit(circuitID);
		} catch (Exception e) {
			Debug.error(Debug.FILE, "Cannot load circuit " + circuitID + " : " + e);
			return;
		}
		Activity activity = Settings.getInstance().topActivity();
		activity.startActivity(new Intent(activity, EngineActivity.class));
	}

	public Drawable getCurrentCircuitDrawable(String name) {
		return Settings.getInstance().getCircuitDrawable(circuit, name);
	}
}
