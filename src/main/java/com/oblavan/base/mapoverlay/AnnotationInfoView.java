package com.oblavan.base.mapoverlay;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * The info window of a map marker.
 */
public class AnnotationInfoView extends LinearLayout {
	public AnnotationInfoView(Context context) {
		super(context);
	}

	/**
	 * Lays the window out again, once an image in it has changed.
	 */
	public void rebuildMarkerInfoWindow() {
		requestLayout();
		invalidate();
	}
}
