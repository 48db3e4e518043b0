package com.oblavan.base.components.objects;

import android.content.Context;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavan.base.Settings;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;

/**
 * An object's html page, with its title above it unless shown full screen.
 */
public class HtmlObjectView extends LinearLayout {
	public HtmlObjectView(Context context, BagObject object, boolean fullScreen) {
		super(context);
		setOrientation(VERTICAL);
		if (!fullScreen) {
			TextView title = new TextView(context);
			title.setText(object.title);
			addView(title);
		}
		addView(createWebView(context, object.circuit, object.html));
	}

	/**
	 * A WebView on the html, whose base is the circuit's folder so that its images load.
	 */
	public static WebView createWebView(Context context, Circuit circuit, String html) {
		WebView web = new WebView(context);
		web.getSettings().setAllowFileAccess(true);
		String base = "file://" + Settings.getInstance().getFilesDirectory(circuit, "").getPath() + "/";
		web.loadDataWithBaseURL(base, html, "text/html", "utf-8", null);
		return web;
	}
}
