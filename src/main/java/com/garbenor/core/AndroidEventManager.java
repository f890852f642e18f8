/*
 * Maps each event code to one runner and to a list of listeners, held in two SparseArrays guarded
 * by the instance's lock. Both runEvent and pushEventEx go through execute, which builds the Event
 * and calls the runner outside the lock. They then go through notifyEnd, which moves to the main
 * looper before calling listeners. A code must have its runner registered before it runs; a code
 * with no runner still ends, with isSuccess false.
 */
package com.garbenor.core;

import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The event manager of the app: runEvent runs at once in the caller's thread, pushEvent on a worker
 * thread; listeners hear of the end on the main thread.
 */
public class AndroidEventManager extends EventManager {

	private static AndroidEventManager sInstance;

	private final SparseArray<OnEventRunner> mRunners = new SparseArray<OnEventRunner>();
	private final SparseArray<List<Object>> mListeners = new SparseArray<List<Object>>();
	/**
	 * A cached pool gives each pushed event an idle or new thread, so pushes run side by side and
	 * can end in any order.
	 */
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized AndroidEventManager getInstance() {
		if (sInstance == null) {
			sInstance = new AndroidEventManager();
		}
		return sInstance;
	}

	@Override
	public synchronized void registerEventRunner(int code, OnEventRunner runner) {
		// A second runner for the same code replaces the first.
		mRunners.put(code, runner);
	}

	/**
	 * A weak listener is held through a WeakReference, for views that never remove themselves.
	 */
	@Override
	public synchronized void addEventListener(int code, OnEventListener listener, boolean bWeak) {
		List<Object> listeners = mListeners.get(code);
		if (listeners == null) {
			listeners = new ArrayList<Object>();
			mListeners.put(code, listeners);
		}
		// findListener matches plain and weak entries alike, so a listener is stored once per code
		// and its first bWeak choice holds.
		if (findListener(listeners, listener) < 0) {
			listeners.add(bWeak ? new WeakReference<OnEventListener>(listener) : listener);
		}
	}

	@Override
	public synchronized void removeEventListener(int code, OnEventListener listener) {
		List<Object> listeners = mListeners.get(code);
		if (listeners != null) {
			int index = findListener(listeners, listener);
			if (index >= 0) {
				listeners.remove(index);
			}
		}
	}

	@Override
	public Event runEvent(int code, Object... params) {
		Event event = execute(code, params);
		// Called on the main thread, listeners hear of the end before runEvent returns. From
		// another thread they hear later, through a posted message.
		notifyEnd(event, null);
		return event;
	}

	@Override
	public void pushEvent(int code, Object... params) {
		pushEventEx(code, null, params);
	}

	/**
	 * With a listener, only that listener hears of the end; without, the code's listeners do.
	 */
	@Override
	public void pushEventEx(final int code, final OnEventListener listener, final Object... params) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				notifyEnd(execute(code, params), listener);
			}
		});
	}

	private Event execute(int code, Object[] params) {
		Event event = new Event(code, params);
		OnEventRunner runner;
		synchronized (this) {
			// Only the lookup is locked, so a slow runner does not block registration or listener
			// changes.
			runner = mRunners.get(code);
		}
		if (runner != null) {
			try {
				runner.onEventRun(event);
			} catch (Exception e) {
				e.printStackTrace();
				event.setSuccess(false);
				event.setFailMessage(e.getMessage());
			}
		}
		return event;
	}

	private void notifyEnd(final Event event, final OnEventListener listener) {
		if (Looper.myLooper() != Looper.getMainLooper()) {
			// Re-enters this method on the main thread, where the check then passes.
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					notifyEnd(event, listener);
				}
			});
			return;
		}
		if (listener != null) {
			listener.onEventRunEnd(event);
			return;
		}
		// Listeners are copied under the lock and called after it is released, so a listener may
		// add or remove listeners during its callback. Cleared weak entries are skipped but left
		// in the list.
		List<OnEventListener> targets = new ArrayList<OnEventListener>();
		synchronized (this) {
			List<Object> listeners = mListeners.get(event.getEventCode());
			if (listeners != null) {
				for (Object o : listeners) {
					OnEventListener l = o instanceof WeakReference ? ((WeakReference<OnEventListener>) o).get() : (OnEventListener) o;
					if (l != null) {
						targets.add(l);
					}
				}
			}
		}
		for (OnEventListener l : targets) {
			l.onEventRunEnd(event);
		}
	}

	private static int findListener(List<Object> listeners, OnEventListener listener) {
		for (int i = 0; i < listeners.size(); i++) {
			Object o = listeners.get(i);
			if (o == listener || (o instanceof WeakReference && ((WeakReference<?>) o).get() == listener)) {
				return i;
			}
		}
		return -1;
	}
}
