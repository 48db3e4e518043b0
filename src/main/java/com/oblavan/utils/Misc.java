package com.oblavan.utils;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.HashMap;

public class Misc {
	/**
	 * Reads options text, one NAME=value a line. A name given on several lines keeps each value in
	 * order; lines without '=' are skipped.
	 */
	public static HashMap<String, ArrayList<String>> getVariables(String options) {
		HashMap<String, ArrayList<String>> result = new HashMap<String, ArrayList<String>>();
		for (String line : options.split("\r?\n")) {
			int idx = line.indexOf('=');
			if (idx < 0)
				continue;
			String name = line.substring(0, idx).trim();
			if (!result.containsKey(name))
				result.put(name, new ArrayList<String>());
			result.get(name).add(line.substring(idx + 1).trim());
		}
		return result;
	}

	/**
	 * Lower case, without accents: "Élan" gives "elan".
	 */
	public static String stringforSearch(String text) {
		return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toLowerCase();
	}
}
