/*
 * On create it registers itself in Settings, redraws on LIBRARY_CHANGED, and fetches the catalogue
 * on a background thread before showing one GameView per circuit on the UI thread. Once the
 * catalogue is in, a launch URI is handled. If that circuit is already downloaded the game starts;
 * otherwise a download starts, using the catalogue entry when one is listed. A failed fetch is
 * logged and leaves the list empty.
 */
package com.oblavan.base.components.portal;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.oblavan.base.ActivityReceiver;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.base.gamelogic.CircuitActions;
import com.oblavan.base.network.CircuitDownloader;
import com.oblavan.utils.Debug;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The library: a card for each circuit of the server's catalogue. Started with a circuit URI
 * (jdpcircuit://circuit/ID), it plays that circuit, downloading it first when needed.
 */
public class PortalActivity extends Activity {
	ArrayList<CircuitShort> circuits = new ArrayList<CircuitShort>();
	LinearLayout list;

	BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showCircuits();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.getInstance().portalActivity = this;
		list = new LinearLayout(this);
		list.setOrientation(LinearLayout.VERTICAL);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(list);
		setContentView(scroll);
		ActivityReceiver.register(this, receiver, "com.oblavan.base.LIBRARY_CHANGED");
		loadCatalogue();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}

	void loadCatalogue() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<CircuitShort> loaded = new ArrayList<CircuitShort>();
				try {
					byte[] text = CircuitDownloader.fetch(CircuitDownloader.serverBaseUrlString + "/circuits.json");
					loaded = CircuitShort.readCatalogue(new String(text, StandardCharsets.UTF_8));
				} catch (Exception e) {
					Debug.error(Debug.DOWNLOAD, "Cannot load the catalogue : " + e);
				}
				// A final copy is needed for the inner Runnable, and on failure it stays the empty
				// list.
				final ArrayList<CircuitShort> result = loaded;
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						circuits = result;
						showCircuits();
						// The URI is handled only after the catalogue has arrived, so that
						// findCircuit can return the listed entry instead of a bare one.
						if (isLaunchedWithIntentUri() && !checkIntentUriData())
							new CircuitActions(findCircuit(getIntentCircuitID()), -1).actionDownload();
					}
				});
			}
		}).start();
	}

	void showCircuits() {
		list.removeAllViews();
		for (CircuitShort circuit : circuits)
			list.addView(new GameView(this, circuit, true, -1, null, false, "", -1));
	}

	CircuitShort findCircuit(int id) {
		for (CircuitShort circuit : circuits) {
			if (circuit.ID == id)
				return circuit;
		}
		// An ID missing from the catalogue gets a new CircuitShort built from that ID alone.
		return new CircuitShort(id);
	}

	int getIntentCircuitID() {
		Uri uri = getIntent().getData();
		try {
			return Integer.parseInt(uri.getLastPathSegment());
		} catch (Exception e) {
			return -1;
		}
	}

	public boolean isLaunchedWithIntentUri() {
		return getIntent().getData() != null && getIntentCircuitID() >= 0;
	}

	/**
	 * Plays the URI's circuit when it is downloaded.
	 */
	public boolean checkIntentUriData() {
		int id = getIntentCircuitID();
		if (Settings.getInstance().isCircuitOwnedAndDownloaded(id)) {
			PlayingManager.getInstance().launchGame(id, null, false);
			return true;
		}
		return false;
	}

	/**
	 * False when the portal was started only to open a URI.
	 */
	public boolean isShowable() {
		return !isLaunchedWithIntentUri();
	}
}
