/*
 * Handles the main action for one circuit. If Settings reports the circuit as owned and
 * downloaded, the action is play; otherwise it is download, and the label and icon follow the same
 * test. Download and restart start an asynchronous CircuitDownloader with this object as the
 * callback. resultCircuit then swaps in the loaded circuit, broadcasts a library change and starts
 * play. The downloading flag is set just before a download starts and is cleared only in that
 * callback.
 */
package com.oblavan.base.gamelogic;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.oblavan.base.AppManager;
import com.oblavan.base.PlayingManager;
import com.oblavan.base.Settings;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.base.network.CircuitDownloader;
import com.oblavan.utils.JDPEventLogger;
import com.verazane.baladenigm.ui.ConnexionActivity;

public class CircuitActions implements CircuitDownloader.ResultCircuit {
	public CircuitShort circuit;
	int fromPlayerId = -1;
	protected boolean downloading = false;
	
	public CircuitActions(CircuitShort circuitShort, int fromPlayerID) {
		circuit = circuitShort;
		fromPlayerId = fromPlayerID;
	}
	
	public String getActionText() {		
		String text;
		if (Settings.getInstance().isCircuitOwnedAndDownloaded(circuit.ID)) {
			text = Settings.getString("jdp_Play");
		}
		else {
			text = Settings.getString("jdp_Download");
			if (circuit.downloadSize > 0) {
				// On affiche la taille :
				int sizeInMB = circuit.downloadSize / (1024*1024);
				sizeInMB = sizeInMB < 1 ? 1 : sizeInMB;
				text += " (" + sizeInMB + "MB)";
			}
		}
		return text;
	}
	
	public Drawable getActionDrawable(boolean cell) {
		Drawable drw;
		if (Settings.getInstance().isCircuitOwnedAndDownloaded(circuit.ID)) {
			if (cell)
				drw = Settings.getDrawable("jdp_cellplaybutton");
			else
				drw = Settings.getDrawable("jdp_circuitplaybutton");
		}
		else {
			if (cell)
				drw = Settings.getDrawable("jdp_celldownloadbutton");
			else
				drw = Settings.getDrawable("jdp_circuitdownloadbutton");
		}
		return drw;
	}
	
	public void actionPlay() {
		JDPEventLogger.getInstance().addEvent("Launch game : "+circuit.ID);
		PlayingManager.getInstance().launchGame(circuit.ID,null,false);	
	}
	
	public void actionRestart() {
		JDPEventLogger.getInstance().addEvent("Restart download : "+circuit.ID);
		// Set before the request, so isDownloading is already true while the async download runs.
		downloading = true;
		CircuitDownloader dwld = new CircuitDownloader(Settings.getInstance().applicationContext,circuit.ID,null,circuit.test,fromPlayerId);
		dwld.asyncCircuitDownload(Settings.getInstance().topActivity(),2, this);
	}
	
	public boolean isDownloading() {
		return downloading;
	}
	
	public void actionDownload() {
		// A priced, non-test circuit in this app opens the connection screen instead of
		// downloading, and downloading stays false.
		if (AppManager.getInstance().isAppVerazane() && circuit.test <= 0 && !circuit.price.equals("")) {
			// connexion active ?
			ConnexionActivity.launchFrom(Settings.getInstance().topActivity());
		}
		else {
			downloading = true;
			JDPEventLogger.getInstance().addEvent("Download game : "+circuit.ID);
			CircuitDownloader dwld = new CircuitDownloader(Settings.getInstance().applicationContext,circuit.ID,null,circuit.test,fromPlayerId);
			dwld.asyncCircuitDownload(Settings.getInstance().topActivity(),1,this);
		}
	}

	@Override
	public void resultCircuit(Circuit loadedCircuit) {
		downloading = false;
		if (loadedCircuit != null) {
			// Replacing the short record with the loaded circuit means later calls use the
			// downloaded data.
			circuit = loadedCircuit;
			Intent intent = new Intent();
			intent.setAction("com.oblavan.base.LIBRARY_CHANGED");
			Settings.getInstance().topActivity().sendBroadcast(intent);
			// When the portal is on top and was started from an intent URI, checkIntentUriData can
			// take over; if it returns true, play is not launched here.
			if (Settings.getInstance().portalActivity != null &&
					Settings.getInstance().topActivity() == Settings.getInstance().portalActivity &&
					Settings.getInstance().portalActivity.isLaunchedWithIntentUri()) {
				if (Settings.getInstance().portalActivity.checkIntentUriData())
					return;
			}
			actionPlay();
		}
		else {
			// pb de download => on ferme l'appli !!
			if (Settings.getInstance().portalActivity != null && !Settings.getInstance().portalActivity.isShowable()) {
				Settings.getInstance().portalActivity.finish();
			}
		}
		
	}
	
	/**
	 * Uses the same ownership test as getActionText and getActionDrawable, so a click does what
	 * the label says.
	 */
	public void defaultAction() {
		if (Settings.getInstance().isCircuitOwnedAndDownloaded(circuit.ID)) {
			actionPlay();
		}
		else {
			actionDownload();
		}		
	}
	
	/**
	 * The listener calls defaultAction when clicked, so ownership is checked at click time, not
	 * when the listener is built.
	 */
	public View.OnClickListener getActionClickListener() {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				defaultAction();	
			}
		};
	}

}
