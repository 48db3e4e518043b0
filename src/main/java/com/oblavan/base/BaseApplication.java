/*
 * Sets up the app's shared state when the process starts. It records itself and its context in
 * Settings and takes the downloader's server base URL from a string resource. It also watches
 * activity lifecycles, so that Settings holds the last resumed activity, which other screens use
 * to start new ones.
 */
package com.oblavan.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import com.oblavan.base.network.CircuitDownloader;
import com.oblavan.furetutils.R;

public class BaseApplication extends Application implements Application.ActivityLifecycleCallbacks {
	private static BaseApplication instance = null;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		// This must run before any singleton touches resources, because AppManager and the
		// Settings lookups read this context.
		Settings.getInstance().applicationContext = this;
		CircuitDownloader.serverBaseUrlString = getString(R.string.jdp_server_url);
		registerActivityLifecycleCallbacks(this);
	}

	public static Context getContext() {
		return instance;
	}

	/**
	 * The bytes the VM can still allocate.
	 */
	public static long getMemory() {
		Runtime runtime = Runtime.getRuntime();
		// The result is max heap minus the heap in use (total minus free). For example, max 256
		// MB, total 100 MB and free 40 MB leave 196 MB.
		return runtime.maxMemory() - (runtime.totalMemory() - runtime.freeMemory());
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Settings.getInstance().currentActivity = activity;
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
	}
}
