package com.oblavan.base.gamelogic;

import com.oblavan.base.components.ShowViewActivity;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.furetutils.Strings;

public class RiddleAnswerController {
	RiddleAnswer answer;

	public RiddleAnswerController(RiddleAnswer answer) {
		this.answer = answer;
	}

	/**
	 * Stand-in: augmented reality needs a renderer and a device, so this only shows the answer on
	 * a plain screen.
	 */
	public void launchAR() {
		ShowViewActivity.showText(Strings.join(answer.correctAnswers, "\n"));
	}
}
