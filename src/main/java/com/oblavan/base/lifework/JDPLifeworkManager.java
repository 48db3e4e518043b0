package com.oblavan.base.lifework;

import com.oblavan.base.Settings;

import java.util.ArrayList;

/**
 * The player's profiles in the Lifework service. That service is not rebuilt: its sign-in leaves
 * the profile IDs in the app's preferences ("lifework", key "profileIds", separated by |).
 */
public class JDPLifeworkManager {
	private static JDPLifeworkManager instance = null;

	public static JDPLifeworkManager getInstance() {
		if (instance == null)
			instance = new JDPLifeworkManager();
		return instance;
	}

	ArrayList<Integer> getProfileIds() {
		ArrayList<Integer> result = new ArrayList<Integer>();
		String ids = Settings.getInstance().applicationContext.getSharedPreferences("lifework", 0).getString("profileIds", "");
		for (String id : ids.split("\\|")) {
			if (id.trim().length() > 0)
				result.add(Integer.parseInt(id.trim()));
		}
		return result;
	}

	/**
	 * True when each group holds at least one of the player's profiles.
	 */
	public boolean matchesAndOrProfilesArray(ArrayList<ArrayList<Integer>> groups) {
		ArrayList<Integer> profiles = getProfileIds();
		for (ArrayList<Integer> group : groups) {
			boolean found = false;
			for (Integer id : group) {
				if (profiles.contains(id))
					found = true;
			}
			if (!found)
				return false;
		}
		return true;
	}
}
