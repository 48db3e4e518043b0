package com.verazane.baladenigm.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

/**
 * Stand-in for the sign-in screen of the Verazane flavour, which is not rebuilt: it only says that
 * signing in is needed, and never signs in.
 */
public class ConnexionActivity extends Activity {
	public static void launchFrom(Activity activity) {
		activity.startActivity(new Intent(activity, ConnexionActivity.class));
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TextView text = new TextView(this);
		text.setText("Signing in is needed to get this circuit.");
		setContentView(text);
	}
}
