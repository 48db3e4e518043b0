/*
 * Reads an options string set once in the constructor and gives typed views of it.
 * Misc.getVariables turns the string into named value lists; the accessors then read role ID
 * filters, AND-of-OR profile filters and boolean flags from those lists. Each derived value is
 * computed on its first call and kept in a field, and since options never changes afterwards, the
 * cached values stay valid. isAvailableForCurrentPlayer checks a circuit against both filters.
 */
package com.oblavan.base.gamelogic;

import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.F3Role;
import com.oblavan.base.lifework.JDPLifeworkManager;
import com.oblavan.utils.Misc;

import java.util.ArrayList;
import java.util.HashMap;

public class DataOptionsManager {
	
	protected HashMap<String,ArrayList<String>> _optionsVariables = null;
	ArrayList<Integer> _filterF3Roles = null;
	ArrayList<ArrayList<Integer>> _filterProfiles = null;
	/**
	 * Null means not yet computed; after the first isFullscreen call it holds the cached result.
	 */
	Boolean _fullscreen = null;
	Boolean _zoomable = null;
	String options = "";

	public DataOptionsManager(String opts) {
		options = opts;
	}
	
	public HashMap<String, ArrayList<String>> getOptionsVariables() {
		if (_optionsVariables == null)
			_optionsVariables = Misc.getVariables(options);
		return _optionsVariables;
	}
	
	public ArrayList<String> getOptionsVariable(String name) {
		HashMap<String,ArrayList<String>> vars = getOptionsVariables();
		if (vars.containsKey(name))
			return vars.get(name);
		return null;
	}
    
    /**
     * Returns only the first value of the named variable. An empty options string returns null
     * without parsing anything.
     */
    public String getFirstOptionsVariable(String name) {
    	if (options.length() == 0)
    		return null;
    	HashMap<String,ArrayList<String>> vars = getOptionsVariables();
		if (vars.containsKey(name))
			return vars.get(name).get(0);
		return null;
    }
    
    public ArrayList<Integer> getFilterF3Roles() {
    	if (_filterF3Roles == null) {
    		_filterF3Roles = new ArrayList<Integer>();
	    	// The empty list is cached, so later calls return it at once.
	    	if (options.length() == 0)
	    		return _filterF3Roles;
	    	String var = getFirstOptionsVariable("F3ROLE_IDS");
	    	if (var != null && var.length() > 0) {
	    		// For example, "3| 7 |x" splits into "3", " 7 " and "x"; after trimming, "x" fails
	    		// to parse and is skipped, giving [3, 7].
	    		String tab[] = var.split("\\|");
	    		for (int i = 0 ; i< tab.length ; i++) {
	    			try {
	    				String roleID = tab[i].trim();
	    				if (roleID.length() > 0) {
	    					_filterF3Roles.add(Integer.parseInt(roleID));
	    				}
	    			}
	    			catch (NumberFormatException e) {
	    			}
	    		}
	    	}
    	}
		return _filterF3Roles;
    }
    
    public ArrayList<ArrayList<Integer>> getFilterProfiles() {
    	if (_filterProfiles == null) {
    		_filterProfiles = new ArrayList<ArrayList<Integer>>();
	    	if (options.length() == 0)
	    		return _filterProfiles;
	    	String var = getFirstOptionsVariable("LW_PROFILE_IDS");
	    	if (var != null && var.length() > 0) {
	    		// For example, "(1 OR 2) AND (5)" gives [[1, 2], [5]]. An entry without ")" throws
	    		// StringIndexOutOfBoundsException, and an unparsable ID throws
	    		// NumberFormatException; either way that whole group is dropped.
	    		String tab[] = var.split(" AND "); // chaque entrée est un (ou)
	    		for (int i = 0 ; i< tab.length ; i++) {
	    			try {
	    				String orProfiles = tab[i].substring(tab[i].indexOf("(")+1, tab[i].indexOf(")"));
	    				String tab2[] = orProfiles.split(" OR ");
	    				ArrayList<Integer> profiles = new ArrayList<Integer>();
	    				for (int j = 0 ; j < tab2.length ; j++) {
	    					profiles.add(Integer.parseInt(tab2[j]));
	    				}
	    				_filterProfiles.add(profiles);
	    			}
	    			catch (NumberFormatException | StringIndexOutOfBoundsException e) {
	    			}
	    		}
	    	}
    	}
		return _filterProfiles;
    }    
    
    /**
     * The profile filter applies only when it is non-empty. The role filter applies only to a
     * Furet3 controller that has a non-null role. In every other case the circuit is accepted.
     */
    public boolean isAvailableForCurrentPlayer(Circuit circuit) {
    	ArrayList<ArrayList<Integer>> profiles = getFilterProfiles();
    	if (profiles.size() > 0) {
    		if (!JDPLifeworkManager.getInstance().matchesAndOrProfilesArray(profiles))
    			return false;
    	}
    	ArrayList<Integer> f3roles = getFilterF3Roles();
    	if (f3roles != null && f3roles.size() > 0) {
	    	if (circuit.controller.isFuret3()) {
	    		F3Role role = circuit.controller.f3Role();
	    		if (role != null)
	    			return f3roles.contains(role.ID);
	    	}
    	}
    	return true;
    }

	/**
	 * Only an exact "1" or "0" overrides the default; values such as "true" or "yes" keep it.
	 */
	protected boolean getBoolean(String name, boolean defaultValue) {
		if (options.length() == 0)
    		return defaultValue;
    	String var = getFirstOptionsVariable(name);
    	if (var != null && var.length() > 0) {
    		if (var.equals("1")) {
    			defaultValue = true;
    		}
    		else if (var.equals("0")) {
    			defaultValue = false;
    		}
    	}
		return defaultValue;
	}

	/**
	 * Not cached, because the default depends on the circuit passed in.
	 */
	public boolean cantShowPageMap(Circuit circuit) {
		boolean cantShowByDefault = (circuit.cantShowPageMap == 1);
		return getBoolean("CANT_SHOW_PAGE_MAP", cantShowByDefault);
	}

	public boolean isFullscreen() {
		if (_fullscreen == null) {
			_fullscreen = getBoolean("FULLSCREEN", false);
		}
		return _fullscreen;
	}

	public boolean isZoomable() {
		if (_zoomable == null) {
			_zoomable = getBoolean("ZOOMABLE", false);
		}
		return _zoomable;
	}
	
}
