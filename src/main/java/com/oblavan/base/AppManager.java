/*
 * Builds a lazily made singleton that reads two bool resources once, on the first getInstance
 * call. Settings.applicationContext must already be set, as BaseApplication.onCreate does, before
 * that call.
 */
package com.oblavan.base;

import com.oblavan.furetutils.R;

/**
 * The app's flavour, read from its bool resources.
 */
public class AppManager {
	private static AppManager instance = null;

	public static boolean BAG_SEARCH_RETURNS_OBJECTS_CONTAINING_ALL_KEYWORDS = false;

	public boolean furet2;
	public boolean appVerazane;

	public static AppManager getInstance() {
		if (instance == null)
			instance = new AppManager();
		return instance;
	}

	/**
	 * Both flags are fixed for the life of the process, since the instance is built only once.
	 */
	private AppManager() {
		furet2 = Settings.getInstance().applicationContext.getResources().getBoolean(R.bool.jdp_isFuret2);
		appVerazane = Settings.getInstance().applicationContext.getResources().getBoolean(R.bool.jdp_isAppVerazane);
	}

	public boolean isFuret2() {
		return furet2;
	}

	public boolean isAppVerazane() {
		return appVerazane;
	}
}
