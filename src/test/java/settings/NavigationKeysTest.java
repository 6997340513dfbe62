/*
 * Uses the general settings list in key mode 0 to check focus movement. DOWN and UP step between
 * focusable rows and skip a heading, RIGHT and LEFT move both the cursor and the first visible row
 * by one page, and FIRE checks the focused choice. It then drags the scroll bar thumb down 60
 * pixels and up 100, and checks the first visible row against the bar's scale.
 */
package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import Utils.Navigatable;

import harness.Device;

import javax.microedition.lcdui.Canvas;

import org.junit.Test;

import unnamed.AppSettings;
import unnamed.ItemListView;
import unnamed.Palette;
import unnamed.ScrollBar;
import unnamed.SettingsScreen;
import unnamed.ToggleItem;

/**
 * Navigation on the default key mode: the arrow keys move the focus and page through a list, the
 * select key activates the focused row, and the scroll bar can be dragged.
 */
public class NavigationKeysTest {

	@Test
	public void arrowsMoveAndPageSelectActivatesTheBarDrags() throws Exception {
		Navigatable home = Phone.startAtHome();
		assertEquals(0, AppSettings.inputMode);
		SettingsScreen screen = Phone.open(home, 2, SettingsScreen.class);
		ItemListView list = screen.content;
		// A page is the number of whole rows the list height holds; a 200 pixel list with 20 pixel
		// rows gives 10.
		int page = list.height / Palette.fontHeight;
		ToggleItem fullOn = (ToggleItem) Device.field(screen, "hideBarsOnItem");
		ToggleItem fullOff = (ToggleItem) Device.field(screen, "hideBarsOffItem");
		ToggleItem startNone = (ToggleItem) Device.field(screen, "homeQuickListItem");
		ToggleItem startDirect = (ToggleItem) Device.field(screen, "homeFoldersItem");
		// The list opens with the first full-screen choice focused.
		assertEquals(fullOn.index, list.cursor);

		Device.gameKey(screen, Canvas.DOWN);
		assertEquals(fullOff.index, list.cursor);
		Device.gameKey(screen, Canvas.DOWN);
		assertEquals("the heading between is passed over", startNone.index, list.cursor);
		Device.gameKey(screen, Canvas.UP);
		assertEquals(fullOff.index, list.cursor);
		Device.gameKey(screen, Canvas.RIGHT);
		// RIGHT moves the cursor and the top row together by one page, so the cursor keeps its
		// place on the screen.
		assertEquals(fullOff.index + page, list.cursor);
		assertEquals(page, list.firstVisible);
		Device.gameKey(screen, Canvas.LEFT);
		assertEquals(fullOff.index, list.cursor);
		assertEquals(0, list.firstVisible);
		Device.gameKey(screen, Canvas.DOWN);
		Device.gameKey(screen, Canvas.DOWN);
		assertEquals(startDirect.index, list.cursor);
		Device.gameKey(screen, Canvas.FIRE);
		assertTrue("select activates the focused row", startDirect.checked);
		// The start choices act as one group: checking one unchecks the other.
		assertFalse(startNone.checked);

		// Dragging the thumb down scrolls the list; the focus stays on the screen.
		ScrollBar bar = (ScrollBar) Device.field(list, "scrollBar");
		// The press is at the middle of the thumb, both across and along the track, so it grabs
		// the thumb.
		int x = bar.barX + bar.barWidth / 2;
		int y = list.top + bar.getThumbOffset() + bar.getThumbLength() / 2;
		screen.pointerPressed(x, y);
		Device.idle();
		screen.pointerDragged(x, y + 30);
		Device.idle();
		screen.pointerDragged(x, y + 60);
		Device.idle();
		screen.pointerReleased(x, y + 60);
		Device.idle();
		int first = list.firstVisible;
		// The drag scales by scroll range over track length, then integer division turns it into
		// rows: 60 pixels on a 120 pixel track with a 600 pixel range scrolls 300 pixels, which is
		// row 15 with 20 pixel rows.
		assertEquals(60 * bar.getScrollRange() / bar.getTrackLength() / Palette.fontHeight, first);
		assertTrue(first > 0);
		// After the scroll the cursor must lie within the visible page.
		assertTrue("focus on the screen", list.cursor >= first && list.cursor < first + page);
		// A null pointerCapture after release means nothing still holds the pointer.
		assertNull("the drag has ended", screen.pointerCapture);
		// And back up to the top.
		y = list.top + bar.getThumbOffset() + bar.getThumbLength() / 2;
		screen.pointerPressed(x, y);
		Device.idle();
		// 100 pixels is more than the first drag, so the list stops at its top.
		screen.pointerDragged(x, y - 100);
		Device.idle();
		screen.pointerReleased(x, y - 100);
		Device.idle();
		assertEquals(0, list.firstVisible);
		Device.command(screen, "cancelCommand");
	}
}
