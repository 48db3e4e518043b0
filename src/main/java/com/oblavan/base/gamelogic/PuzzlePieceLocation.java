/*
 * Holds one piece's index and position. writeExternal and readExternal must keep the same order
 * (an int, then two floats), because the stream carries no field names.
 */
package com.oblavan.base.gamelogic;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Where the player left one piece of an image puzzle.
 */
public class PuzzlePieceLocation {
	public int pieceIndex;
	public float x;
	public float y;

	public PuzzlePieceLocation() {
	}

	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(pieceIndex);
		out.writeFloat(x);
		out.writeFloat(y);
	}

	public void readExternal(ObjectInput in) throws IOException {
		pieceIndex = in.readInt();
		x = in.readFloat();
		y = in.readFloat();
	}
}
