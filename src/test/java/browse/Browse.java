package browse;

import static org.junit.Assert.assertNotNull;

import Main.Minuet;

import Utils.Navigatable;

import Views.View;

import harness.Device;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStore;

import unnamed.Element;
import unnamed.KeyMap;
import unnamed.PageLoadScreen;
import unnamed.CanvasTextField;

/** What the browsing tests do the way a user does it: keys, the cursor, and waiting for pages. */
final class Browse {
	static final int CLEAR = -8;

	private Browse() {
	}

	/** The rows of a screen that stand for themselves (continuation rows left out). */
	static List<Element> rows(View view) {
		List<Element> rows = new ArrayList<>();
		for (int i = 0; view.content.getItem(i) != null; i++) {
			Element row = view.content.getItem(i);
			if (row.getTarget() == row) {
				rows.add(row);
			}
		}
		return rows;
	}

	static List<String> texts(View view) {
		List<String> texts = new ArrayList<>();
		for (Element row : rows(view)) {
			texts.add(text(row));
		}
		return texts;
	}

	/** A row's whole text, with that of its continuation rows (a long text is wrapped). */
	static String text(Element row) {
		String text = row.text;
		if (row.getFollowingItems() != null && !(row instanceof unnamed.FontTextItem)) {
			for (Element more : row.getFollowingItems()) {
				if (more.text != null) {
					text += more.text;
				}
			}
		}
		return text;
	}

	/** The first row whose text starts with the given text. */
	static Element row(View view, String text) {
		for (Element row : rows(view)) {
			if (row.text != null && text(row).startsWith(text)) {
				return row;
			}
		}
		throw new AssertionError("no row \"" + text + "\" in " + texts(view));
	}

	/** Moves the cursor with the DOWN key (UP when it is below) until it is on the row. */
	static void moveTo(View view, Element row) throws InterruptedException {
		for (int i = 0; i < 60 && view.content.getCurrentItem() != row; i++) {
			Element current = view.content.getCurrentItem();
			int key = current != null && current.index > row.index ? Canvas.UP : Canvas.DOWN;
			Device.gameKey(view, key);
		}
		if (view.content.getCurrentItem() != row) {
			throw new AssertionError("the cursor does not reach " + row.text);
		}
	}

	/** Moves to the row and presses FIRE on it. */
	static void fire(View view, Element row) throws InterruptedException {
		moveTo(view, row);
		Device.gameKey(view, Canvas.FIRE);
	}

	/**
	 * Types text into the focused field with the phone keypad's multitap: a key is held until its
	 * cycle reaches the character (the held key repeats), then released.
	 */
	static void type(View view, CanvasTextField field, String text) throws Exception {
		Field table = KeyMap.class.getDeclaredField("digitSymbols");
		table.setAccessible(true);
		String[] symbols = (String[]) table.get(null);
		for (char c : text.toCharArray()) {
			int digit = 0;
			while (symbols[digit].indexOf(c) < 0) {
				digit++;
			}
			String expected = field.value + c;
			view.keyPressed('0' + digit);
			Device.waitFor("'" + c + "' typed", () -> expected.equals(field.value));
			view.keyReleased('0' + digit);
			Thread.sleep(50);
		}
		Device.idle();
	}

	/** Waits for a page screen other than the given one to be current and its load to end. */
	static PageLoadScreen newPage(Navigatable before) throws InterruptedException {
		Device.waitFor("a new page screen", () -> Minuet.getCurrScreen() instanceof PageLoadScreen && Minuet.getCurrScreen() != before);
		PageLoadScreen page = (PageLoadScreen) Minuet.getCurrScreen();
		loaded(page);
		return page;
	}

	static void loaded(PageLoadScreen page) throws InterruptedException {
		Device.waitFor("the page to load", () -> !(Boolean) Device.field(page, "loading") && (Boolean) Device.field(page, "started"));
		Device.idle();
	}

	static String top(View view) {
		return (String) Device.field(view.topBar, "text");
	}

	static String bottom(View view) {
		return (String) Device.field(view.bottomBar, "text");
	}

	/** The bytes of a record of a record store, or null when the store does not exist. */
	static byte[] record(String store, int id) throws Exception {
		String[] names = RecordStore.listRecordStores();
		if (names == null || !java.util.Arrays.asList(names).contains(store)) {
			return null;
		}
		RecordStore rs = RecordStore.openRecordStore(store, false);
		try {
			return rs.getRecord(id);
		} finally {
			rs.closeRecordStore();
		}
	}

	static boolean contains(byte[] bytes, String text) {
		assertNotNull(bytes);
		return new String(bytes, java.nio.charset.StandardCharsets.ISO_8859_1).contains(text);
	}
}
