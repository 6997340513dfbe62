/*
 * Runs one background thread that, while the app is started and not exiting, periodically shows an
 * about screen built as a LicenseKeyForm. It polls every 10 seconds while pages are loading and
 * every 300 seconds otherwise. It shows the screen only when nothing was loading, the app is not
 * paused and its own last screen is not the current one.
 */
package unnamed;

import Main.Minuet;

public final class FolderWatcher implements Runnable {

	private static FolderWatcher instance = null;
	private static LicenseKeyForm loadingScreen = null;

	private FolderWatcher() {
	}

	/**
	 * Only the first call starts a thread; instance is never cleared here, so later calls do
	 * nothing.
	 */
	public static void ensureStarted() {
		if (instance == null) {
			// Start background thread
			instance = new FolderWatcher();
			Thread th = new Thread(instance);
			th.start();
		}
	}

	public final void run() {
		// Periodically show the about screen while no page is loading
		try {
			while (AppSettings.hasStarted() && !Minuet.exiting) {
				// Get current state
				int numPagesLoading = Minuet.numPagesLoading;
				try {
					if (numPagesLoading > 0) {
						Thread.sleep(10000);
					} else {
						Thread.sleep(300000);
					}
				} catch (InterruptedException ex) {
				}

				// Stop once no longer started
				if (!AppSettings.hasStarted()) {
					return;
				} else if (numPagesLoading <= 0 && loadingScreen != Minuet.getCurrScreen() && !Minuet.paused) {
					loadingScreen = new LicenseKeyForm(Localizer.localize("L101"), AppInfo.getAboutText(), false);
					Minuet.showNewScreen(loadingScreen);
				}
			}
		} catch (Error e) {
			AppInfo.collectGarbage();
		} catch (Exception ex) {
		}
	}
}
