package com.oblavan.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Events sent inside the app, for the screens that show what changed.
 */
public class ActivityReceiver {
	public static void fireEvent(String action) {
		Context ctx = Settings.getInstance().applicationContext;
		ctx.sendBroadcast(new Intent(action).setPackage(ctx.getPackageName()));
	}

	public static void register(Context ctx, BroadcastReceiver receiver, String action) {
		ctx.registerReceiver(receiver, new IntentFilter(action), Context.RECEIVER_NOT_EXPORTED);
	}
}
