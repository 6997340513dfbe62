/*
 * First-in, first-out queue of event objects shared between threads. Every method locks the
 * queue itself, so callers may also synchronize on it and wait on it, as ImageLoader does. add
 * accepts null (ImageLoader's stop marker) and wakes a waiting thread; take waits until an item is
 * there; poll returns null at once when the queue is empty.
 */
package unnamed;

import java.util.Vector;

public final class EventQueue
{
	private Vector items;

	public EventQueue() {
		items = new Vector();
	}

	public final synchronized void add(Object item) {
		items.addElement(item);
		notify();
	}

	/**
	 * Blocks the calling thread until an item is queued, then removes and returns the oldest one.
	 * An interrupt does not end the wait.
	 */
	public final synchronized Object take() {
		while (items.isEmpty()) {
			try {
				wait();
			}
			catch (InterruptedException e) {
			}
		}
		Object item = items.elementAt(0);
		items.removeElementAt(0);
		return item;
	}

	/**
	 * Removes and returns the oldest item, or null when the queue is empty. A queued null is also
	 * returned as null.
	 */
	public final synchronized Object poll() {
		if (items.isEmpty()) {
			return null;
		}
		Object item = items.elementAt(0);
		items.removeElementAt(0);
		return item;
	}

	public final synchronized int size() {
		return items.size();
	}
}
