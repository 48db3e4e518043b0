/*
 * Hands a ready-made view to a new activity through a static field. showView stores the view and
 * starts the activity, whose onCreate sets it as the content. showText first builds a TextView on
 * the top activity.
 */
package com.oblavan.base.components;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.oblavan.base.Settings;

/**
 * An activity that shows the view it was given.
 */
public class ShowViewActivity extends Activity {
	static View pendingView = null;

	public static void showView(View view, Activity activity) {
		pendingView = view;
		activity.startActivity(new Intent(activity, ShowViewActivity.class));
	}

	public static void showText(String text) {
		Activity activity = Settings.getInstance().topActivity();
		TextView view = new TextView(activity);
		view.setText(text);
		showView(view, activity);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(pendingView);
	}
}
