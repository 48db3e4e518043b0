package com.oblavan.utils;

import java.util.ArrayList;

/**
 * Keeps the player's events with their time, and logs them.
 */
public class JDPEventLogger {
	private static JDPEventLogger instance = null;

	public ArrayList<String> events = new ArrayList<String>();

	public static JDPEventLogger getInstance() {
		if (instance == null)
			instance = new JDPEventLogger();
		return instance;
	}

	public void addEvent(String text) {
		events.add(System.currentTimeMillis() + " " + text);
		Debug.log(Debug.LOGIC, text);
	}
}
