/*
 * Runs one game. onCreate takes the circuit that PlayingManager holds, registers itself there and
 * shows the circuit's bag as the first child of a ViewFlipper used as a stack, where each pushed
 * view becomes the displayed last child. Location updates run between onResume and onPause once
 * fine location is granted. Each fix is stored on the circuit controller and, when
 * bagOrderPoiDistance is positive, the bag is reordered and OBJECT_CHANGED is broadcast so bag
 * lists redraw. Riddles and maps are shown by pushing further views.
 */
package com.oblavan.base;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.oblavan.base.components.imagezoom.OfflineMapGallery;
import com.oblavan.base.components.imagezoom.OfflineMapGallery.OfflineMapGalleryImageDefinition;
import com.oblavan.base.components.objects.BagObjectsView;
import com.oblavan.base.components.objects.HtmlObjectView;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;

import java.util.ArrayList;

/**
 * The game screen: the current circuit's bag, and the views pushed over it in a flipper. The back
 * key pops the last pushed view. The player's position reorders the bag when the circuit asks for
 * it.
 */
public class EngineActivity extends Activity implements LocationListener {
	ViewFlipper flipper;
	Circuit circuit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is registered before the bag view is built, because a bag row's tap pushes only
		// when PlayingManager holds an engine activity.
		PlayingManager.getInstance().engineActivity = this;
		circuit = PlayingManager.getInstance().circuit;
		flipper = new ViewFlipper(this);
		setContentView(flipper);
		pushViewCurrentFlipper(new BagObjectsView(this, circuit.controller.bagObjects));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Permission is requested on every resume until it is granted. onRequestPermissionsResult
		// ignores the request code and looks only at the first result.
		if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
			startLocationUpdates();
		else
			requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION }, 1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			startLocationUpdates();
	}

	/**
	 * Asks for GPS fixes at most every 1000 ms and only after a move of at least 1 metre. onPause
	 * removes them again.
	 */
	void startLocationUpdates() {
		((LocationManager) getSystemService(LOCATION_SERVICE)).requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 1, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((LocationManager) getSystemService(LOCATION_SERVICE)).removeUpdates(this);
	}

	@Override
	public void onLocationChanged(Location location) {
		circuit.controller.lastPlayedGeoloc = location;
		if (circuit.bagOrderPoiDistance > 0) {
			// Each object's controller reorders first, and then the circuit controller reorders
			// the bag list itself, so the refresh that the broadcast triggers sees the new order.
			for (BagObject obj : circuit.controller.bagObjects)
				obj.controller.reorderObjects();
			circuit.controller.reorderObjectsInArray(circuit.controller.bagObjects);
			ActivityReceiver.fireEvent("com.oblavan.base.OBJECT_CHANGED");
		}
	}

	public void pushViewCurrentFlipper(View view) {
		flipper.addView(view);
		flipper.setDisplayedChild(flipper.getChildCount() - 1);
	}

	@Override
	public void onBackPressed() {
		// The first child, the bag, is never popped, and with only it left the activity closes as
		// usual. For example, with 3 children the third is removed and the second is shown.
		if (flipper.getChildCount() > 1) {
			flipper.removeViewAt(flipper.getChildCount() - 1);
			flipper.setDisplayedChild(flipper.getChildCount() - 1);
		} else
			super.onBackPressed();
	}

	public void pushRiddleCurrentFlipper(CircuitRiddle riddle) {
		if (riddle.controller.isLocked()) {
			TextView text = new TextView(this);
			text.setText(Settings.getString("jdp_RiddleLocked"));
			pushViewCurrentFlipper(text);
		} else {
			WebView web = HtmlObjectView.createWebView(this, circuit, riddle.html);
			pushViewCurrentFlipper(web);
		}
	}

	/**
	 * Shows the circuit's offline maps, only the wanted ones when an object chose some.
	 */
	public void showMap(boolean animated, boolean offline) {
		ArrayList<OfflineMapGalleryImageDefinition> defs = new ArrayList<OfflineMapGalleryImageDefinition>();
		ArrayList<String> maps = circuit.controller.offlineMaps;
		for (int i = 0; i < maps.size(); i++) {
			// A null index list shows every map. For example, maps [a, b, c] with wanted {0, 2}
			// show a and c.
			if (circuit.controller.wantedOfflineMapIndexes == null || circuit.controller.wantedOfflineMapIndexes.contains(i))
				defs.add(new OfflineMapGalleryImageDefinition(maps.get(i), false, false));
		}
		pushViewCurrentFlipper(new OfflineMapGallery(this, defs, null, 0, 0));
	}
}
