package com.oblavan.base.components.panorama;

import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.components.ShowViewActivity;
import com.oblavan.base.components.objects.HtmlObjectView;

/**
 * Stand-in for the 360 degree panorama, which needs sensors and a renderer: it shows the
 * object's html on a plain screen.
 */
public class PanoramaCalibrageActivity {
	public static void playPanoramaCalibrage(String html, String calibration) {
		ShowViewActivity.showView(HtmlObjectView.createWebView(Settings.getInstance().topActivity(), PlayingManager.getInstance().circuit, html),
				Settings.getInstance().topActivity());
	}
}
