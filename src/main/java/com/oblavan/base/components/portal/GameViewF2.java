package com.oblavan.base.components.portal;

import android.content.Context;

import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.CircuitShort;

/**
 * The circuit card of the Furet2 flavour.
 */
public class GameViewF2 extends GameView {
	/**
	 * Builds the plain card with showDetails false, an empty message and position -1. fromObject
	 * is passed on unchanged.
	 */
	public GameViewF2(Context context, CircuitShort circuit, boolean cell, int fromPlayerID, BagObject fromObject) {
		super(context, circuit, cell, fromPlayerID, fromObject, false, "", -1);
	}
}
