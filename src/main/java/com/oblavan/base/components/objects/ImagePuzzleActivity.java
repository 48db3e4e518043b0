package com.oblavan.base.components.objects;

import android.app.Activity;
import android.widget.ImageView;

import com.oblavan.base.Settings;
import com.oblavan.base.components.ShowViewActivity;
import com.oblavan.base.gamelogic.BagObjectController;

/**
 * Stand-in for the image puzzle game, which is not rebuilt: it shows the puzzle's picture on a
 * plain screen.
 */
public class ImagePuzzleActivity {
	public static void launch(BagObjectController controller) {
		Activity activity = Settings.getInstance().topActivity();
		ImageView image = new ImageView(activity);
		image.setImageDrawable(controller.getObjectBackground());
		ShowViewActivity.showView(image, activity);
	}
}
