package com.oblavan.base.components.objects;

import android.content.Context;

import com.oblavan.base.components.ShowViewActivity;

/**
 * Stand-in for the camera with an image over it, which needs a device: it shows the object's
 * title and image name on a plain screen.
 */
public class OverlayCameraObjectActivity {
	public static void launch(Context ctx, String asset, String title, String slideTitles, boolean showReality,
			boolean cameraShot, boolean arMode, boolean scaleCrop) {
		ShowViewActivity.showText(title + "\n" + asset);
	}
}
