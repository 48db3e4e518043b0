/*
 * Runs the game screen under Robolectric. Before each test, circuit 1 is installed and loaded into
 * PlayingManager, location permission is granted, and an EngineActivity is set up. Tests open
 * objects through their controllers. They check either the view returned for pushing or, when null
 * comes back, what went onto the engine's flipper or which activity was asked to start. They also
 * cover the portal's Play button leading to the engine, marking an object viewed and saving it,
 * the chronometer, and bag reordering when a location arrives.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.oblavan.TestSupport;
import com.oblavan.base.components.ShowViewActivity;
import com.oblavan.base.components.imagezoom.OfflineMapGallery;
import com.oblavan.base.components.objects.BagObjectsView;
import com.oblavan.base.components.objects.ChronoObjectView;
import com.oblavan.base.components.objects.HtmlObjectView;
import com.oblavan.base.components.portal.GameView;
import com.oblavan.base.components.portal.PortalActivity;
import com.oblavan.base.data.BagObject;
import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;


@RunWith(RobolectricTestRunner.class)
public class EngineTest {
	EngineActivity engine;

	@Before
	public void startEngine() throws Exception {
		TestSupport.installCircuit(1);
		// Granted before the engine is set up; the last test feeds the engine a location through
		// LocationManager.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		// get and open read the circuit from PlayingManager, so it must be set before them.
		PlayingManager.getInstance().circuit = Settings.getInstance().loadCircuit(1);
		engine = Robolectric.buildActivity(EngineActivity.class).setup().get();
	}

	BagObject get(int id) {
		return PlayingManager.getInstance().circuit.controller.getObjectWithId(id);
	}

	View open(int id) {
		// Null means the object pushed or started its own screen instead of returning a view.
		return get(id).controller.launchActivityOrGetViewToPush(engine);
	}

	View shown() {
		return engine.flipper.getCurrentView();
	}

	static String rowText(View list, int row) {
		// Expects a list whose first child holds the rows, with each row's text in its second
		// child.
		ViewGroup rows = (ViewGroup) ((ViewGroup) list).getChildAt(0);
		return ((TextView) ((ViewGroup) rows.getChildAt(row)).getChildAt(1)).getText().toString();
	}

	@Test
	public void playOpensTheBagAndARowOpensItsObject() throws Exception {
		// The portal builds its cards from the stub server, so the test waits until the first card
		// appears.
		HttpServer server = TestSupport.startServer();
		PortalActivity portal = Robolectric.buildActivity(PortalActivity.class).setup().get();
		ViewGroup cards = (ViewGroup) ((ViewGroup) ((ViewGroup) portal.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
		TestSupport.waitFor(() -> cards.getChildCount() > 0);
		// The server is stopped once the cards exist, so the rest of the test runs without it.
		server.stop(0);
		GameView card = (GameView) cards.getChildAt(0);
		assertEquals("Play", card.button.getText().toString());
		card.button.performClick();
		// startNext plays Android's part and builds the EngineActivity that the Play button asked
		// for.
		engine = (EngineActivity) TestSupport.startNext(portal);

		// A leading ● marks a row not yet viewed; after the Photos row is opened and the user goes
		// back, the mark is gone.
		assertEquals("\u25CF Photos (2)", rowText(shown(), 0));
		assertEquals("\u25CF Hello", rowText(shown(), 1));
		((ViewGroup) ((ViewGroup) shown()).getChildAt(0)).getChildAt(0).performClick();
		assertTrue(shown() instanceof OfflineMapGallery);
		engine.onBackPressed();
		// Idling runs the UI work posted by the back press before the row is read again.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("Photos (2)", rowText(shown(), 0));
	}

	@Test
	public void objectsGiveTheirViewByType() {
		OfflineMapGallery gallery = (OfflineMapGallery) open(1);
		assertEquals(2, gallery.definitions.size());
		assertTrue(gallery.definitions.get(0).canBeSaved);
		assertTrue(open(16) instanceof BagObjectsView);
		// Object 8 opens as a list whose first row is Hello, the same row the bag shows second.
		assertEquals("\u25CF Hello", rowText(open(8), 0));
		assertTrue(open(2) instanceof OfflineMapGallery);
		assertTrue(open(5) instanceof ChronoObjectView);
		// Object 10, linked to circuit 2, opens as a game card whose button reads Download.
		assertEquals("Download", ((GameView) open(10)).button.getText().toString());

		HtmlObjectView page = (HtmlObjectView) open(4);
		assertEquals("Welcome", ((TextView) page.getChildAt(0)).getText().toString());
		WebView web = (WebView) page.getChildAt(1);
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("Welcome to the"));
		// The base URL is the circuit's folder, so relative links in the page resolve against the
		// circuit's files.
		assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().baseUrl.endsWith("/circuits/1/"));
	}

	@Test
	public void objectsPushOrStartTheirScreens() {
		// Object 6 returns null, unlocks riddle 1 and pushes a WebView with the question.
		assertNull(open(6));
		assertFalse(PlayingManager.getInstance().circuit.controller.getRiddleWithId(1).controller.isLocked());
		assertTrue(shadowOf((WebView) shown()).getLastLoadDataWithBaseURL().data.contains("What colour"));

		assertNull(open(7));
		// Object 7 asks only for map index 1, so the pushed gallery holds red.png, the second
		// entry of offlineMaps.
		assertEquals("[1]", PlayingManager.getInstance().circuit.controller.wantedOfflineMapIndexes.toString());
		OfflineMapGallery maps = (OfflineMapGallery) shown();
		assertEquals(1, maps.definitions.size());
		assertEquals("red.png", maps.definitions.get(0).file);

		assertNull(open(9));
		// Object 9 starts another activity whose content is a gallery with two definitions.
		OfflineMapGallery tutorial = (OfflineMapGallery) ((ViewGroup) TestSupport.startNext(engine).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(2, tutorial.definitions.size());
		assertTrue(tutorial.definitions.get(1).aspectFill);

		assertNull(open(11));
		// Object 11 starts ShowViewActivity instead of pushing a view.
		assertEquals(ShowViewActivity.class.getName(), shadowOf(engine).getNextStartedActivity().getComponent().getClassName());

		get(6).type = 15;
		PlayingManager.getInstance().circuit.controller.getAnswerWithId(1).type = 13;
		assertNull(open(6));
		assertEquals(ShowViewActivity.class.getName(), shadowOf(engine).getNextStartedActivity().getComponent().getClassName());
		assertTrue(get(6).controller.isViewed());
	}

	@Test
	public void openingMarksViewedOnceAndSavesProgress() throws Exception {
		// An array, so the anonymous receiver can change the count.
		final int[] changes = { 0 };
		ActivityReceiver.register(engine, new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				changes[0]++;
			}
		}, "com.oblavan.base.OBJECT_CHANGED");
		// Opening twice must send exactly one change broadcast, because only the first opening
		// changes the viewed state.
		open(4);
		open(4);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(1, changes[0]);
		// A fresh load from disk shows that the view was saved, not only held in memory.
		assertTrue(Settings.getInstance().loadCircuit(1).controller.getObjectWithId(4).controller.isViewed());
	}

	@Test
	public void fullscreenObjectOpensTheFlipper() {
		// Object 12 returns null and starts GenericFlipperActivity, whose page has one child
		// rather than the title and WebView that object 4 shows.
		assertNull(open(12));
		Activity flipper = TestSupport.startNext(engine);
		assertTrue(flipper instanceof GenericFlipperActivity);
		HtmlObjectView page = (HtmlObjectView) ((ViewGroup) flipper.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(1, page.getChildCount());
		assertTrue(get(12).controller.isViewed());
	}

	@Test
	public void chronoAccumulatesAcrossStartAndStop() throws Exception {
		ChronoObjectView chrono = (ChronoObjectView) open(5);
		// Child 0 shows the time and child 1 is the start/stop button.
		Button toggle = (Button) chrono.getChildAt(1);
		toggle.performClick();
		Thread.sleep(50);
		toggle.performClick();
		// The time is read between runs and again after a pause, to check that it does not grow
		// while stopped.
		long first = get(5).controller.getChronoTime();
		Thread.sleep(50);
		assertEquals(first, get(5).controller.getChronoTime());
		toggle.performClick();
		Thread.sleep(50);
		toggle.performClick();

		long total = get(5).controller.getChronoTime();
		// Each run lasts at least 50 ms. Under 1000 ms the display is 0:00:00 followed by
		// hundredths, so 120 ms shows as 0:00:00.12.
		assertTrue(first >= 50 && total >= first + 50 && total < 1000);
		assertEquals(String.format("0:00:00.%02d", total / 10), ((TextView) chrono.getChildAt(0)).getText().toString());
		// The state is already on disk: a fresh load has the same state string.
		assertEquals(get(5).controller.state, Settings.getInstance().loadCircuit(1).controller.getObjectWithId(5).controller.state);
	}

	@Test
	public void bagReordersByDistanceWhenALocationArrives() {
		// Object 16's list is pushed, and North tower heads it while no position is known.
		engine.pushViewCurrentFlipper(open(16));
		assertEquals("\u25CF North tower", rowText(shown(), 0));

		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(48.79);
		here.setLongitude(2.35);
		// The simulated GPS position lies near the south gate; once idling delivers it, the shown
		// list is reordered by distance.
		shadowOf((LocationManager) engine.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals("\u25CF South gate", rowText(shown(), 0));
	}
}
