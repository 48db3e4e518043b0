/*
 * Draws the given bag objects as rows, and refresh rebuilds every row from scratch. Refresh also
 * runs on each OBJECT_CHANGED broadcast while the view is attached to a window. A tap asks the
 * object's controller for a view, which is pushed onto the engine screen's flipper when a view
 * comes back and an engine activity is registered. A null view pushes nothing.
 */
package com.oblavan.base.components.objects;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.data.BagObject;

import java.util.ArrayList;

/**
 * A list of bag objects, one row each: icon, title, a mark while unviewed and the number of
 * children when asked for. Tapping a row opens the object.
 */
public class BagObjectsView extends ScrollView {
	/**
	 * The field holds the caller's list itself, not a copy, so reordering done elsewhere shows on
	 * the next refresh.
	 */
	ArrayList<BagObject> objects;
	LinearLayout list;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			refresh();
		}
	};

	public BagObjectsView(Context context, ArrayList<BagObject> objects) {
		super(context);
		this.objects = objects;
		list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
		refresh();
	}

	public void refresh() {
		list.removeAllViews();
		for (final BagObject obj : objects) {
			LinearLayout row = new LinearLayout(getContext());
			ImageView icon = new ImageView(getContext());
			icon.setImageDrawable(obj.controller.getIconDrawable());
			row.addView(icon, 64, 64);

			TextView text = new TextView(getContext());
			// An empty shortTitle falls back to the full title. For example, an unviewed "Key"
			// with a shown count of 3 reads "● Key (3)" in bold.
			String title = obj.shortTitle.length() > 0 ? obj.shortTitle : obj.title;
			if (obj.controller.isShowChildrenCount())
				title += " (" + obj.controller.childCount() + ")";
			if (!obj.controller.isViewed()) {
				title = "\u25CF " + title;
				text.setTypeface(null, Typeface.BOLD);
			}
			text.setText(title);
			row.addView(text);

			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					View view = obj.controller.launchActivityOrGetViewToPush(getContext());
					if (view != null && PlayingManager.getInstance().engineActivity != null)
						PlayingManager.getInstance().engineActivity.pushViewCurrentFlipper(view);
				}
			});
			list.addView(row);
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The receiver is registered on attach and unregistered on detach, so each attach must be
		// paired with one detach.
		ActivityReceiver.register(getContext(), receiver, "com.oblavan.base.OBJECT_CHANGED");
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		getContext().unregisterReceiver(receiver);
	}
}
