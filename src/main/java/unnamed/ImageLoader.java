/*
 * Runs one background thread that loads queued images one at a time. The constructor creates the
 * shared queue, so enqueue and stop need getInstance to have run first. enqueue shows a
 * placeholder icon on the item and wakes the worker. run waits on the queue and pauses while pages
 * are loading in one image load mode. It then loads the item, retrying after an Error for as long as
 * Minuet.freeBottomScreen() reports success. When run ends for any reason other than exit, the
 * instance is cleared so the next getInstance starts a new worker.
 */
package unnamed;

import Main.Minuet;

// Runs the thread (ImageLoader.run()) that loads the images queued in its EventQueue.
public final class ImageLoader
implements Runnable
{
	public static int requestCount;
	public static int skipCount;
	private static ImageLoader instance;
	private static EventQueue queue;
	private Thread thread;

	static {
		ImageLoader.requestCount = 0;
		ImageLoader.skipCount = 0;
		ImageLoader.instance = null;
		ImageLoader.queue = null;
	}

	public ImageLoader() {
		ImageLoader.queue = new EventQueue();
		thread = new Thread(this);
		thread.setPriority(2);
		thread.start();
	}

	// Returns the ImageLoader, made on the first call
	public static synchronized ImageLoader getInstance() {
		try {
			if (ImageLoader.instance == null) {
				ImageLoader.instance = new ImageLoader();
			}
		}
		catch (Error error) {
			AppInfo.collectGarbage();
		}
		catch (Exception exception2) {
		}
		return ImageLoader.instance;
	}
	public static void enqueue(final PageImage pageImage, final boolean fitWidth) {
		pageImage.loading = true;
		pageImage.fitWidth = fitWidth;
		// The item's current icon is kept in image, and the placeholder is shown until loading
		// finishes.
		pageImage.image = pageImage.icon;
		pageImage.text = Localizer.localize("L141");
		pageImage.icon = Minuet.imgIcon;
		pageImage.loaded = false;
		pageImage.view.content.updateImageRows(pageImage);
		synchronized (ImageLoader.queue) {
			ImageLoader.queue.add(pageImage);
			ImageLoader.queue.notify();
		}
	}
	public final void run() {
		try {
			while (!Minuet.exiting && Thread.currentThread() == thread) {
				PageImage pageImage;
				synchronized (ImageLoader.queue) {
					while (ImageLoader.queue.size() <= 0 && !Minuet.exiting) {
						try {
							ImageLoader.queue.wait();
						}
						catch (InterruptedException ex) {
						}
					}
					pageImage = (PageImage)ImageLoader.queue.poll();
					// null is stop()'s marker; it is skipped
					if (ImageLoader.skipCount != ImageLoader.requestCount && pageImage == null) {
						++ImageLoader.skipCount;
						continue;
					}
				}
				// In imageLoadMode 1, image loading waits until no page is loading, checking once a
				// second.
				while (AppSettings.imageLoadMode == 1 && Minuet.numPagesLoading > 0 && !Minuet.exiting) {
					Thread.sleep(1000L);
				}
				boolean retry;
				do {
					retry = false;
					try {
						pageImage.load();
						pageImage.loading = false;
						pageImage = null;
					}
					catch (Error error) {
						// If freeing the bottom screen succeeds, the same item is tried again.
						// Otherwise memory is collected and the item is dropped, still marked
						// loading.
						if (Minuet.freeBottomScreen()) {
							retry = true;
						}
						else {
							AppInfo.collectGarbage();
						}
					}
					catch (Exception exception3) {
						// The item leaves loading with the icon it had, so FIRE can ask again.
						pageImage.loading = false;
						pageImage.icon = pageImage.image;
					}
				}
				while (retry && !Minuet.exiting);
			}
		}
		catch (Error error2) {
			AppInfo.collectGarbage();
		}
		catch (Exception exception) {
		}
		if (!Minuet.exiting) {
			// Clearing instance lets getInstance build a new loader after the worker stops on an
			// error.
			ImageLoader.instance = null;
		}
	}
	public static void stop() {
		try {
			synchronized (ImageLoader.queue) {
				++ImageLoader.requestCount;
				ImageLoader.queue.add(null);
				ImageLoader.queue.notify();
			}
		}
		catch (Error error) {
			AppInfo.collectGarbage();
		}
		catch (Exception exception2) {
		}
	}
}
