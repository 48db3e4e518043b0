package com.oblavan.base.components;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;

/**
 * The image that the image puzzle pieces together. As that puzzle is a stand-in, the whole
 * picture is the object's asset.
 */
public class ReassembledImageFactory {
	public static String getReassembledImageUrl(BagObject object) {
		return Settings.getInstance().getFilesDirectory(object.circuit, object.asset).getPath();
	}
}
