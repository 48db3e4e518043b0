/*
 * Checks circuit 1 as loaded from the stub server files. It covers how the circuit file fills the
 * bag, whether progress survives a save and a new load, how bag order is computed, and whether
 * readExternal accepts a shorter stream. Before each test the circuit is copied into place and
 * loaded fresh, so each test starts from the file's state rather than from another test's changes.
 */
package com.oblavan.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;

import com.oblavan.TestSupport;
import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.gamelogic.BagObjectController;
import com.oblavan.base.gamelogic.PuzzlePieceLocation;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class CircuitTest {
	Circuit circuit;

	@Before
	public void load() throws Exception {
		TestSupport.installCircuit(1);
		circuit = Settings.getInstance().loadCircuit(1);
	}

	BagObject get(int id) {
		return circuit.controller.getObjectWithId(id);
	}

	@Test
	public void circuitFileFillsTheBag() {
		// Only roots are listed here. Objects 2 and 3 hang under object 1, and objects 14 and 15
		// hang under object 16.
		assertEquals("1 4 5 6 7 8 9 10 11 12 13 16", TestSupport.ids(circuit.controller.bagObjects));
		assertEquals("2 3", TestSupport.ids(get(1).controller.childObjects));
		// Children also get addedToBag during fillBag, so added is 1 for object 2.
		assertEquals(1, get(2).controller.added);
		assertEquals(13, circuit.controller.gold.ID);
		assertEquals("red", circuit.controller.getAnswerWithId(1).correctAnswers.get(0));
		assertTrue(circuit.controller.getRiddleWithId(1).controller.isLocked());
		// The file holds no riddle 5, so the lookup gives null.
		assertNull(circuit.controller.getRiddleWithId(5));
		assertEquals("[map.png, red.png]", circuit.controller.offlineMaps.toString());
		assertEquals(2, get(10).linkedCircuit.ID);
	}

	@Test
	public void progressSurvivesSaveAndNewLoad() throws Exception {
		get(4).controller.readStart();
		get(5).controller.startChrono();
		get(5).controller.stopChrono();
		get(13).value = 42;
		PuzzlePieceLocation piece = new PuzzlePieceLocation();
		piece.x = 3.5f;
		get(11).controller.puzzlePieces.add(piece);
		get(16).controller.childObjects.remove(0);
		// The chrono state is captured after stop so it can be compared as a string with the
		// reloaded state.
		String chronoState = get(5).controller.state;
		// The new load must read the saved progress over the defaults in the circuit file.
		Settings.getInstance().saveCircuitProgress(circuit);

		circuit = Settings.getInstance().loadCircuit(1);
		assertTrue(get(4).controller.isViewed());
		// Object 6 was never opened, so it must stay unviewed after the reload.
		assertFalse(get(6).controller.isViewed());
		assertEquals(chronoState, get(5).controller.state);
		assertEquals(42, circuit.controller.gold.value);
		assertEquals(3.5f, get(11).controller.puzzlePieces.get(0).x, 0);
		// Removing child 14 at index 0 leaves 15, and the reload keeps that removal.
		assertEquals("15", TestSupport.ids(get(16).controller.childObjects));
	}

	@Test
	public void bagOrderByOrderThenByDistanceInGeoGroup() throws Exception {
		ArrayList<BagObject> objects = new ArrayList<BagObject>();
		for (int order : new int[] { 1, 3, 3, 5 })
			objects.add(new BagObject(new JSONObject("{\"order\":" + order + "}"), circuit));
		// An equal order goes after the existing equal ones: in 1, 3, 3, 5, order 3 lands at index
		// 3, between the second 3 and the 5.
		assertEquals(3, BagObjectController.getOrderedInsertIndexOfObject(new BagObject(new JSONObject("{\"order\":3}"), circuit), objects));
		// Inserting into an empty list gives index 0.
		assertEquals(0, BagObjectController.getOrderedInsertIndexOfObject(objects.get(0), new ArrayList<BagObject>()));

		// Without a position the geo group keeps its order; near the south gate it comes first
		assertEquals("14 15", TestSupport.ids(get(16).controller.childObjects));
		Location here = new Location("test");
		here.setLatitude(48.79);
		here.setLongitude(2.35);
		circuit.controller.lastPlayedGeoloc = here;
		get(16).controller.reorderObjects();
		assertEquals("15 14", TestSupport.ids(get(16).controller.childObjects));
		// With the position set, reinserting the roots leaves them in the same order.
		circuit.controller.reorderObjectsInArray(circuit.controller.bagObjects);
		assertEquals("1 4 5 6 7 8 9 10 11 12 13 16", TestSupport.ids(circuit.controller.bagObjects));
	}

	@Test
	public void readExternalOfAnOlderVersionKeepsDefaults() throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeInt(4);
		out.writeInt(1);
		out.writeInt(2);
		out.writeInt(1);
		out.writeInt(3);
		out.writeInt(7);
		out.writeInt(0);
		out.writeInt(9);
		out.writeUTF("5|0|100");
		out.close();

		// Object 1 had children 2 and 3. After the read only 3 remains, so the stream's child list
		// replaces the loaded one.
		BagObjectController controller = get(1).controller;
		controller.readExternal(new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())));
		assertEquals("3", TestSupport.ids(controller.childObjects));
		assertEquals(7, get(1).value);
		assertEquals(9, get(1).type2);
		assertEquals(5, controller.getChronoTime());
		// Fields the stream does not carry keep their defaults, -1 and the empty string.
		assertEquals(-1, controller.rewardedAtQuestionId);
		assertEquals("", controller.rewardedAtUnlockedQuestions);
	}
}
