/*
 * Builds a circuit card whose button text, background and click behaviour all come from a
 * CircuitActions made for the circuit and the given player ID. The cell flag is passed on to
 * choose the background, and the actions and the button are kept in public fields.
 */
package com.oblavan.base.components.portal;

import android.content.Context;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.oblavan.base.data.BagObject;
import com.oblavan.base.data.CircuitShort;
import com.oblavan.base.gamelogic.CircuitActions;

/**
 * A circuit card: its name and a button that plays or downloads it.
 */
public class GameView extends LinearLayout {
	public CircuitActions actions;
	public Button button;

	public GameView(Context context, CircuitShort circuit, boolean cell, int fromPlayerID, BagObject fromObject,
			boolean showDetails, String message, int position) {
		super(context);
		setOrientation(VERTICAL);
		actions = new CircuitActions(circuit, fromPlayerID);

		TextView name = new TextView(context);
		name.setText(circuit.name);
		addView(name);

		button = new Button(context);
		button.setText(actions.getActionText());
		button.setBackground(actions.getActionDrawable(cell));
		button.setTextColor(0xFFFFFFFF);
		button.setOnClickListener(actions.getActionClickListener());
		addView(button);
	}
}
