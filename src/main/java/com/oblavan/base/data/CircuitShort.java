package com.oblavan.base.data;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * A circuit as the catalogue lists it. The keys of the JSON entry are named as the fields.
 */
public class CircuitShort {
	public int ID;
	public String name = "";
	public int downloadSize;
	public int test;
	public String price = "";

	public CircuitShort(int id) {
		ID = id;
	}

	public CircuitShort(JSONObject json) {
		ID = json.optInt("ID");
		name = json.optString("name");
		downloadSize = json.optInt("downloadSize");
		test = json.optInt("test");
		price = json.optString("price");
	}

	/**
	 * Reads the catalogue, circuits.json: an array of entries.
	 */
	public static ArrayList<CircuitShort> readCatalogue(String text) throws JSONException {
		ArrayList<CircuitShort> result = new ArrayList<CircuitShort>();
		JSONArray arr = new JSONArray(text);
		for (int i = 0; i < arr.length(); i++)
			result.add(new CircuitShort(arr.getJSONObject(i)));
		return result;
	}
}
