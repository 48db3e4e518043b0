/*
 * Builds a vertical scrolling list of images, each decoded straight from its file path, with a
 * save button under each image whose definition allows saving. Tapping that button inserts the
 * file into the device's MediaStore images. Relative names resolve in the folder of the circuit
 * PlayingManager currently holds, so a game must be loaded before any relative definition is
 * shown.
 */
package com.oblavan.base.components.imagezoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.utils.Debug;

import java.io.File;
import java.util.ArrayList;

/**
 * Shows images one under the other: a name is a file of the current circuit, an absolute path is
 * used as it is. A save button follows each image that can be saved.
 */
public class OfflineMapGallery extends ScrollView {
	public static class OfflineMapGalleryImageDefinition {
		public String file;
		public boolean canBeSaved;
		public boolean aspectFill;

		public OfflineMapGalleryImageDefinition(String file, boolean canBeSaved, boolean aspectFill) {
			this.file = file;
			this.canBeSaved = canBeSaved;
			this.aspectFill = aspectFill;
		}

		public String getPath() {
			// For example, "map1.png" for circuit 7 becomes <filesDir>/circuits/7/map1.png.
			if (file.startsWith("/"))
				return file;
			return Settings.getInstance().getFilesDirectory(PlayingManager.getInstance().circuit, file).getPath();
		}
	}

	public ArrayList<OfflineMapGalleryImageDefinition> definitions;

	public OfflineMapGallery(Context context, ArrayList<OfflineMapGalleryImageDefinition> definitions, String background, int firstIndex, int mode) {
		super(context);
		this.definitions = definitions;
		// A null or empty background name leaves the default background.
		if (background != null && background.length() > 0)
			setBackground(PlayingManager.getInstance().getCurrentCircuitDrawable(background));

		LinearLayout list = new LinearLayout(context);
		list.setOrientation(LinearLayout.VERTICAL);
		addView(list);
		for (final OfflineMapGalleryImageDefinition def : definitions) {
			ImageView image = new ImageView(context);
			image.setAdjustViewBounds(true);
			// aspectFill crops the image to fill the view, while the default fits the whole image
			// inside it.
			image.setScaleType(def.aspectFill ? ImageView.ScaleType.CENTER_CROP : ImageView.ScaleType.FIT_CENTER);
			image.setImageDrawable(Drawable.createFromPath(def.getPath()));
			list.addView(image);
			if (def.canBeSaved) {
				Button save = new Button(context);
				save.setText(Settings.getString("jdp_Save"));
				save.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						savePicture(def);
					}
				});
				list.addView(save);
			}
		}
	}

	void savePicture(OfflineMapGalleryImageDefinition def) {
		try {
			// The file's base name becomes the title, so "maps/plan.jpg" is saved as "plan.jpg".
			// Any failure, such as a missing file, is only logged.
			MediaStore.Images.Media.insertImage(getContext().getContentResolver(), def.getPath(), new File(def.file).getName(), null);
		} catch (Exception e) {
			Debug.error(Debug.FILE, "Cannot save " + def.file + " : " + e);
		}
	}
}
