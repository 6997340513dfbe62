package forms;

import Main.Minuet;

import harness.Device;
import harness.Web;

import javax.microedition.lcdui.Canvas;

import unnamed.BrowserPage;
import unnamed.Element;
import unnamed.PageLoadScreen;

/** What the form tests share: opening a page, finding its rows, moving the cursor and pressing FIRE. */
final class Forms {
	private Forms() {
	}

	/** Opens a url in a new page screen, as a bookmark does, and waits until the page is read. */
	static PageLoadScreen open(String url) throws Exception {
		Minuet.showNewScreen(new PageLoadScreen(new BrowserPage(url, url)));
		return loaded(null);
	}

	/** Waits for a page screen other than the one given to be current and loaded. */
	static PageLoadScreen loaded(PageLoadScreen previous) throws Exception {
		Device.waitFor("a new page screen", () -> Minuet.getCurrScreen() instanceof PageLoadScreen && Minuet.getCurrScreen() != previous);
		PageLoadScreen screen = (PageLoadScreen) Minuet.getCurrScreen();
		Device.waitFor("the page to load", () -> (Boolean) Device.field(screen, "started") && !(Boolean) Device.field(screen, "loading"));
		Device.idle();
		return screen;
	}

	/** The first row of the given class whose text is the given text (any text when null). */
	static <T extends Element> T row(PageLoadScreen screen, Class<T> type, String text) {
		for (int i = 0; screen.content.getItem(i) != null; i++) {
			Element e = screen.content.getItem(i);
			if (type.isInstance(e) && (text == null || text.equals(e.text))) {
				return type.cast(e);
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " [" + text + "] on " + screen.getScreenTitle());
	}

	/** The n-th row (from 0) of the given class. */
	static <T extends Element> T row(PageLoadScreen screen, Class<T> type, int n) {
		for (int i = 0; screen.content.getItem(i) != null; i++) {
			Element e = screen.content.getItem(i);
			if (type.isInstance(e) && n-- == 0) {
				return type.cast(e);
			}
		}
		throw new AssertionError("too few " + type.getSimpleName() + " rows");
	}

	/** Whether some row shows the text. */
	static boolean shows(PageLoadScreen screen, String text) {
		for (int i = 0; screen.content.getItem(i) != null; i++) {
			if (text.equals(screen.content.getItem(i).text)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Puts the cursor on a row and presses FIRE there. (The cursor is placed directly: moving it by
	 * arrow keys belongs to the list, not to the forms.)
	 */
	static void fire(PageLoadScreen screen, Element row) throws Exception {
		at(screen, row.index);
		Device.gameKey(screen, Canvas.FIRE);
	}

	static void at(PageLoadScreen screen, int rowIndex) throws Exception {
		screen.content.setCursor(rowIndex);
		Minuet.processRedraw(screen);
		Device.idle();
	}

	/** Waits for the server to get a request on the path and returns it; the requests seen so far are then dropped. */
	static Web.Request request(Web web, String path) throws Exception {
		Device.waitFor("a request to " + path, () -> web.last() != null && web.last().uri.startsWith(path));
		Web.Request last = web.last();
		web.requests.clear();
		return last;
	}
}
