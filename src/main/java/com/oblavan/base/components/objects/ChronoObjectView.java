/*
 * Shows a chrono object's time and a toggle button. A self-posting Runnable redraws the time and
 * reschedules itself every 50 ms, but only while the controller reports the chrono as started. The
 * toggle saves progress, cancels any pending tick and runs one tick at once, which either restarts
 * the loop or draws the stopped time.
 */
package com.oblavan.base.components.objects;

import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;

import java.util.ArrayList;

/**
 * A chrono object: its time as h:mm:ss.hh, ticking while started, and a button that starts or
 * stops it.
 */
public class ChronoObjectView extends LinearLayout {
	BagObject object;
	TextView time;

	Runnable tick = new Runnable() {
		@Override
		public void run() {
			update();
			if (object.controller.isChronoStarted())
				postDelayed(tick, 50);
		}
	};

	public ChronoObjectView(Context context, BagObject obj) {
		super(context);
		object = obj;
		setOrientation(VERTICAL);
		time = new TextView(context);
		addView(time);
		Button toggle = new Button(context);
		toggle.setText(Settings.getString("jdp_ChronoToggle"));
		toggle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				object.controller.chronoToggle();
				Settings.getInstance().saveCircuitProgress(object.circuit);
				removeCallbacks(tick);
				tick.run();
			}
		});
		addView(toggle);
		tick.run();
	}

	public void update() {
		ArrayList<Long> c = object.controller.getChronoComponents(object.controller.getChronoTime());
		// The four components are printed in order as hours, minutes, seconds and hundredths. For
		// example, 1, 2, 5 and 7 print as 1:02:05.07.
		time.setText(String.format("%d:%02d:%02d.%02d", c.get(0), c.get(1), c.get(2), c.get(3)));
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Cancelling the pending tick here stops the loop from posting to a detached view.
		removeCallbacks(tick);
	}
}
