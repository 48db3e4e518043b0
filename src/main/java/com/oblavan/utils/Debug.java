/*
 * Logging helpers that prefix Android log tags with JDP_, name the calling class and method, and
 * can suppress messages by tag. log and logDebugOnly share the lazily built disabled-tag set.
 * logDebugOnly also depends on a cached check of the app's debuggable flag. error writes at error
 * level and always dumps the stack.
 */
package com.oblavan.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.oblavan.base.BaseApplication;

import java.util.HashMap;

public class Debug {

	public static final String		LEAVE	= "LEAVE";
	public static final String		ENTER	= "ENTER";
	public static final String		FILE	= "FILE";
	public static final String		LOGIC	= "LOGIC";
	public static final String		UI		= "UI";
	public static final String		XML		= "XML";
	public static final String		CALL	= "CALL";
	public static final String		DUMP	= "DUMP";
	public static final String		STAMP	= "STAMP";
	public static final String		DOWNLOAD	= "DOWNLOAD";
	public static final String		COCOS2DX	= "COCOS2DX";
	public static final String		CAMERA	= "CAMERA";
	public static final String		DYNLOADIMAGES	= "DYNLOADIMAGES";
	public static final String		WEBSERVICES	= "WEBSERVICES";

	public static final int			LOGLEVEL					= 0;
	public static final boolean	VERBOSE						= false;
	public static final boolean	DEBUG							= false;
	public static final boolean	WARN							= false;
	public static final boolean	ERROR							= true;

	// Mask all the disabled trace
	public static final String	DISABLED_TAGS[]			= new String[] { UI, "last" };
	/**
	 * Built on first use from DISABLED_TAGS, so later changes to that array's elements are not
	 * seen.
	 */
	public static HashMap<String, Boolean> disabledTagsCache = null;

	public static void log(final String strTag, final String strMessage) {
		log(strTag, strMessage, false);
	}

	public static void logDebugOnly(final String strTag, final String strMessage) {
		logDebugOnly(strTag, strMessage, false);
	}

	public static void logDebugOnly(final String strTag, final String strMessage, boolean dumpStack) {
		if (isDebugBuild()) {
			log(strTag, strMessage, dumpStack);
		}
	}

	/**
	 * The lookup matches the exact string, e.g. UI is suppressed but ui is not.
	 */
	public static boolean isTagDisabled(final String strTag) {
		if (disabledTagsCache == null) {
			disabledTagsCache = new HashMap<String, Boolean>();
			for (String tag : DISABLED_TAGS) {
				disabledTagsCache.put(tag, true);
			}
		}

		return disabledTagsCache.containsKey(strTag);
	}

	// log a message, stackTrace[3] is the client's caller
	public static void log(final String strTag, final String strMessage, boolean dumpStack) {
		StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
		if (isTagDisabled(strTag)) {
			return;
		}
		// Frames from index 3 on are walked, and any frame whose class name starts with the Debug
		// class name is skipped. So for App.foo calling logDebugOnly, which chains through its
		// overload into log, the line reads App.foo - message under JDP_ plus the tag.
		for (int i = 3; i < stackTrace.length; i++) {
			StackTraceElement caller = stackTrace[i];
			if (!caller.getClassName().startsWith("com.oblavan.utils.Debug")) {
				Log.d("JDP_" + strTag, caller.getClassName() + "." + caller.getMethodName() + " - " + strMessage);
				if (dumpStack) {
					Thread.dumpStack();
				}
				break;
			}
		}
	}

	// Logs the message at error level with its caller, then dumps the stack
	public static void error(final String strTag, final String strMessage) {
		// Unlike log, this ignores the disabled-tag list.
		StackTraceElement stackTrace[] = Thread.currentThread().getStackTrace();
		for (int i = 3; i < stackTrace.length; i++) {
			StackTraceElement caller = stackTrace[i];
			if (!caller.equals("com.oblavan.utils.Debug")) {
				Log.e("JDP_" + strTag, caller.getClassName() + "." + caller.getMethodName() + " - " + strMessage);
				Thread.dumpStack();
				break;
			}
		}
	}
	
	/**
	 * Null until the first isDebugBuild call; holds the cached answer afterwards.
	 */
	private static Boolean isDebugBuild = null;

	public static boolean isDebugBuild() {
		if (isDebugBuild == null) {
			// Reads the FLAG_DEBUGGABLE bit from this app's own package info; a package that is
			// not found counts as non-debuggable.
			PackageManager pm = BaseApplication.getContext().getPackageManager();
			ApplicationInfo appInfo;
			try {
				appInfo = pm.getPackageInfo(BaseApplication.getContext().getPackageName(), 0).applicationInfo;
				isDebugBuild = ((appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
				isDebugBuild = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return isDebugBuild;
	}
}
