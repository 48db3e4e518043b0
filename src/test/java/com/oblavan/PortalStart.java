package com.oblavan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.oblavan.base.components.portal.PortalActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the program as Android would: the launcher activity (with the data URI given by
 * -Duri=...), then each activity it asks for, and prints the texts on screen. Not a test; see
 * README.
 */
@RunWith(RobolectricTestRunner.class)
public class PortalStart {
	@Test
	public void start() throws Exception {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		if (System.getProperty("uri") != null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(System.getProperty("uri")));
		Activity activity = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
		for (Activity next = activity; next != null; next = TestSupport.startNext(next)) {
			activity = next;
			final long end = System.currentTimeMillis() + 3000;
			TestSupport.waitFor(() -> System.currentTimeMillis() > end);
		}
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.findViewById(android.R.id.content));
	}

	static void print(View view) {
		if (view instanceof TextView)
			System.out.println(((TextView) view).getText());
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
