package images;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Main.Minuet;

import harness.Device;
import harness.Web;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.Element;
import unnamed.PageLoadScreen;
import unnamed.Palette;
import unnamed.SearchForm;
import unnamed.SelectionRange;
import unnamed.CanvasTextField;
import unnamed.ToggleItem;

/**
 * Find in page from the page screen: matches are marked and the first is brought into view, the
 * page keys go to the next and previous match, match case and whole word narrow the search, the
 * choices are kept, and a text not on the page marks nothing and leaves the page as it was.
 */
public class FindInPageTest {

	@Test
	public void findMarksAndWalksMatches() throws Exception {
		StringBuilder html = new StringBuilder("<html><body>");
		for (int i = 0; i < 40; i++) {
			html.append("<p>").append(i == 5 ? "two Needles here" : i == 15 ? "the needle is here" : i == 28 ? "a NEEDLE again" : "row " + i).append("</p>");
		}
		Web web = new Web();
		web.page("/page.html", "text/html", html.append("</body></html>").toString());
		Device.startAtHome();
		PageLoadScreen page = Pages.open(web.url("/page.html"));

		// "needle", any case, whole words (the default): rows 15 and 28, not "Needles".
		find(page, "needle", false);
		assertEquals("needle", AppSettings.searchText);
		assertFalse(AppSettings.matchCase);
		assertTrue(AppSettings.wholeWord);
		assertNull(row(page, 5).selectionRanges);
		assertNotNull(row(page, 28).selectionRanges);
		assertCurrentMatch(page, 15);
		Device.gameKey(page, Canvas.RIGHT);
		assertCurrentMatch(page, 28);
		Device.gameKey(page, Canvas.LEFT);
		assertCurrentMatch(page, 15);

		// Match case: "NEEDLE" only on row 28; the form shows the kept text and choices.
		find(page, "NEEDLE", true);
		assertTrue(AppSettings.matchCase);
		assertNull(row(page, 15).selectionRanges);
		assertCurrentMatch(page, 28);

		// A text that is not on the page: nothing marked, the page stays where it was.
		int first = page.content.firstVisible;
		int cursor = page.content.cursor;
		find(page, "haystack", false);
		for (int i = 0; i < 40; i++) {
			assertNull(row(page, i).selectionRanges);
		}
		assertEquals(first, page.content.firstVisible);
		assertEquals(cursor, page.content.cursor);
		Device.gameKey(page, Canvas.RIGHT);
		assertTrue("the page keys page again", page.content.firstVisible > first);
	}

	/** Opens find from the page, types the text, flips match case if asked, and finds. */
	private static void find(PageLoadScreen page, String text, boolean flipMatchCase) throws Exception {
		Device.command(page, "searchCommand");
		SearchForm form = Pages.built(Device.screen(SearchForm.class), "wholeWordItem");
		CanvasTextField field = (CanvasTextField) Device.field(form, "searchField");
		assertEquals("the kept text", AppSettings.searchText, field.value);
		ToggleItem matchCase = (ToggleItem) Device.field(form, "matchCaseItem");
		assertEquals(AppSettings.matchCase, matchCase.checked);
		assertEquals(AppSettings.wholeWord, ((ToggleItem) Device.field(form, "wholeWordItem")).checked);
		field.trigger(text);
		if (flipMatchCase) {
			Pages.tap(form, matchCase);
		}
		Device.command(form, "findCommand");
		Device.waitFor("the page again", () -> Minuet.getCurrScreen() == page);
		Device.idle();
	}

	private static Element row(PageLoadScreen page, int i) {
		return page.content.getItem(i);
	}

	/** The row is the current one, in view, and drawn with its match marked. */
	private static void assertCurrentMatch(PageLoadScreen page, int i) throws Exception {
		assertEquals(i, page.content.cursor);
		int top = page.content.firstVisible;
		assertTrue("row " + i + " in view from " + top, i >= top && i < top + page.content.height / Palette.fontHeight);
		SelectionRange match = (SelectionRange) row(page, i).selectionRanges.elementAt(0);
		Image drawn = (Image) Device.field(page.content, "frontImage");
		int[] rgb = new int[1];
		drawn.getRGB(rgb, 0, 1, Palette.rowGap + match.start + match.width / 2, (i - top) * Palette.fontHeight + 1, 1, 1);
		assertEquals("marked", Palette.colorHighlight & 0xFFFFFF, rgb[0] & 0xFFFFFF);
	}
}
