/*
 * Builds a full circuit from its JSON. CircuitShort reads the shared fields first, and the
 * controller is made before anything else because offline maps go straight into it. Each optional
 * array is read only when present, with the objects last, and every object is also indexed by
 * internalID. fillBag runs at the end with all lists in place.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.CircuitController;
import com.oblavan.base.gamelogic.MapAnnotation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * A whole circuit, read from its circuit.json file. The download and the start of a game read it
 * the same way; the controller then puts its objects into the bag.
 */
public class Circuit extends CircuitShort {
	public ArrayList<String> files = new ArrayList<String>();
	public int cantShowPageMap;
	public int showMapPointerInLists;
	public int showMapDistanceInLists;
	public int bagOrderPoiDistance;
	public String backgroundScreen0 = "";
	public int furet3;
	public ArrayList<F3Role> f3Roles = new ArrayList<F3Role>();
	public F3Player f3Player = null;
	public int goldObjectID;
	public ArrayList<BagObject> objects = new ArrayList<BagObject>();
	public ArrayList<CircuitRiddle> riddles = new ArrayList<CircuitRiddle>();
	public ArrayList<RiddleAnswer> answers = new ArrayList<RiddleAnswer>();
	public ArrayList<MapAnnotation> mapAnnotations = new ArrayList<MapAnnotation>();
	public HashMap<Long, BagObject> allObjectsByInternalID = new HashMap<Long, BagObject>();
	public CircuitController controller;

	public Circuit(JSONObject json) throws JSONException {
		super(json);
		// This must come before the offlineMaps loop, which adds to controller.offlineMaps.
		controller = new CircuitController(this);
		cantShowPageMap = json.optInt("cantShowPageMap");
		showMapPointerInLists = json.optInt("showMapPointerInLists");
		showMapDistanceInLists = json.optInt("showMapDistanceInLists");
		bagOrderPoiDistance = json.optInt("bagOrderPoiDistance");
		backgroundScreen0 = json.optString("backgroundScreen0");
		furet3 = json.optInt("furet3");
		goldObjectID = json.optInt("goldObjectID");

		JSONArray arr = json.optJSONArray("files");
		for (int i = 0; arr != null && i < arr.length(); i++)
			files.add(arr.getString(i));
		arr = json.optJSONArray("offlineMaps");
		for (int i = 0; arr != null && i < arr.length(); i++)
			controller.offlineMaps.add(arr.getString(i));
		arr = json.optJSONArray("f3Roles");
		// Inside the arrays, getInt and getJSONObject are strict. A role without an ID or a
		// non-object entry throws JSONException out of the constructor, unlike the optional
		// top-level keys.
		for (int i = 0; arr != null && i < arr.length(); i++)
			f3Roles.add(new F3Role(arr.getJSONObject(i).getInt("ID")));
		JSONObject player = json.optJSONObject("f3Player");
		if (player != null)
			f3Player = new F3Player(player.getInt("roleID"));
		arr = json.optJSONArray("riddles");
		for (int i = 0; arr != null && i < arr.length(); i++)
			riddles.add(new CircuitRiddle(arr.getJSONObject(i)));
		arr = json.optJSONArray("answers");
		for (int i = 0; arr != null && i < arr.length(); i++)
			answers.add(new RiddleAnswer(arr.getJSONObject(i)));
		arr = json.optJSONArray("mapAnnotations");
		for (int i = 0; arr != null && i < arr.length(); i++)
			mapAnnotations.add(new MapAnnotation(arr.getJSONObject(i)));
		arr = json.optJSONArray("objects");
		for (int i = 0; arr != null && i < arr.length(); i++) {
			BagObject obj = new BagObject(arr.getJSONObject(i), this);
			objects.add(obj);
			// When internalIDs repeat, both objects stay in the list but the map keeps the last
			// one, which is the one loadCircuit then reads progress into.
			allObjectsByInternalID.put(obj.internalID, obj);
		}

		// This runs last, once every list and the ID map are filled.
		controller.fillBag();
	}
}
