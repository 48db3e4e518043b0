package com.oblavan.base.gamelogic;

import android.location.Location;

import org.json.JSONObject;

/**
 * A point of the map linked to an object or a riddle. canShowMapPointer and canShowMapDistance
 * are -1 when the circuit's defaults apply.
 */
public class MapAnnotation {
	public int objectID;
	public int riddleID;
	public double latitude;
	public double longitude;
	public int canShowMapPointer;
	public int canShowMapDistance;

	public MapAnnotation(JSONObject json) {
		objectID = json.optInt("objectID", -1);
		riddleID = json.optInt("riddleID", -1);
		latitude = json.optDouble("latitude");
		longitude = json.optDouble("longitude");
		canShowMapPointer = json.optInt("canShowMapPointer", -1);
		canShowMapDistance = json.optInt("canShowMapDistance", -1);
	}

	public Location getLocation() {
		Location location = new Location("annotation");
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		return location;
	}
}
