/*
 * Defines the contract that AndroidEventManager fills. Runners and listeners both register per
 * code, and runEvent, pushEvent or pushEventEx start a run.
 */
package com.garbenor.core;

/**
 * Runs event codes through their registered runners and tells the listeners of each code when a
 * run ends.
 */
public abstract class EventManager {

	public interface OnEventListener {
		void onEventRunEnd(Event event);
	}

	public interface OnEventRunner {
		/**
		 * May throw; AndroidEventManager turns the exception into a failed event.
		 */
		void onEventRun(Event event) throws Exception;
	}

	public abstract void registerEventRunner(int code, OnEventRunner runner);

	public abstract void addEventListener(int code, OnEventListener listener, boolean bWeak);

	public abstract void removeEventListener(int code, OnEventListener listener);

	public abstract Event runEvent(int code, Object... params);

	public abstract void pushEvent(int code, Object... params);

	public abstract void pushEventEx(int code, OnEventListener listener, Object... params);
}
