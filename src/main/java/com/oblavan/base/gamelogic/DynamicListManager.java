/*
 * Works as a lazily created singleton. getListObjects turns a list's fixed object IDs, plus the
 * player's additions for a dynamic list, into objects, and drops IDs that are empty, unknown or
 * already listed. Additions are read from the "dynamic_lists" preferences once per list into the
 * additions map and then live in memory. addObjectToList and removeObjectFromList change that
 * cached list and write it back only when save is true.
 */
package com.oblavan.base.gamelogic;

import android.content.SharedPreferences;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;
import com.oblavan.furetutils.Strings;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Members of the type 28 lists: the objects the list names, then, for a dynamic list, the objects
 * the player added. The additions are stored per circuit and list in the app's preferences.
 */
public class DynamicListManager {
	private static DynamicListManager instance = null;

	// The additions of each loaded list, read from the preferences on first use
	HashMap<BagObject, ArrayList<String>> additions = new HashMap<BagObject, ArrayList<String>>();

	public static DynamicListManager getInstance() {
		if (instance == null)
			instance = new DynamicListManager();
		return instance;
	}

	SharedPreferences getPreferences() {
		return Settings.getInstance().applicationContext.getSharedPreferences("dynamic_lists", 0);
	}

	ArrayList<String> getAdditions(BagObject list) {
		if (!additions.containsKey(list)) {
			ArrayList<String> ids = new ArrayList<String>();
			// The key is "<circuitID>_<listID>" and the value holds the IDs joined by |. An empty
			// stored value splits to one empty string, which the length test drops.
			for (String id : getPreferences().getString(list.circuit.ID + "_" + list.ID, "").split("\\|")) {
				if (id.length() > 0)
					ids.add(id);
			}
			additions.put(list, ids);
		}
		return additions.get(list);
	}

	void saveAdditions(BagObject list) {
		// commit writes synchronously. The whole cached list is written, so earlier changes made
		// with save false are stored too.
		getPreferences().edit().putString(list.circuit.ID + "_" + list.ID, Strings.join(getAdditions(list), "|")).commit();
	}

	public ArrayList<BagObject> getListObjects(BagObject list) {
		ArrayList<BagObject> result = new ArrayList<BagObject>();
		if (list.type != 28)
			return result;

		ArrayList<String> ids = new ArrayList<String>();
		for (String id : list.objectIds.split("\\|"))
			ids.add(id.trim());
		if (list.controller.isDynamicList())
			ids.addAll(getAdditions(list));

		for (String id : ids) {
			if (id.length() == 0)
				continue;
			// Integer.parseInt throws on an ID that is not a number once trimmed.
			BagObject obj = list.circuit.controller.getObjectWithId(Integer.parseInt(id));
			if (obj != null && !result.contains(obj))
				result.add(obj);
		}
		return result;
	}

	public boolean addObjectToList(BagObject obj, BagObject list, boolean save) {
		ArrayList<String> ids = getAdditions(list);
		// IDs are kept as strings, so object 7 is stored as "7". Adding it again returns false and
		// saves nothing.
		if (ids.contains("" + obj.ID))
			return false;
		ids.add("" + obj.ID);
		if (save)
			saveAdditions(list);
		return true;
	}

	public boolean removeObjectFromList(BagObject obj, BagObject list, boolean save) {
		// Only additions can be removed. An ID that is among the list's fixed objectIds is not in
		// the additions, so this returns false.
		if (!getAdditions(list).remove("" + obj.ID))
			return false;
		if (save)
			saveAdditions(list);
		return true;
	}
}
