package com.oblavan.base.gamelogic;

import com.oblavan.base.data.BagObject;
import com.oblavan.utils.JDPEventLogger;

/**
 * Reports the objects the player opens. The statistics server is not rebuilt: the report goes to
 * the event log.
 */
public class ObjectReportManager {
	private static ObjectReportManager instance = null;

	public static ObjectReportManager getInstance() {
		if (instance == null)
			instance = new ObjectReportManager();
		return instance;
	}

	public void sendLog(BagObject object) {
		JDPEventLogger.getInstance().addEvent("Object opened : " + object.circuit.ID + "/" + object.ID);
	}
}
