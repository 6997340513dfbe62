/*
 * Turns a held key into repeated press events with one shared worker thread and static state
 * guarded by the singleton's monitor. postKey sends an immediate press, stores the key as
 * pendingKey and wakes the worker; the worker sleeps a delay that shortens as repeats accumulate
 * and then sends the press again. On the first repeat the client may claim the key through
 * onKeyRepeated, which moves it to activeKey and stops the repeating. cancelKey clears both slots
 * and reports the release to the pending key's client.
 */
package unnamed;

import Main.Minuet;

import Views.Key;
import Views.KeyClient;

import javax.microedition.lcdui.Canvas;

/**
 * This class acts as a long-running activator for repeated key events coming from a view. Once a key press is posted to the KeyRepeater, it will send an activation event with the speed of a long key repeat
 * on receiving the key and will continue sending those events until the key is released.
 */
public final class KeyRepeater implements Runnable {

	// Static variables
	private static Key pendingKey = null;
	private static Key activeKey = null;
	private static int repeatCount = 0;

	private static KeyRepeater instance = null;
	private Thread worker;

	/**
	 * Reached only through getInstance; resets the shared state and starts the worker just below
	 * maximum priority.
	 */
	private KeyRepeater() {
		KeyRepeater.pendingKey = null;
		KeyRepeater.activeKey = null;
		KeyRepeater.repeatCount = 0;
		this.worker = new Thread(this);
		this.worker.setPriority(Thread.MAX_PRIORITY - 1);
		this.worker.start();
	}

	private static synchronized KeyRepeater getInstance() {
		if (KeyRepeater.instance == null) {
			KeyRepeater.instance = new KeyRepeater();
		}

		return KeyRepeater.instance;
	}

	/**
	 * While any key is pending or claimed, a newly pressed key is dropped without even its first
	 * press event.
	 */
	public static void postKey(Key key, KeyClient keyListener) {
		// Check to see that there isn't a key being repeated
		if (KeyRepeater.pendingKey != null || KeyRepeater.activeKey != null) {
			return;
		}

		key.client = keyListener;

		// Get important information in synchronization block
		KeyRepeater kr = KeyRepeater.getInstance();
		synchronized (kr) {
			// Set up variables for new key
			KeyRepeater.repeatCount = 0;
			KeyRepeater.pendingKey = key;
			KeyRepeater.activeKey = null;
			// Wakes the worker waiting in run for a pending key.
			kr.notify();
		}

		// Send event for immediate response
		keyListener.onKeyPressed(key);
	}

	/**
	 * Cancels a repeating key operation
	 *
	 * @param key the released key
	 * @param keyListener the key listener assigned to the released key
	 */
	public static void cancelKey(Key key, KeyClient keyListener) {
		// A release is reported only for a still-pending key; a key already moved to activeKey is
		// dropped silently. The client is given the released key, not the stored one.
		key.client = keyListener;
		KeyClient client = null;

		// Check variables for "current" key
		KeyRepeater kr = KeyRepeater.getInstance();
		synchronized (kr) {
			if (KeyRepeater.pendingKey != null) {
				client = KeyRepeater.pendingKey.client;

				// Drop pending key
				KeyRepeater.pendingKey = null;
			}
			if (KeyRepeater.activeKey != null) {
				// Drop active key
				KeyRepeater.activeKey = null;
			}
		}

		// Notify event outside synchronization block
		if (client != null) {
			client.onKeyReleased(key);
		}
	}

	public final void run() {
		try {
			long duration;
			boolean wakeInterrupted = false;
			while (!Minuet.exiting) {
				// Wait for a new key
				KeyRepeater kr = KeyRepeater.getInstance();
				synchronized (kr) {
					// While wakeInterrupted is set the worker waits again even with a key pending,
					// so only a notify starts the next cycle.
					while ((KeyRepeater.pendingKey == null || wakeInterrupted) && !Minuet.exiting) {
						wakeInterrupted = false;
						try {
							kr.wait();
						} catch (InterruptedException ex) {
							wakeInterrupted = true;
						}
					}

					// In text input mode, keys other than backspace and navigation repeat more slowly
					boolean specialKeys = Minuet.textInputMode
							&& !KeyMap.isBackspace(KeyRepeater.pendingKey)
							&& KeyRepeater.pendingKey.gameAction != Canvas.LEFT
							&& KeyRepeater.pendingKey.gameAction != Canvas.RIGHT
							&& KeyRepeater.pendingKey.gameAction != Canvas.UP
							&& KeyRepeater.pendingKey.gameAction != Canvas.DOWN;

					// Determine max length of sleep
					duration = (specialKeys) ? 750 : ((KeyRepeater.repeatCount == 0) ? 500 : (KeyRepeater.repeatCount <= 8 ? 200 : 50));
					KeyRepeater.repeatCount++;
				}

				// Sleep until duration exceeded or interrupted
				long wakeTime = System.currentTimeMillis() + duration;
				// An interrupt only shortens the sleep to the remaining time; clearing pendingKey
				// ends the wait early.
				while (!Minuet.exiting && KeyRepeater.pendingKey != null) {
					wakeInterrupted = false;
					try {
						Thread.sleep(duration);
					} catch (InterruptedException ex) {
						// Recompute the remaining time
						duration = wakeTime - System.currentTimeMillis();
						wakeInterrupted = true;
					}

					// Stop after an uninterrupted sleep or once slept long enough
					if (!wakeInterrupted || System.currentTimeMillis() >= wakeTime) {
						break;
					}
				}

				// Pick up the key if it is still pending
				Key targetKey = null;
				synchronized (kr) {
					// A key posted by postKey during the sleep has repeatCount reset to 0, so it
					// is not repeated until its own full delay has passed.
					if (KeyRepeater.pendingKey != null && KeyRepeater.repeatCount > 0) {
						targetKey = KeyRepeater.pendingKey;
					}
				}

				// If still active - repeat the key
				if (targetKey != null) {
					// Hand the key over to long-term repeat. The slots are set under the lock and
					// only while the key is still pending: a release during the callback has
					// already cleared them, and the key then stays released.
					if (KeyRepeater.repeatCount == 1 && targetKey.client.onKeyRepeated(targetKey)) {
						synchronized (kr) {
							if (KeyRepeater.pendingKey == targetKey) {
								KeyRepeater.activeKey = targetKey;
								KeyRepeater.pendingKey = null;
								KeyRepeater.repeatCount = 0;
							}
						}
						targetKey = null;
					}

					// Post key if available
					if (targetKey != null) {
						targetKey.client.onKeyPressed(targetKey);
					}
				}
			}
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {
		}

		// Allow a restart unless the app is exiting
		if (!Minuet.exiting) {
			// Clearing instance lets the next getInstance start a fresh worker after a failure.
			KeyRepeater.instance = null;
		}
	}
}
