/*
 * Runs the utility classes under Robolectric: DrawableManager, EmbeddedQcmView and Debug. Image
 * tests resolve a name as an app resource, a file of the installed circuit, or a server path whose
 * bitmap is then cached. They also pull image paths from HTML and check the sample factor. The QCM
 * test reads the page loaded into the web view and calls its JavaScript bridge. The log test reads
 * ShadowLog by tag.
 */
package com.oblavan.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.Log;
import android.webkit.WebView;
import android.widget.ImageView;

import com.oblavan.TestSupport;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.furetutils.R;
import com.oblavan.furetutils.components.EmbeddedQcmView;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
	@Test
	public void imageFromResourceCircuitFileThenServerCached() throws Exception {
		TestSupport.installCircuit(1);
		PlayingManager.getInstance().circuit = Settings.getInstance().loadCircuit(1);
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		DrawableManager manager = new DrawableManager();
		ImageView view = new ImageView(activity);

		// A bare name that matches a drawable resource is loaded from resources, before any
		// circuit file is tried.
		manager.bestFetchDrawableOnThread("jdp_icon_fg", view);
		assertEquals(R.drawable.jdp_icon_fg, shadowOf(view.getDrawable()).getCreatedFromResId());
		manager.bestFetchDrawableOnThread("blue.png", view);
		// The circuit file blue.png is 12 pixels wide, so a width other than 12 later shows that
		// the server image replaced it.
		assertEquals(12, view.getDrawable().getIntrinsicWidth());

		HttpServer server = TestSupport.startServer();
		manager.bestFetchDrawableOnThread("1/red.png", view);
		TestSupport.waitFor(() -> view.getDrawable() instanceof BitmapDrawable && view.getDrawable().getIntrinsicWidth() != 12);
		// The server is stopped before the second fetch, so that fetch can only succeed from the
		// cache, and both views hold the same Bitmap object.
		server.stop(0);
		ImageView other = new ImageView(activity);
		manager.bestFetchDrawableOnThread("1/red.png", other);
		TestSupport.waitFor(() -> other.getDrawable() != null);
		assertEquals(((BitmapDrawable) view.getDrawable()).getBitmap(), ((BitmapDrawable) other.getDrawable()).getBitmap());
	}

	@Test
	public void imagePathsInHtmlAndSampleFactor() throws Exception {
		TestSupport.installCircuit(1);
		Circuit circuit = Settings.getInstance().loadCircuit(1);
		DrawableManager manager = new DrawableManager();
		// Both the quoted and the unquoted src values are extracted, in page order, and mapped to
		// files of the circuit.
		ArrayList<String> paths = manager.extractImageFullPaths("<p><img src='red.png'/> <img class=x src=blue.png></p>", "<img", ">", circuit);
		assertEquals(Arrays.asList(Settings.getInstance().getFilesDirectory(circuit, "red.png").getPath(),
				Settings.getInstance().getFilesDirectory(circuit, "blue.png").getPath()), paths);
		// For these two images, an argument of 0 gives a factor of 1, and Long.MAX_VALUE/2 gives
		// 4.
		assertEquals(1, manager.getBestImageSampleFactorForRemainingMemory(paths, 0));
		assertEquals(4, manager.getBestImageSampleFactorForRemainingMemory(paths, Long.MAX_VALUE / 2));
	}

	@Test
	public void qcmChoiceReachesTheListener() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// A one-element array lets the lambda record the chosen index. It stays at -1 until the
		// listener runs.
		final int[] chosen = { -1 };
		EmbeddedQcmView qcm = new EmbeddedQcmView(activity, "Which colour?", "", "", "file:///", new ArrayList<String>(Arrays.asList("Red", "Blue")),
				(dialog, which) -> chosen[0] = which);
		WebView web = (WebView) qcm.findViewById(R.id.jdp_webview);
		String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
		assertTrue(page.contains("<p class=\"qcmtitle\">Which colour?</p>"));
		// Each choice links to answerQCM with its index, so Blue is 1.
		assertTrue(page.contains("<a href=\"javascript:JeuDePiste.answerQCM(1);\">Blue</a>"));

		((EmbeddedQcmView.JavascriptInterface) shadowOf(web).getJavascriptInterface("JeuDePiste")).answerQCM(1);
		// The listener does not run until the main looper is drained, so chosen stays at -1
		// without this.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, chosen[0]);
	}

	@Test
	public void debugLogsNameTheirCallerUnlessTheTagIsDisabled() {
		Debug.log(Debug.LOGIC, "hello");
		Debug.logDebugOnly(Debug.FILE, "debug build");
		// Nothing reaches the JDP_UI tag, so the UI tag is disabled.
		Debug.log(Debug.UI, "hidden");
		Debug.error(Debug.DOWNLOAD, "failed");

		// Each message is prefixed with the caller's fully qualified class and method, then " - ".
		// The tag is the category name after JDP_.
		assertEquals("com.oblavan.utils.UtilsTest.debugLogsNameTheirCallerUnlessTheTagIsDisabled - hello", last("JDP_LOGIC").msg);
		assertEquals("com.oblavan.utils.UtilsTest.debugLogsNameTheirCallerUnlessTheTagIsDisabled - debug build", last("JDP_FILE").msg);
		assertEquals(0, ShadowLog.getLogsForTag("JDP_UI").size());
		assertEquals(Log.ERROR, last("JDP_DOWNLOAD").type);
		assertTrue(last("JDP_DOWNLOAD").msg.endsWith(" - failed"));
	}

	/**
	 * This throws if nothing was logged under the tag, so an empty tag fails the test instead of
	 * returning null.
	 */
	static ShadowLog.LogItem last(String tag) {
		List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
		return logs.get(logs.size() - 1);
	}
}
