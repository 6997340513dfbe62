package bookmarks;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;

import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;

import unnamed.BookmarkFolder;
import unnamed.BrowserPage;
import unnamed.Element;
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
		command(screen(LanguageForm.class), "okCommand");
		command(screen(LicenseScreen.class), "acceptCommand");
		SettingsForm settings = screen(SettingsForm.class);
		((ChoiceGroup) Device.field(settings, "modeChoice")).setSelectedIndex(2, true);
		command(settings, "okCommand");
		return screen(SiteListView.class);
	}

	/** Waits until the current screen is of the given class and built, and returns it. */
	static <T> T screen(Class<T> type) throws Exception {
		return Device.screen(type);
	}

	/** Gives the screen a command as the device does, and lets the program handle it. */
	static void command(Navigatable screen, String commandField) throws Exception {
		Device.command(screen, commandField);
		Device.idle();
	}

	/** FIRE on the focused text field, then types the text into the text box and confirms it. */
	static void type(View view, String text) throws Exception {
		fire(view);
		TextInputForm box = screen(TextInputForm.class);
		((TextField) Device.field(box, "inputField")).setString(text);
		command(box, "okCommand");
		Device.waitFor("the text box to close", () -> Minuet.getCurrScreen() == view);
		Device.idle();
	}

	static void fire(View view) throws Exception {
		Device.gameKey(view, Canvas.FIRE);
	}

	/** Moves the cursor down n rows with the DOWN key. */
	static void down(View view, int n) throws Exception {
		for (int i = 0; i < n; i++) {
			Device.gameKey(view, Canvas.DOWN);
		}
	}

	static Element focused(View view) {
		return view.content.getCurrentItem();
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
					folder.recordId = id;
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
