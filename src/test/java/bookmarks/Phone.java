package bookmarks;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.BookmarkFolder;
import unnamed.BrowserPage;
import unnamed.EventQueue;
import unnamed.Element;
import unnamed.ItemListView;
import unnamed.LanguageForm;
import unnamed.LicenseScreen;
import unnamed.SettingsForm;
import unnamed.SiteListView;
import unnamed.TextInputForm;

/** Small steps the bookmark tests share: the first run with text-box input, typing, and the stored folders. */
final class Phone {
	private Phone() {
	}

	/**
	 * Walks the first-run screens on empty stores, choosing the device's text box for text input
	 * (SettingsForm's third choice), and returns the home list.
	 */
	static SiteListView startAtHome() throws Exception {
		Device.start(null, true);
		command(screen(LanguageForm.class), "okCommand2");
		command(screen(LicenseScreen.class), "acceptCommand");
		SettingsForm settings = screen(SettingsForm.class);
		((ChoiceGroup) Device.field(settings, "modeChoice")).setSelectedIndex(2, true);
		command(settings, "okCommand2");
		return screen(SiteListView.class);
	}

	/**
	 * Waits until the program's callback thread has worked off every queued event (commands,
	 * keys, redraws) and waits for the next: the screens are then built.
	 */
	static void settle() throws Exception {
		Field thread = Minuet.class.getDeclaredField("callbackThread");
		Field queue = Minuet.class.getDeclaredField("eventQueue");
		thread.setAccessible(true);
		queue.setAccessible(true);
		Device.waitFor("the callback thread to be idle", () -> {
			try {
				Thread t = (Thread) thread.get(null);
				EventQueue q = (EventQueue) queue.get(null);
				return t != null && q != null && q.size() == 0 && t.getState() == Thread.State.WAITING && waitsInTake(t);
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
	}

	/** True when the thread waits in EventQueue.take (not in some other wait, as inside Display.setCurrent). */
	private static boolean waitsInTake(Thread t) {
		StackTraceElement[] stack = t.getStackTrace();
		for (int i = 0; i < stack.length && i < 4; i++) {
			if (stack[i].getClassName().equals(EventQueue.class.getName()) && stack[i].getMethodName().equals("take")) {
				return true;
			}
		}
		return false;
	}

	/** Waits until the current screen is of the given class and built, and returns it. */
	static <T> T screen(Class<T> type) throws Exception {
		Device.waitFor(type.getSimpleName(), () -> type.isInstance(Minuet.getCurrScreen()));
		settle();
		return type.cast(Minuet.getCurrScreen());
	}

	/** Gives the screen a command as the device does, and lets the program handle it. */
	static void command(Navigatable screen, String commandField) throws Exception {
		held(() -> Device.command(screen, commandField));
	}

	interface Step {
		void run() throws Exception;
	}

	/**
	 * Runs a step while MicroEmulator's event thread is held, then lets the program finish it and
	 * the host catch up. The host updates a shown screen's soft-key menu both on its event thread
	 * (showNotify after Display.setCurrent) and on the thread that adds a command, without a lock;
	 * when the two meet, addCommand throws inside the screen's getParent and leaves the screen
	 * half built. Holding the event thread while the program builds the screen keeps them apart.
	 */
	static void held(Step step) throws Exception {
		CountDownLatch holding = new CountDownLatch(1);
		CountDownLatch release = new CountDownLatch(1);
		Display display = Display.getDisplay(Minuet.getInstance());
		display.callSerially(() -> {
			holding.countDown();
			try {
				release.await(20, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// let go
			}
		});
		holding.await(20, TimeUnit.SECONDS);
		try {
			step.run();
			settle();
		} finally {
			release.countDown();
		}
		CountDownLatch caughtUp = new CountDownLatch(1);
		display.callSerially(caughtUp::countDown);
		caughtUp.await(20, TimeUnit.SECONDS);
	}

	/** FIRE on the focused text field, then types the text into the text box and confirms it. */
	static void type(View view, String text) throws Exception {
		fire(view);
		TextInputForm box = screen(TextInputForm.class);
		((TextField) Device.field(box, "inputField")).setString(text);
		command(box, "okCommand");
		Device.waitFor("the text box to close", () -> Minuet.getCurrScreen() == view);
		settle();
	}

	static void fire(View view) throws Exception {
		held(() -> Device.gameKey(view, Canvas.FIRE));
	}

	/** Moves the cursor down n rows with the DOWN key. */
	static void down(View view, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			held(() -> Device.gameKey(view, Canvas.DOWN));
		}
	}

	static Element focused(View view) {
		return view.content.getCurrentItem();
	}

	/** The texts of the list's rows, in order. */
	static List<String> rows(View view) {
		List<String> texts = new ArrayList<>();
		ItemListView list = view.content;
		for (int i = 0; list.getItem(i) != null; i++) {
			texts.add(list.getItem(i).text);
		}
		return texts;
	}

	/** Every folder record of the "Settings" store (record 1 is the settings), read back. */
	static List<BookmarkFolder> storedFolders() throws Exception {
		List<BookmarkFolder> folders = new ArrayList<>();
		RecordStore store = RecordStore.openRecordStore("Settings", false);
		try {
			RecordEnumeration records = store.enumerateRecords(null, null, false);
			while (records.hasNextElement()) {
				int id = records.nextRecordId();
				if (id != 1) {
					BookmarkFolder folder = new BookmarkFolder(store.getRecord(id));
					folder.length = id;
					folders.add(folder);
				}
			}
		} finally {
			store.closeRecordStore();
		}
		return folders;
	}

	static byte[] record(int id) throws Exception {
		RecordStore store = RecordStore.openRecordStore("Settings", false);
		try {
			return store.getRecord(id);
		} finally {
			store.closeRecordStore();
		}
	}

	static BookmarkFolder stored(String name) throws Exception {
		for (BookmarkFolder folder : storedFolders()) {
			if (folder.name.equals(name)) {
				return folder;
			}
		}
		return null;
	}

	static String describe(BookmarkFolder folder) {
		StringBuilder s = new StringBuilder(folder.name).append(":");
		for (int i = 0; i < folder.bookmarks.size(); i++) {
			BrowserPage page = (BrowserPage) folder.bookmarks.elementAt(i);
			s.append(" [").append(page.name).append(" ").append(page.url).append("]");
		}
		return s.toString();
	}
}
