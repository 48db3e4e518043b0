package com.oblavan.base.gamelogic;

/**
 * Base of the controllers that read their data's options.
 */
public abstract class BaseController {
	protected DataOptionsManager optionsManager = null;

	protected abstract DataOptionsManager getDataOptionsManager();
}
