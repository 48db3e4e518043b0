/*
 * Copies the riddle's lock state when built and then tracks it on its own; unlock sets it to
 * unlocked.
 */
package com.oblavan.base.gamelogic;

import com.oblavan.base.data.CircuitRiddle;

public class CircuitRiddleController {
	boolean locked;

	public CircuitRiddleController(CircuitRiddle riddle) {
		locked = riddle.locked;
	}

	public boolean isLocked() {
		return locked;
	}

	public void unlock(String answer) {
		locked = false;
	}
}
