/*
 * Tracks one held pointer at a time in static slots shared between UI callers and a single worker
 * thread that waits on the singleton's monitor. submit arms the repetition, replace ends it and
 * reports a gesture, and cancel clears every slot and notifies each affected client. The three
 * slots form a small state machine: currentPointer while repeating, pendingPointer after the
 * client took over, and lastPointer once a gesture was reported. Client callbacks are made outside
 * the synchronized blocks.
 */
package unnamed;

import Main.Minuet;

import Views.Pointer;
import Views.PointerClient;

/**
 * Repeats the press of a held pointer. A worker thread reissues the press of
 * the current pointer, first after 500 ms, then every 200 ms for the next
 * eight repetitions, and every 50 ms after that. On the first repetition the
 * pointer's client may take the pointer over as a drag, which stops the
 * repetition.
 */
public final class PointerDispatcher implements Runnable {
	/**
	 * Currently active pointer.
	 */
	private static Pointer currentPointer = null;

	/**
	 * Pointer that its client took over on the first repetition.
	 */
	private static Pointer pendingPointer = null;

	/**
	 * Pointer of the latest gesture reported by <code>replace()</code>.
	 */
	private static Pointer lastPointer = null;

	/**
	 * Counts the amount of repetitions a pointer press has been issued in a
	 * row. Gets reset to 0 when a pointer is submitted, cancelled or taken
	 * over.
	 */
	private static int delayCounter = 0;

	/**
	 * Singleton instance.
	 */
	private static PointerDispatcher instance = null;

	/**
	 * Worker thread repeating the press of the held pointer.
	 */
	private Thread worker;

	/**
	 * Retrieves a handle to the singleton instance.
	 * 
	 * @return A handle to the singleton instance.
	 */
	private static synchronized PointerDispatcher getInstance() {
		// Creating the instance starts the worker, so the first submit, replace or cancel also
		// starts the thread.
		if (PointerDispatcher.instance == null) {
			PointerDispatcher.instance = new PointerDispatcher();
		}
		return PointerDispatcher.instance;
	}

	/**
	 * Constructor. Restricts creation to singleton.
	 */
	private PointerDispatcher() {
		PointerDispatcher.currentPointer = null;
		pendingPointer = null;
		lastPointer = null;
		PointerDispatcher.delayCounter = 0;

		this.worker = new Thread(this);
		// The worker runs one step below normal priority.
		this.worker.setPriority(Thread.NORM_PRIORITY - 1);
		this.worker.start();
	}

	/**
	 * Starts repeating the given pointer, unless another pointer is still
	 * active.
	 */
	public static void submit(Pointer pointer, PointerClient target) {
		// A new press is ignored while any slot is occupied. replace leaves lastPointer set, so
		// cancel or reset must run before another submit takes effect.
		if (PointerDispatcher.currentPointer == null && PointerDispatcher.pendingPointer == null && PointerDispatcher.lastPointer == null) {
			pointer.client = target;

			PointerDispatcher dispatcher = PointerDispatcher.getInstance();
			synchronized (dispatcher) {
				// delayCounter 0 makes the worker's first delay the long one.
				PointerDispatcher.delayCounter = 0;
				PointerDispatcher.currentPointer = pointer;
				PointerDispatcher.pendingPointer = null;
				PointerDispatcher.lastPointer = null;
				dispatcher.notify();
			}
			// The first press is delivered at once on the caller's thread; the worker sends only
			// the repeats.
			target.onPointerPressed(pointer);
		}
	}

	/**
	 * Stops repeating the active pointer and reports the gesture from the
	 * previous pointer to the given one.
	 */
	public static void replace(Pointer pointer, PointerClient target) {
		pointer.client = target;

		PointerDispatcher dispatcher = PointerDispatcher.getInstance();
		final Pointer current = PointerDispatcher.currentPointer;
		Pointer gestureStart;

		synchronized (dispatcher) {
			if (PointerDispatcher.currentPointer == null && PointerDispatcher.pendingPointer == null) {
				if (PointerDispatcher.lastPointer == null) {
					return;
				}
			} else {
				// The gesture start is the taken-over pointer if there is one, otherwise the
				// repeating one. If neither exists, the end pointer of the previous gesture stays
				// in lastPointer and becomes the start, which chains consecutive replace calls.
				PointerDispatcher.lastPointer = PointerDispatcher.currentPointer;
				if (PointerDispatcher.pendingPointer != null) {
					PointerDispatcher.lastPointer = PointerDispatcher.pendingPointer;
				}
				if (PointerDispatcher.currentPointer != null) {
					dispatcher.notify();
				}
				// With currentPointer cleared, the worker's next check after its sleep finds no
				// pointer, so it goes back to waiting.
				PointerDispatcher.pendingPointer = null;
				PointerDispatcher.currentPointer = null;
			}

			if (PointerDispatcher.lastPointer == null) {
				gestureStart = current;
			} else {
				gestureStart = PointerDispatcher.lastPointer;
			}
			// lastPointer now holds the new end pointer, whose client receives both start and end.
			PointerDispatcher.lastPointer = pointer;
		}

		if (gestureStart == null) {
			return;
		}

		if (PointerDispatcher.lastPointer != null) {
			PointerDispatcher.lastPointer.client.onPointerGesture(gestureStart, pointer);
		}
	}

