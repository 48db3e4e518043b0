/*
 * Holds the play state of one circuit and answers lookups over the circuit's data. fillBag must
 * run first. It puts root objects into bagObjects in the order BagObjectController computes, hangs
 * every other object under its parent, and sets gold. Until then bagObjects is empty, so
 * getObjectWithId, findObjectDynPuzzleContaining and gold find nothing. Object lookups search each
 * root's subtree through its controller. Riddle, answer and role lookups scan the circuit's lists
 * and return the first match, or null.
 */
package com.oblavan.base.gamelogic;

import android.location.Location;

import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.Circuit;
import com.oblavan.base.data.CircuitRiddle;
import com.oblavan.base.data.F3Player;
import com.oblavan.base.data.F3Role;
import com.oblavan.base.data.RiddleAnswer;

import java.util.ArrayList;

/**
 * The player's game on one circuit: the bag (the objects the player holds, roots in bag order),
 * the offline maps and the last known position.
 */
public class CircuitController {
	Circuit circuit;

	public ArrayList<BagObject> bagObjects = new ArrayList<BagObject>();
	public ArrayList<String> offlineMaps = new ArrayList<String>();
	public ArrayList<Integer> wantedOfflineMapIndexes = null;
	public Location lastPlayedGeoloc = null;
	public BagObject gold = null;

	public CircuitController(Circuit circuit) {
		this.circuit = circuit;
	}

	/**
	 * Puts the circuit's objects into the bag: parentID 0 at the root, the others under their
	 * parent.
	 */
	public void fillBag() {
		for (BagObject obj : circuit.objects) {
			if (obj.parentID == 0) {
				// Each root is inserted at its ordered index among the roots already placed, so
				// the list stays sorted as it grows.
				bagObjects.add(BagObjectController.getOrderedInsertIndexOfObject(obj, bagObjects), obj);
			} else {
				// An object whose parentID matches no object is attached to nothing, but it still
				// gets addedToBag below.
				for (BagObject parent : circuit.objects) {
					if (parent.ID == obj.parentID) {
						parent.controller.addChildObject(obj);
						break;
					}
				}
			}
			obj.controller.addedToBag();
		}
		// gold stays null when goldObjectID names no object reachable from the roots.
		gold = getObjectWithId(circuit.goldObjectID);
	}

	public BagObject getObjectWithId(int ID) {
		for (BagObject bo : bagObjects) {
			BagObject found = bo.controller.getObjectWithId(ID);
			if (found != null)
				return found;
		}
		return null;
	}

	public BagObject findObjectDynPuzzleContaining(BagObject obj) {
		for (BagObject bo : bagObjects) {
			BagObject found = bo.controller.findObjectDynPuzzleContaining(obj);
			if (found != null)
				return found;
		}
		return null;
	}

	public CircuitRiddle getRiddleWithId(int ID) {
		for (CircuitRiddle riddle : circuit.riddles) {
			if (riddle.ID == ID)
				return riddle;
		}
		return null;
	}

	public RiddleAnswer getAnswerWithId(int ID) {
		for (RiddleAnswer answer : circuit.answers) {
			if (answer.ID == ID)
				return answer;
		}
		return null;
	}

	public ArrayList<MapAnnotation> getMapAnnotationsLinkingObjectOrRiddle(int objectID, int riddleID, boolean onlyVisible) {
		ArrayList<MapAnnotation> result = new ArrayList<MapAnnotation>();
		for (MapAnnotation annotation : circuit.mapAnnotations) {
			// A riddleID below 0 turns the riddle test off, so a caller passing -1 does not pick
			// up every annotation whose riddleID defaulted to -1.
			if (annotation.objectID == objectID || (riddleID >= 0 && annotation.riddleID == riddleID))
				result.add(annotation);
		}
		return result;
	}

	public void reorderObjectsInArray(ArrayList<BagObject> objects) {
		// The copy is taken before clear so each object can be reinserted, at its ordered index,
		// into the same list the caller still holds.
		ArrayList<BagObject> copy = new ArrayList<BagObject>(objects);
		objects.clear();
		for (BagObject obj : copy)
			objects.add(BagObjectController.getOrderedInsertIndexOfObject(obj, objects), obj);
	}

	public boolean isFuret3() {
		// Only the value 1 counts as true.
		return circuit.furet3 == 1;
	}

	public F3Player f3Player() {
		return circuit.f3Player;
	}

	public F3Role f3Role() {
		// Without a player there is no role, and a roleID that matches no role also gives null.
		if (circuit.f3Player != null) {
			for (F3Role role : circuit.f3Roles) {
				if (role.ID == circuit.f3Player.roleID)
					return role;
			}
		}
		return null;
	}
}
