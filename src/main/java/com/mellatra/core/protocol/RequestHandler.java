package com.mellatra.core.protocol;

/**
 * Told when an action that was asked for starts.
 */
public interface RequestHandler {
	void onStart();
}
