/*
 * Builds an answer from its JSON entry (ID, type and the correct answers) and attaches a
 * controller that keeps a reference back to it.
 */
package com.oblavan.base.data;

import com.oblavan.base.gamelogic.RiddleAnswerController;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

public class RiddleAnswer {
	public int ID;
	public int type;
	public ArrayList<String> correctAnswers = new ArrayList<String>();
	public RiddleAnswerController controller;

	public RiddleAnswer(JSONObject json) {
		ID = json.optInt("ID");
		type = json.optInt("type");
		// When correctAnswers is absent or is not an array, arr is null and the list stays empty.
		JSONArray arr = json.optJSONArray("correctAnswers");
		for (int i = 0; arr != null && i < arr.length(); i++)
			correctAnswers.add(arr.optString(i));
		controller = new RiddleAnswerController(this);
	}
}