	/**
	 * Drops all pointers and informs their clients.
	 */
	public static void cancel(Pointer pointer, PointerClient target) {
		pointer.client = target;

		PointerClient releaseClient = null;
		PointerClient cancelClient = null;
		PointerClient holdClient = null;

		PointerDispatcher dispatcher = PointerDispatcher.getInstance();
		// Clients are collected under the lock and called after it, each slot with its own
		// callback: release for the repeating pointer, cancel for the taken-over one, and hold for
		// the last gesture. Each callback receives the cancelling pointer.
		synchronized (dispatcher) {
			PointerDispatcher.delayCounter = 0;
			if (PointerDispatcher.currentPointer != null) {
				releaseClient = PointerDispatcher.currentPointer.client;
				PointerDispatcher.currentPointer = null;
			}
			if (PointerDispatcher.pendingPointer != null) {
				cancelClient = PointerDispatcher.pendingPointer.client;
				PointerDispatcher.pendingPointer = null;
			}
			if (PointerDispatcher.lastPointer != null) {
				holdClient = PointerDispatcher.lastPointer.client;
				PointerDispatcher.lastPointer = null;
			}
		}

		if (releaseClient != null) {
			releaseClient.onPointerReleased(pointer);
		}
		if (cancelClient != null) {
			cancelClient.onPointerCancelled(pointer);
		}
		if (holdClient != null) {
			holdClient.onPointerHeld(pointer);
		}
		synchronized (dispatcher) {
			dispatcher.notify();
		}
	}

	/**
	 * Main entry point of worker thread.
	 */
	public final void run() {
		// interrupted makes the wait loop wait once more after an interrupt, even if a pointer is
		// set.
		boolean interrupted = false;
		long delayTime = 0;

		Pointer pointer = null;
		try {
			while (!Minuet.exiting) {
				PointerDispatcher dispatcher = PointerDispatcher.getInstance();
				synchronized (dispatcher) {
					while ((PointerDispatcher.currentPointer == null || interrupted) && !Minuet.exiting) {
						try {
							interrupted = false;
							this.wait();
						} catch (InterruptedException e) {
							interrupted = true;
						}
					}
					if (PointerDispatcher.delayCounter == 0) {
						delayTime = 500;
					} else if (PointerDispatcher.delayCounter <= 8) {
						delayTime = 200;
					} else {
						delayTime = 50;
					}
					// The counter is increased before sleeping, so during the first repetition it
					// reads 1, which the takeover check below tests.
					PointerDispatcher.delayCounter++;
				}
				// end fixes the deadline, so an interrupted sleep resumes only for the remaining
				// time; once that has passed, the loop falls through to dispatch.
				long end = System.currentTimeMillis() + delayTime;
				while (true) {
					if (!Minuet.exiting && PointerDispatcher.currentPointer != null) {
						try {
							interrupted = false;
							Thread.sleep(delayTime);
						} catch (InterruptedException e) {
							delayTime = end - System.currentTimeMillis();
							interrupted = true;
							if (System.currentTimeMillis() < end) {
								// Sleep for the rest of the delay
								continue;
							}
						}
					}

					// Acquire current pointer event
					pointer = null;
					// The pointer is read again under the lock, because replace or cancel may have
					// cleared it during the sleep. A pointer submitted during the sleep has
					// delayCounter reset to 0, so it is not repeated until its own full delay has
					// passed.
					synchronized (dispatcher) {
						if (PointerDispatcher.currentPointer != null && PointerDispatcher.delayCounter > 0) {
							pointer = PointerDispatcher.currentPointer;
						}
					}
					if (pointer == null) {
						break;
					}
					// A client returning true moves the pointer to pendingPointer, and no press is
					// reissued. The slots are set under the lock and only while the pointer is
					// still current: a release or cancel during the callback has already cleared
					// them.
					if (PointerDispatcher.delayCounter == 1 && pointer.client.onPointerDragged(pointer)) {
						// The client takes the pointer over, so stop repeating it
						synchronized (dispatcher) {
							if (PointerDispatcher.currentPointer == pointer) {
								PointerDispatcher.pendingPointer = pointer;
								PointerDispatcher.currentPointer = null;
								PointerDispatcher.delayCounter = 0;
							}
						}
						pointer = null;
					}
					if (pointer != null) {
						// Reissue pointer event
						pointer.client.onPointerPressed(pointer);
					}
					break;
				}
			}
		} catch (Error er) {
			// Any Error leads to a garbage collection. Either way the loop ends, and unless the
			// app is exiting the singleton is dropped, so the next call creates a new worker.
			AppInfo.collectGarbage();
		} catch (Exception e) {
		}
		if (!Minuet.exiting) {
			PointerDispatcher.instance = null;
		}
	}

	/**
	 * Resets the pointer dispatching.
	 */
	public static void reset() {
		// Unlike cancel, no client is told, the worker is not woken and delayCounter is left as it
		// is.
		PointerDispatcher.currentPointer = null;
		PointerDispatcher.pendingPointer = null;
		PointerDispatcher.lastPointer = null;
	}
}
