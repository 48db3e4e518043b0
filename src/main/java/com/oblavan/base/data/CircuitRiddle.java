/*
 * Builds a riddle from its JSON entry, with defaults for missing keys, and gives it a controller
 * that copies its lock state.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.CircuitRiddleController;

import org.json.JSONObject;

public class CircuitRiddle {
	public int ID;
	public String html = "";
	public boolean locked;
	public CircuitRiddleController controller;

	public CircuitRiddle(JSONObject json) {
		ID = json.optInt("ID");
		html = json.optString("html");
		locked = json.optBoolean("locked");
		controller = new CircuitRiddleController(this);
	}
}
