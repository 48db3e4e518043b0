/*
 * Parses one object from its JSON entry into public fields. The opt getters turn missing keys into
 * 0, empty strings or the given defaults instead of throwing. It then creates its controller and
 * sets the controller's geoGroup, the one value read after the controller exists.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.BagObjectController;

import org.json.JSONObject;

/**
 * An object of the circuit that can be put into the player's bag. Its state during the game is
 * held by its controller.
 */
public class BagObject {
	public int ID;
	public long internalID;
	public int type;
	public int type2;
	public int parentID;
	public int order;
	public int referenceID;
	public int value;
	public String title = "";
	public String shortTitle = "";
	public String html = "";
	public String asset = "";
	public String icon = "";
	public String options = "";
	public String objectIds = "";
	public String mustOwnObjectIds = "";
	public int goldMin;
	public int goldMax;
	public int mustBeF3RoleId;
	public int fromF3PlayerId = -2;
	public int remoteDestF3RoleId;
	public int remoteType;
	public CircuitShort linkedCircuit = null;
	public Circuit circuit;
	public BagObjectController controller;

	public BagObject(JSONObject json, Circuit circuit) {
		this.circuit = circuit;
		ID = json.optInt("ID");
		// internalID falls back to the ID, which then keys the object in the circuit's lookup map
		// and in saved progress. For example, ID 5 without internalID gives 5.
		internalID = json.optLong("internalID", ID);
		type = json.optInt("type");
		type2 = json.optInt("type2");
		parentID = json.optInt("parentID");
		order = json.optInt("order");
		referenceID = json.optInt("referenceID");
		value = json.optInt("value");
		title = json.optString("title");
		shortTitle = json.optString("shortTitle");
		html = json.optString("html");
		asset = json.optString("asset");
		icon = json.optString("icon");
		options = json.optString("options");
		objectIds = json.optString("objectIds");
		mustOwnObjectIds = json.optString("mustOwnObjectIds");
		goldMin = json.optInt("goldMin");
		goldMax = json.optInt("goldMax");
		mustBeF3RoleId = json.optInt("mustBeF3RoleId");
		// A missing value gives -2, not 0, as for geoGroup below.
		fromF3PlayerId = json.optInt("fromF3PlayerId", -2);
		remoteDestF3RoleId = json.optInt("remoteDestF3RoleId");
		remoteType = json.optInt("remoteType");
		if (json.optJSONObject("linkedCircuit") != null)
			linkedCircuit = new CircuitShort(json.optJSONObject("linkedCircuit"));

		controller = new BagObjectController(this);
		controller.geoGroup = json.optInt("geoGroup", -2);
	}
}
