package com.oblavan.base.components.riddles;

import com.oblavan.base.components.ShowViewActivity;
import com.oblavan.base.data.RiddleAnswer;
import com.oblavan.furetutils.Strings;

/**
 * Stand-in for the drag-and-drop puzzle answer, which is not rebuilt: it shows the answer on a
 * plain screen.
 */
public class DynPuzzleAnswerActivity {
	public static void launch(RiddleAnswer answer, boolean fromRiddle) {
		ShowViewActivity.showText(Strings.join(answer.correctAnswers, "\n"));
	}
}
