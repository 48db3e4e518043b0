/*
 * Shows a multiple-choice prompt inside a WebView and reports the chosen option back to Java. The
 * constructor inflates the layout, configures the WebView, builds an HTML page from the title,
 * CSS, optional font and button labels, and loads it. Each label becomes a link whose script calls
 * the bridge object exposed as JeuDePiste. The bridge moves the call to the UI thread and calls
 * answerQCM, which passes the index to the listener given at construction.
 */
package com.oblavan.furetutils.components;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.oblavan.furetutils.R;

import java.util.ArrayList;

public class EmbeddedQcmView extends RelativeLayout {
	WebView webView = null;
	String qcmTitle = "";
	String qcmStyle = "";
	String basePath = "/";
	String customFont = "";
	ArrayList<String> buttons = null;
	DialogInterface.OnClickListener returnAction = null;

	/**
	 * Bridge object registered with the WebView; page scripts can reach only the methods annotated
	 * for JavaScript.
	 */
	public class JavascriptInterface {
		EmbeddedQcmView view = null;

		public JavascriptInterface(EmbeddedQcmView view_) {
			view = view_;
		}

		@android.webkit.JavascriptInterface
		public void Log(String s) {
			Log.d("JAVASCRIPT", s);
		}

		@android.webkit.JavascriptInterface
		public void answerQCM(final int choiceIndex) {
			if (view.getContext() != null && view.getContext() instanceof Activity) {
				((Activity) view.getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						view.answerQCM(choiceIndex);
					}
				});
			}
		}
	}

	public EmbeddedQcmView(Context context, String qcmTitle_, String qcmStyle_, String customFont_, String basePath_, ArrayList<String> buttons_, DialogInterface.OnClickListener returnAction_) {
		super(context, null);
		returnAction = returnAction_;
		qcmTitle = qcmTitle_;
		qcmStyle = qcmStyle_;
		customFont = customFont_;
		basePath = basePath_;
		buttons = buttons_;

		setGravity(Gravity.CENTER);
		final LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come before findViewById, since the WebView is created by this layout
		// attached to this view.
		layoutInflater.inflate(R.layout.jdp_embeddedqcm, this, true);
		webView = findViewById(R.id.jdp_webview);

		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setBuiltInZoomControls(false);
		webSettings.setAllowFileAccess(false);
		webSettings.setAppCacheEnabled(false);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.addJavascriptInterface(new JavascriptInterface(this), "JeuDePiste");
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
				// Returning true tells the WebView that the console message was handled here.
				Log.d("JDP console", consoleMessage.message() + " -- From line " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
				return true;
			}
		});

		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

		webView.setFocusableInTouchMode(false);
		webView.setBackgroundColor(Color.TRANSPARENT);

		String head = "<header>";
		head += "<style type=\"text/css\">";

		head += qcmStyle;

		head += "</style>";
		head += "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\" />";

		head += "</header>";
		String body = "<body style=\"background-color:transparent;\">";
		String mainDiv = "<div>";
		// The font-family style is applied only when a non-empty font name is given; otherwise the
		// wrapper div has no style.
		if (customFont != null && customFont.length() > 0) {
			mainDiv = "<div style=\"font-family:" + customFont + ";\">";
		}
		body += mainDiv;

		String qcmHTML = "";

		int ibutton = 0;
		// The index follows list order, e.g. labels Yes and No give links calling answerQCM(0) and
		// answerQCM(1).
		for (String button : buttons_) {
			qcmHTML += "<a href=\"javascript:JeuDePiste.answerQCM(" + ibutton + ");\">" + button + "</a>";
			ibutton++;
		}

		qcmHTML = "<div id=\"jdp_qcm\" class=\"qcmwidget\"><p class=\"qcmtitle\">" + qcmTitle + "</p>" + qcmHTML + "</div>";
		body += qcmHTML;

		body += "</div>";

		body += "</body>";

		// basePath serves as the base URL, so relative references in the page resolve against it.
		webView.loadDataWithBaseURL(basePath, head + body, "text/html", "utf-8", "");
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
	}

	protected void answerQCM(int choiceIndex) {
		// Passes null as the dialog and the choice index as which, so tapping No above calls
		// onClick(null, 1); returnAction must be non-null.
		returnAction.onClick(null, choiceIndex);
	}

	protected void customLayout() {
	}
}
