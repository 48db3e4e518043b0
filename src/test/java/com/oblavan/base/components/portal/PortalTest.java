/*
 * Runs the portal screen under Robolectric against a local HTTP server that is started before and
 * stopped after each test. Each test opens the activity, either plainly or with a jdpcircuit URI,
 * and waits for the card list to fill. It then clicks a card button or calls its actions and
 * checks the files written on disk, the button text, the next started activity and the playing
 * manager's circuit. The Settings, PlayingManager and AppManager instances persist between tests,
 * so the flavour flag is reset in the teardown.
 */
package com.oblavan.base.components.portal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.oblavan.TestSupport;
import com.oblavan.base.AppManager;
import com.oblavan.base.EngineActivity;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.base.gamelogic.CircuitActions;
import com.sun.net.httpserver.HttpServer;
import com.verazane.baladenigm.ui.ConnexionActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PortalTest {
	HttpServer server;
	PortalActivity portal;

	@Before
	public void startServer() throws Exception {
		// The circuits the portal lists and downloads come from this server, so it must be up
		// before any test opens the activity.
		server = TestSupport.startServer();
	}

	@After
	public void stopServer() {
		server.stop(0);
		// AppManager is a single shared instance and one test sets this flag to true, so it is
		// reset here to keep it from reaching later tests.
		AppManager.getInstance().appVerazane = false;
	}

	/**
	 * setup() runs the activity through its start-up lifecycle. The list fills asynchronously from
	 * the server, so this polls until at least one card exists.
	 */
	void open(Intent intent) throws Exception {
		portal = Robolectric.buildActivity(PortalActivity.class, intent).setup().get();
		TestSupport.waitFor(() -> portal.list.getChildCount() > 0);
	}

	/**
	 * The index must be below the list's child count, and every child must be a GameView for the
	 * cast to hold.
	 */
	GameView card(int index) {
		return (GameView) portal.list.getChildAt(index);
	}

	@Test
	public void libraryListsTheServerCircuits() throws Exception {
		open(new Intent());
		assertEquals(2, portal.list.getChildCount());
		// The two cards show their download sizes, 1MB and 2MB, before anything has been fetched.
		assertEquals("Download (1MB)", card(0).button.getText().toString());
		assertEquals("Download (2MB)", card(1).button.getText().toString());
	}

	@Test
	public void downloadFetchesTheCircuitThenPlaysIt() throws Exception {
		open(new Intent());
		// The actions are captured before the click so the same object can be polled once the
		// download finishes.
		CircuitActions actions = card(0).actions;
		card(0).button.performClick();
		// The flag is already true right after the click, so the download runs in the background
		// and is awaited on the next line.
		assertTrue(actions.isDownloading());
		TestSupport.waitFor(() -> !actions.isDownloading());

		assertTrue(Settings.getInstance().getFilesDirectory(new CircuitShort(1), "blue.png").exists());
		assertEquals("Play", card(0).button.getText().toString());
		assertTrue(actions.circuit instanceof Circuit);
		// A finished download changes the label to Play and also launches the engine on that
		// circuit without a second click.
		assertEquals(EngineActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, PlayingManager.getInstance().circuit.ID);
	}

	@Test
	public void failedDownloadClosesAPortalOpenedForItsUri() throws Exception {
		// Opening for a URI whose circuit is 99 makes the download fail, and the portal is then
		// expected to close itself.
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("jdpcircuit://circuit/99")));
		// A portal opened for a URI is not shown, unlike one opened with an empty intent.
		assertFalse(portal.isShowable());
		TestSupport.waitFor(() -> portal.isFinishing());

		assertTrue(portal.isFinishing());
		assertFalse(Settings.getInstance().isCircuitOwnedAndDownloaded(99));
		// After the failure, nothing is launched and the circuit is not recorded as downloaded.
		assertNull(shadowOf(portal).getNextStartedActivity());
	}

	@Test
	public void restartKeepsTheFilesAlreadyThere() throws Exception {
		open(new Intent());
		// The file is written before the restart so the test can check that the restart leaves
		// existing content alone.
		File kept = Settings.getInstance().getFilesDirectory(new CircuitShort(1), "red.png");
		kept.getParentFile().mkdirs();
		Files.write(kept.toPath(), "kept".getBytes());

		CircuitActions actions = card(0).actions;
		actions.actionRestart();
		assertTrue(actions.isDownloading());
		TestSupport.waitFor(() -> !actions.isDownloading());

		assertTrue(Settings.getInstance().isCircuitOwnedAndDownloaded(1));
		assertEquals("kept", new String(Files.readAllBytes(kept.toPath())));
		// The restart still fetches files that were absent, such as map.png, while red.png keeps
		// its "kept" content.
		assertTrue(Settings.getInstance().getFilesDirectory(new CircuitShort(1), "map.png").exists());
	}

	@Test
	public void uriOfACircuitNotDownloadedDownloadsThenPlaysIt() throws Exception {
		open(new Intent(Intent.ACTION_VIEW, Uri.parse("jdpcircuit://circuit/1")));
		// Both the download and the hand-off to the playing manager must finish before the
		// assertions run.
		TestSupport.waitFor(() -> Settings.getInstance().isCircuitOwnedAndDownloaded(1) && PlayingManager.getInstance().circuit != null);

		assertEquals(EngineActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, PlayingManager.getInstance().circuit.ID);
		// Unlike the failure case, a successful URI download leaves the portal open.
		assertFalse(portal.isFinishing());
	}

	@Test
	public void paidCircuitOpensTheSignInScreenInTheVerazaneFlavour() throws Exception {
		// The stopServer teardown resets this flag.
		AppManager.getInstance().appVerazane = true;
		open(new Intent());
		card(1).button.performClick();

		assertEquals(ConnexionActivity.class.getName(), shadowOf(portal).getNextStartedActivity().getComponent().getClassName());
		// In this flavour, clicking the second card opens the sign-in screen instead of starting a
		// download, so nothing is stored for circuit 2.
		assertFalse(card(1).actions.isDownloading());
		assertFalse(Settings.getInstance().isCircuitOwnedAndDownloaded(2));
	}
}
