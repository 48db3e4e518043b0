package com.oblavan.base;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A full-screen activity whose content is made by the creator it was shown with.
 */
public class GenericFlipperActivity extends Activity {
	public interface ViewCreator {
		public android.view.View createView(Activity activity);
	}

	static ViewCreator pendingCreator = null;

	public static void show(Activity activity, ViewCreator creator) {
		pendingCreator = creator;
		activity.startActivity(new Intent(activity, GenericFlipperActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(pendingCreator.createView(this));
	}
}
