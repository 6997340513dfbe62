/*
 * Shows a scrollable list of Element rows for a View. Long text is wrapped into extra rows; these
 * are IndentedElement or FontTextItem objects, and an IndentedElement's getTarget leads back to
 * the element that owns it. renderItems draws the visible rows into a shared back buffer, swaps it
 * to the front and asks the canvas to repaint, and paintList then copies the front image. Three
 * fields hold the scroll state: firstVisible is the top row, cursor is the highlighted row, and
 * lastVisible is set by the last render. Key, pointer, search and add methods change this state,
 * and a redraw request through Minuet.processRedraw then shows the change. Most methods lock on
 * this, while several scrolling and search methods lock on the items vector instead.
 */
package unnamed;

import Main.Minuet;

import Views.Key;
import Views.Pointer;
import Views.View;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ItemListView extends ViewComponent {

	/**
	 * Rows in display order. Each element's index field must equal its position in this vector;
	 * appendItem and shiftIndexes keep that true.
	 */
	private Vector items = new Vector();
	public int firstVisible; // first line of the list visible at the top
	/**
	 * A value of -1 means no row is selected; appendItem moves it to the first enabled row that is
	 * added.
	 */
	public int cursor;       // line that is highlighted
	/**
	 * Only renderItems sets this, so moveCursorDown uses the value from the most recent render.
	 */
	private int lastVisible; // last list item that is visible

	/**
	 * The buffers are static, so every list instance draws into the same pair of images;
	 * ensureBuffers allocates them.
	 */
	private static Image frontImage = null;
	private static Graphics frontGraphics = null;
	private static Image backImage = null;
	private static Graphics backGraphics = null;
	private static int bufferWidth = 0;
	private static int bufferHeight = 0;

	/**
	 * While set, keys are not passed to the current item, and page keys jump between search
	 * matches instead of scrolling.
	 */
	public boolean searchMode;
	/**
	 * Raised by BrowserPage.load for each page it loads into this list; updateImageRows ignores any
	 * image whose pageId differs from this value.
	 */
	public int pageId;

	private Slider scrollBar;
	private int pointerY;

	public ItemListView(View g, int w, int h) {
		// The list starts below the view's top bar unless that bar is deactivated.
		super(g, 0, g.topBar.isDeactivated() ? 0 : g.topBar.height, w, h);
		this.firstVisible = 0;
		this.lastVisible = 0;
		this.cursor = -1;

		// Construction also changes the static default colour that all Elements share.
		Element.defaultColor = Palette.colorWhite;

		this.searchMode = false;
		this.pageId = 0;

		// create scrollbar
		int scrollbarWidth = Palette.barThickness;
		int scrollbarHeight = height;
		// The scrollbar sits at the right edge when AppSettings.scrollBarRight is set and at the left
		// edge otherwise. The same rule is applied again in setPosition.
		int scrollbarX = this.left +
			(AppSettings.scrollBarRight
			 ? width - scrollbarWidth
			 : 0);
		
		this.scrollBar = new Slider(this, scrollbarX, 0, scrollbarWidth, scrollbarHeight, 0, height, 0);
		// A negative value means no press has been recorded; dispatchPointerHeld treats it as
		// lying above the list.
		this.pointerY = -1;
	}

	//==========================================================================
	//= Resizing methods
	//==========================================================================

	public final void setPosition(int x, int y) {
		super.setPosition(x, y);
		// Places the bar with the same edge rule as the constructor, so the bar keeps to its side
		// after the list moves.
		scrollBar.setBarPosition(left + (AppSettings.scrollBarRight ? width - scrollBar.barWidth : 0), 0);
	}

	public final void setSize(int w, int h) {
		super.setSize(w, h);
		// The bar's length and its visible length both follow the list height.
		scrollBar.barHeight = h;
		scrollBar.visibleLength = h;
	}

	//==========================================================================
	//= Rendering
	//==========================================================================

	public final void paintList(Graphics g) {
		// Before the first render no front image exists, so the area is filled white instead.
		if(frontImage != null) {
			g.drawImage(frontImage, left, super.top, 0);
		} else {
			clearBackground(g);
		}
	}

	/**
	 * Returns true when the list has rows. Drawing into the back buffer and swapping afterwards
	 * means paintList never copies a half-drawn image.
	 */
	public final boolean renderItems() {
		int top;
		Graphics bg;
		Element item;
		int itemX;
		int x;

		synchronized(this) {
			if(items == null) {
				// no items yet, clear list
				items = new Vector();
				firstVisible = 0;
				lastVisible = 0;
				cursor = -1;
				return false;
			}

			// render to back buffer and swap buffers later
			ensureBuffers();
			bg = backGraphics;
			clearBackground(bg);

			if(items.size() > 0) {
				// Each render sets the global text input mode from the view's isSelectedElementActive
				// result.
				Minuet.textInputMode = super.view.isSelectedElementActive();

				// update and draw scrollbar
				scrollBar.contentLength = items.size() * Palette.fontHeight;
				scrollBar.scrollPosition = firstVisible * Palette.fontHeight;
				scrollBar.paint(bg);

				// invalidate old items
				for(int i = 0, length = items.size(); i < length; i++) {
					item = (Element)items.elementAt(i);
					item.invalidate();
				}

				// If the cursor is on a continuation row whose target starts above firstVisible,
				// drawing begins at the target so the whole target is painted. For example,
				// firstVisible 5 and target index 3 give firstItem 3 and a start of -2 rows, and
				// those two rows fall above the clip.
				int firstItem = firstVisible;
				if(cursor != -1) {
					item = (Element)items.elementAt(cursor);
					if(firstVisible < item.getTarget().index) {
						firstItem = firstVisible;
					} else {
						firstItem = item.getTarget().index;
					}
				}

				// draw visible items
				top = (firstItem - firstVisible) * Palette.fontHeight;
				int count = items.size();
				int i = firstItem;
				// Rows are drawn until the running top reaches the list height.
				while(i < count && top < height) {
					itemX = 0;
					if(scrollBar.isScrollable()) {
						// When the bar is on the left, items are shifted right by the thumb
						// length.
						itemX = AppSettings.scrollBarRight ? 0 : scrollBar.minThumbLength;
					}

					item = (Element)items.elementAt(i);

					int cursorTop = -1;
					if(cursor != -1) {
						// Both the cursor row and the first row of its target are drawn
						// highlighted.
						cursorTop = ((Element)items.elementAt(cursor)).getTarget().index;
					}

					item.paintBackground(bg, itemX, top, i == cursor || i == cursorTop);
					item.paint(bg, itemX + Palette.rowGap, top, isCursorIn(item));
					top += item.getHeight();
					i++;
				}
				// A row cut off at the bottom does not count. With height 100 and 12-pixel rows
				// from 0, rows 0 to 8 are drawn and top ends at 108, which is more than 100, so
				// lastVisible is 7. With height 108, row 8 fits exactly and lastVisible is 8.
				lastVisible = i - (top <= height ? 1 : 2);
			}

			// The border skips the scrollbar column whenever the bar is shown.
			x = 0;
			int drawWidth = width;
			if(scrollBar.isScrollable()) {
				x = AppSettings.scrollBarRight ? 0 : scrollBar.minThumbLength;
				drawWidth -= scrollBar.minThumbLength;
			}
			Borders.drawRaisedBorder(bg, x, 0, drawWidth, height);

			// swap front and back buffers
			Image tmpImage = frontImage;
			Graphics tmpGraphics = frontGraphics;
			frontImage = backImage;
			frontGraphics = backGraphics;
			backImage = tmpImage;
			backGraphics = tmpGraphics;

			// trigger paint
			super.view.repaint();

			return items.size() > 0;
		}
	}

	/**
	 * The lock covers only the reset; the redraw request is made after the lock is released.
	 */
	public final void clearItems() {
		synchronized(this) {
			if(items != null) {
				items.removeAllElements();
			}

			items = new Vector();
			firstVisible = 0;
			lastVisible = 0;
			cursor = -1;
		}

		Minuet.processRedraw(super.view);
	}

	/**
	 * The row under the cursor gets the key first, and this row is not resolved to its target.
	 * Navigation runs only if the row did not take the key, and it runs outside the lock.
	 */
	public final boolean onKeyPressed(Key key) {
		boolean result = false;

		synchronized(this) {
			if(items == null) {
				return false;
			}

			Element curItem = null;

			// dispatch key to the selected item
			if(cursor >= 0) {
				curItem = (Element)items.elementAt(cursor);
				if(!searchMode) {
					result = curItem.onKeyPressed(key);
				}
			}
		}

		if(!result) {
			// Game-action checks run before the raw key-code comparisons, so the first test that
			// matches decides the action.
			if(isUpKey(key)) {
				// move cursor up
				result = moveCursorUp();

			} else if(isDownKey(key)) {
				// move cursor down
				result = moveCursorDown();

			} else if(isPageUpKey(key)) {
				// page up
				result = pageUp();

			} else if(isPageDownKey(key)) {
				// page down
				result = pageDown();

			} else if(key.keyCode == AppSettings.firstRowKey) {
				// select first item
				result = goToStart();

			} else if(key.keyCode == AppSettings.lastRowKey) {
				// select last item
				result = goToEnd();
			}
		}

		return result;
	}

	/**
	 * Unlike onKeyPressed, the release goes to the target of the cursor row and is sent without
	 * holding the lock.
	 */
	public final boolean onKeyReleased(Key key) {
		boolean result = false;
		Element curItem;

		if(!searchMode && (curItem = getCurrentItem()) != null) {
			result = curItem.onKeyReleased(key);
		}

		if(!result) {
			// When the item does not take the release, the key code is compared with the
			// AppSettings fields in order and the first match runs its View command.
			if(key.keyCode == AppSettings.addressKey) {
				// show the address screen
				result = View.showAddress();

			} else if(key.keyCode == AppSettings.backKey) {
				// go back to previous view
				result = super.view.goBack();

			} else if(key.keyCode == AppSettings.tabsKey) {
				// show the open tabs
				result = View.showTabs();

			} else if(key.keyCode == AppSettings.quickListKey) {
				// show the Quick list
				result = View.showQuickList();

			} else if(key.keyCode == AppSettings.foldersKey) {
				result = View.showFolders();

			} else if(key.keyCode == AppSettings.menuKey) {
				// show the settings menu
				result = View.showMenu();

			} else if(key.keyCode == AppSettings.exitKey) {
				// exit application
				result = View.exitApp();

			}
		}

		return result;
	}

	/**
	 * Returns false in search mode or when no row is selected.
	 */
	public final boolean onKeyRepeated(Key key) {
		synchronized(this) {
			if(items == null) {
				return false;
			}

			Element item = getCurrentItem();
			return !searchMode && item != null
				? item.onKeyRepeated(key)
				: false;
		}
	}

	//==========================================================================
	//= Adding, selecting and removing items
	//==========================================================================

	public final int getWidth() {
		// The list width, reduced by the thumb
		// length while the bar can scroll.
		synchronized(this) {
			int w = width;
			if(scrollBar.isScrollable()) {
				w -= scrollBar.minThumbLength;
			}
			return w;
		}
	}

	public final int getAvailableWidth() {
		synchronized(this) {

			// For example, width 240, rowGap 4, labelGap 6 and a thumb of 10 on a scrolling list
			// give 220.
			int availableWidth = width - Palette.rowGap - Palette.labelGap;
			if(scrollBar.isScrollable()) {
				availableWidth -= scrollBar.minThumbLength;
			}
			return availableWidth;
		}
	}

	public final int getTextWidth() {
		synchronized(this) {
			// Unlike getAvailableWidth, the thumb length is always subtracted here, even when the
			// list cannot scroll.
			return width - Palette.rowGap - Palette.labelGap - scrollBar.minThumbLength;
		}
	}

	/**
	 * Appends the select box and then extraRows continuation rows numbered 1 to extraRows, so
	 * selectBox.rows grows by extraRows.
	 */
	public final void addSelectBox(SelectBox selectBox) {
		synchronized(this) {
			if(items == null) {
				return;
			}

			appendItem(selectBox);
			for(int j = 1; j < selectBox.extraRows + 1; j++) {
				appendItem(new IndentedElement(super.view, selectBox, null, j));
				selectBox.rows++;
			}
		}
	}

	public final void addBlock(CanvasTextField item) {
		IndentedElement indentedItem = null;
		int availableWidth = getAvailableWidth();

		synchronized(this) {
			if(item == null || items == null) {
				return;
			}

			item.rows = item.lines + 1;
			if(!TextUtils.isEmpty(item.text)) {
				item.labelLines = TextUtils.wrapText(item.text, item.font, availableWidth);
				item.rows += item.labelLines.length;
				// The item keeps only the first wrapped line; the remaining lines go to
				// continuation rows.
				item.text = item.labelLines[0];
			}

			appendItem(item);
			int j = 1;
			if(item.labelLines != null && item.labelLines.length > 1) {
				for(int k = 1; k < item.labelLines.length; k++) {
					indentedItem = new IndentedElement(super.view, item, item.labelLines[k], k);
					appendItem(indentedItem);
				}

				j = item.labelLines.length;
			}
			for(int l = j; l < item.rows; l++) {
				indentedItem = new IndentedElement(super.view, item, null, l);
				appendItem(indentedItem);
			}
		}
	}

	/**
	 * An icon reduces the width left for text. Text that is empty or fits on one line keeps the
	 * item as a single row.
	 */
	public final void addItem(Element item) {
		synchronized(this) {
			if(item == null || items == null) {
				return;
			}

			int availableWidth = getAvailableWidth();
			if(item.icon != null) {
				availableWidth -= item.icon.getWidth();
			}

			/* keep the item unsplit if its text is empty
			   or fits in one row */
			if(TextUtils.isEmpty(item.text) ||
			   item.font.stringWidth(item.text) <= availableWidth)
			   {
				   // add original item
				   appendItem(item);
				   return;
			   }

			String[] wrappedText = TextUtils.wrapText(item.text, item.font, availableWidth);
			// If wrapping returns null, nothing is appended and the item is not added.
			if(wrappedText == null) {
				return;
			}

			// add original item
			item.text = wrappedText[0];
			appendItem(item);

			for(int i = 1; i < wrappedText.length; i++) {
				// FontTextItem continuations are separate rows that do not raise item.rows; other
				// items get IndentedElement rows that belong to the item and count toward its
				// rows.
				if(item instanceof FontTextItem) {
					Element splitItem = new FontTextItem(super.view, wrappedText[i], item.font, item.textColor);
					splitItem.font = item.font;
					splitItem.backgroundColor = item.backgroundColor;
					appendItem(splitItem);

				} else {
					Element indentedItem = new IndentedElement(super.view, item, wrappedText[i], i);
					appendItem(indentedItem);
					item.rows++;
				}
			}
		}
	}

	/**
	 * Rebuilds the rows of an image after its height changes. Its old continuation rows are
	 * removed, and new ones are added to match the new height.
	 */
	public final void updateImageRows(PageImage image) {
		// Images from an earlier page, as given by pageId, are left unchanged.
		if(image.pageId != pageId) {
			return;
		}

		boolean redraw = false;

		synchronized(this) {
			if(image == null || items == null) {
				return;
			}

			int j = image.rows - 1;
			for(int k = 0; k < j; k++) {
				items.removeElementAt(image.index + 1);
			}

			// Renumbers the rows after the image. The cursor and firstVisible move up by j only
			// when the cursor lies below the image.
			shiftIndexes(image.index, -j);

			// This is a ceiling division: a height of 30 with 12-pixel font rows gives 29/12 + 1 =
			// 3 rows.
			int newRows = (image.getItemHeight() - 1) / image.font.getHeight() + 1;
			image.rows = newRows;
			if(newRows > 1) {
				for(int l = 1; l < newRows; l++) {
					IndentedElement elem = new IndentedElement(super.view, image, null, l);
					// The new row takes its index from the image (image.index + l); the
					// shiftIndexes call that follows renumbers the rows after the last one.
					insertItem(elem, image.index + l);
				}

				// Renumbers the rows after the last inserted row. The cursor moves down by newRows
				// - 1 only if it lies beyond that row.
				shiftIndexes(image.index + newRows - 1, newRows - 1);
			}

			// A redraw is requested only if some row of the image lies in the window that
			// isItemVisible checks.
			if(isItemVisible(image)) {
				redraw = true;
			}
		}

		if(redraw) {
			Minuet.processRedraw(super.view);
		}
	}

	/**
	 * Returns the target of the cursor row, so a continuation row yields the element that owns it.
	 * Returns null when there are no rows or the cursor is out of range.
	 */
	public final Element getCurrentItem() {
		synchronized(this) {
			if(items != null && !items.isEmpty() && cursor >= 0 && cursor < items.size()) {
				return ((Element)items.elementAt(cursor)).getTarget();
			}
		}

		return null;
	}

	//==========================================================================
	//= Internal methods
	//==========================================================================

	private static void clearBackground(Graphics g) {
		// Fills the whole clip area with white.
		g.setColor(0x00FFFFFF);
		g.fillRect(0, 0, g.getClipWidth(), g.getClipHeight());
	}

	/**
	 * Only rows after start are renumbered. For example, removing 2 rows below an image at 5 with
	 * the cursor at 9 moves the cursor to 7 and lowers firstVisible by 2, with a floor of 0.
	 */
	private void shiftIndexes(int start, int offset) {
		synchronized(this) {
			if(cursor > start) {
				cursor += offset;
				firstVisible += offset;
				if(firstVisible < 0) {
					firstVisible = 0;
				}
			}

			for(int i = start + 1, count = items.size(); i < count; i++) {
				Element item = (Element)items.elementAt(i);
				item.index = i;
			}
		}
	}

	/**
	 * Callers must already hold the list lock. The first enabled row that is appended becomes the
	 * cursor.
	 */
	private void appendItem(Element item) {
		items.addElement(item);
		item.index = items.size() - 1;
		if(cursor == -1 && item.enabled) {
			cursor = item.index;
		}
	}

	/**
	 * A negative index is ignored, and an index past the end appends the row. The index field is
	 * left for shiftIndexes to set.
	 */
	private void insertItem(Element item, int index) {
		if(index < 0) {
			return;
		}

		if(index < items.size()) {
			items.insertElementAt(item, index);
		} else {
			items.addElement(item);
		}
	}

	/**
	 * For a target at index 4 with 3 rows, the cursor counts as inside when it is 4, 5 or 6.
	 */
	private boolean isCursorIn(Element element) {
		if(element == null) {
			return false;
		}

		Element target = element.getTarget();
		if(cursor >= target.index &&
		   cursor < target.index + target.rows)
		   {
			   return true;
		   } else {
			   return false;
		   }
	}

	public final boolean isItemVisible(Element item) {
		synchronized(this) {
			if(item == null) {
				return false;
			}

			int top = firstVisible;
			// Counts a row that is only partly shown. With height 100 and fontHeight 12, bottom is
			// firstVisible + 8, which gives 9 rows.
			int bottom = firstVisible + (height - 1) / Palette.fontHeight; // inclusive
			for(int i = 0; i < item.rows; i++) {
				if(item.index + i >= top && item.index + i <= bottom) {
					return true;
				}
			}
		}
		return false;
	}

	private boolean isItemVisibleNow(Element item) {
		synchronized(this) {
			if(item == null) {
				return false;
			}

			int top = firstVisible;
			// Counts whole rows only. With height 100 and fontHeight 12, bottom is firstVisible +
			// 7.
			int bottom = firstVisible + getVisibleCount() - 1; // inclusive
			for(int i = 0; i < item.rows; i++) {
				if(item.index + i >= top && item.index + i <= bottom) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Neighbours are found through the element's index field, so that field must be current.
	 */
	private Element getPreviousItem(Element item) {
		synchronized(this) {
			if(item == null || items == null) {
				return null;
			}

			return item.index > 0
				? (Element)items.elementAt(item.index - 1)
				: null;
		}
	}

	public final Element getNextItem(Element item) {
		synchronized(this) {
			if(item == null || items == null) {
				return null;
			}

			return item.index < items.size() - 1
				? (Element)items.elementAt(item.index + 1)
				: null;
		}
	}

	/**
	 * An item whose index is out of range leaves the cursor unchanged, but a redraw is still
	 * requested.
	 */
	public final void selectItem(Element item) {
		synchronized(this) {
			if(item == null || items == null) {
				return;
			}

			if(item != null && item.index >= 0 && item.index < items.size()) {
				cursor = item.index;
			}
		}

		Minuet.processRedraw(super.view);
	}

	private int getVisibleCount() {
		// Whole rows only, assuming every row is fontHeight tall.
		return height / Palette.fontHeight;
	}

	/**
	 * Returns null when index is at or beyond the number of rows.
	 */
	public final Element getItem(int index) {
		synchronized(this) {
			return items != null && items.size() > index
				? (Element)items.elementAt(index)
				: null;
		}
	}

	/**
	 * A value past the end is clamped to the last row. A non-negative index on an empty list gives
	 * -1.
	 */
	public final void setCursor(int index) {
		synchronized(this) {
			if(index < 0) {
				index = 0;
			} else if(index >= items.size()) {
				index = items.size() - 1;
			}
			this.cursor = index;
		}
	}

	/**
	 * With 20 rows and 8 visible, the top index is capped at 13. If the cursor falls outside the
	 * new window it moves to the middle, here 13 + 4 = 17.
	 */
	public final void setTopIndex(int index) {
		if(items == null) {
			return;
		}

		synchronized(items) {
			if(index < 0) {
				index = 0;
			} else if(index > items.size() - getVisibleCount() + 1) {
				index = items.size() - getVisibleCount() + 1;
			}

			firstVisible = index;
			if(cursor < firstVisible ||
			   cursor >= firstVisible + getVisibleCount())
			   {
				   cursor = firstVisible + getVisibleCount() / 2;
			   }
		}
	}

	/**
	 * Both images are created again when the screen grows larger than the buffers; they are never
	 * shrunk.
	 */
	private void ensureBuffers() {
		if(frontImage == null ||
		   bufferWidth < super.view.getWidth() ||
		   bufferHeight < super.view.getHeight())
		   {
			   bufferWidth = super.view.getWidth();
			   bufferHeight = super.view.getHeight();
			   frontImage = Image.createImage(bufferWidth, bufferHeight);
			   frontGraphics = frontImage.getGraphics();
			   backImage = Image.createImage(bufferWidth, bufferHeight);
			   backGraphics = backImage.getGraphics();
		   }
	}

	/**
	 * Search for a given pattern and mark all matching items accordingly
	 */
	public final boolean search(String pattern, boolean caseSensitive, boolean words) {
		// The |= operator does not short-circuit, so every element's search runs and marks its
		// matches. selectNextMatch then looks from cursor + 1, which after goToStart means from
		// row 1.
		boolean found = false;

		synchronized(items) {
			for(int i = 0, count = items.size(); i < count; i++) {
				found |= ((Element)items.elementAt(i)).search(pattern, caseSensitive, words);
			}
		}

		// Search mode lasts while the last search found something.
		searchMode = found;
		if(found) {
			goToStart();
			selectNextMatch();
		}

		return found;
	}

	/**
	 * Jump to next matching item and ensure it is visible
	 */
	public final void selectNextMatch() {
		if(items == null) {
			return;
		}

		synchronized(items) {
			// Scans forward from the row after the cursor. If nothing matches, the cursor, the
			// scroll position and the display are all left unchanged.
			int i = cursor + 1;
			int nextSelected = -1;
			Element item = null;
			int count = items.size();
			for(; i < count; i++) {
				if((item = (Element)items.elementAt(i)).hasHighlight()) {
					nextSelected = i;
					break;
				}
			}

			if(nextSelected < 0) {
				return;
			}

			cursor = nextSelected;
			// This checks whole rows only, while selectPreviousMatch uses isItemVisible, which
			// also counts a partly shown row.
			if(!isItemVisibleNow(item)) {
				scrollToCursor();
			}
		}
		Minuet.processRedraw(super.view);
	}

	/**
	 * Jump to previous matching item and ensure it is visible
	 */
	public final void selectPreviousMatch() {
		if(items == null) {
			return;
		}

		synchronized(items) {
			int i = cursor - 1;
			int previousSelected = -1;
			Element item = null;
			for(; i >= 0; i--) {
				if((item = (Element)items.elementAt(i)).hasHighlight()) {
					previousSelected = i;
					break;
				}
			}

			if(previousSelected < 0) {
				return;
			}

			cursor = previousSelected;
			if(!isItemVisible(item)) {
				scrollToCursor();
			}
		}
		Minuet.processRedraw(super.view);
	}

	/**
	 * Centres the cursor in the window: with 8 visible rows and the cursor at 20, firstVisible
	 * becomes 16.
	 */
	private void scrollToCursor() {
		if(items == null) {
			return;
		}

		synchronized(items) {
			int visibleItems = height / Palette.fontHeight;

			firstVisible = cursor - visibleItems / 2;
			if(firstVisible < 0) {
				firstVisible = 0;
			}
		}
	}

	/**
	 * A range with either end outside the list is ignored. With 8 visible rows, firstVisible 0 and
	 * a range of 10 to 12, firstVisible becomes 5, and the cursor is then pulled into the window.
	 */
	public final void ensureRangeVisible(int start, int end) {
		synchronized(items) {
			if(start < 0 || start >= items.size() ||
			   end < 0 || end >= items.size())
			   {
				   return;
			   }

			int itemCount = height / Palette.fontHeight;
			if(start < firstVisible) {
				firstVisible = start;
			} else if(end >= firstVisible + itemCount) {
				firstVisible = end - itemCount + 1;
			}

			// The end bound goes first, so a list shorter than the view stays at the top.
			if(firstVisible > items.size() - itemCount) {
				firstVisible = items.size() - itemCount;
			}
			if(firstVisible < 0) {
				firstVisible = 0;
			}

			if(cursor >= firstVisible + itemCount) {
				cursor = firstVisible + itemCount - 1;
			} else if(cursor < firstVisible) {
				cursor = firstVisible;
			}
		}
	}

	//==========================================================================
	//= Pointer events
	//==========================================================================

	public final boolean onPointerPressed(Pointer p) {
		// dispatch to super implementation
		boolean result;
		// A press goes to the superclass first, then to the scrollbar if the pointer is over it,
		// and otherwise to the rows.
		if((result = super.onPointerPressed(p))) {
			return result;
		}

		// check for scrollbar press
		if(scrollBar.containsPointer(p) && scrollBar.onPointerPressed(p)) {
			return true;
		}

		return dispatchPointerPressed(p);
	}

	private boolean dispatchPointerPressed(Pointer p) {
		// Converts the pointer to list-relative coordinates. The row under it is firstVisible + y
		// / fontHeight: y 30, fontHeight 12 and firstVisible 5 give row 7.
		p = toLocal(p);

		// select the item under the pointer
		boolean selected = false;
		int pointedItem = firstVisible + p.y / Palette.fontHeight;
		synchronized(items) {
			if(pointedItem < items.size()) {
				// The press position is kept as the reference point for later gestures.
				pointerY = p.y;
				cursor = pointedItem;
				selected = true;
			}
		}

		// dispatch event to the item now focused, so it gets the press made on it (an image map
		// opens the area under the pointer); an empty list has none
		Element item = getCurrentItem();
		boolean consumed = item != null && item.onPointerPressed(p);

		return selected || consumed;
	}

	public final boolean onPointerReleased(Pointer p) {
		// dispatch to super implementation
		boolean result;
		if((result = super.onPointerReleased(p))) {
			return result;
		}

		// check for scrollbar release
		if(scrollBar.containsPointer(p) && scrollBar.onPointerReleased(p)) {
			return true;
		}

		return dispatchPointerReleased(p);
	}

	private boolean dispatchPointerReleased(Pointer p) {
		p = toLocal(p);

		// dispatch event to focused item, else pass an enter key to the view
		Element item = getCurrentItem();
		boolean result = item != null && item.onPointerReleased(p);
		// If the item does not take the release, it reaches the view as an enter-key release, so a
		// tap acts like pressing enter.
		return result || super.view.onKeyReleased(KeyMap.enterKey());
	}

	public final boolean onPointerDragged(Pointer p) {
		// dispatch to super implementation
		boolean result;
		if((result = super.onPointerDragged(p))) {
			return result;
		}

		// check for scrollbar drag
		if(scrollBar.containsPointer(p) && scrollBar.onPointerDragged(p)) {
			return true;
		}

		return dispatchPointerDragged(p);
	}

	private boolean dispatchPointerDragged(Pointer p) {
		p = toLocal(p);

		// dispatch event to focused item, else pass an enter key to the view
		Element item = getCurrentItem();
		boolean result = item != null && item.onPointerDragged(p);
		// If the item does not take the drag, the view gets a repeated enter key.
		return result || super.view.onKeyRepeated(KeyMap.enterKey());
	}

	public final boolean onPointerCancelled(Pointer p) {
		// dispatch to super implementation
		boolean result;
		if((result = super.onPointerCancelled(p))) {
			return result;
		}

		// check for scrollbar blur
		if(scrollBar.containsPointer(p) && scrollBar.onPointerCancelled(p)) {
			return true;
		}

		return dispatchPointerCancelled(p);
	}

	private boolean dispatchPointerCancelled(Pointer p) {
		p = toLocal(p);

		// dispatch event to focused item
		Element item = getCurrentItem();
		boolean result = item != null && item.onPointerCancelled(p);
		return result;
	}

	public final boolean onPointerGesture(Pointer start, Pointer end) {
		// dispatch to super implementation
		boolean result;
		if((result = super.onPointerGesture(start, end))) {
			return result;
		}

		// check for scrollbar gesture
		if(scrollBar.containsPointer(start) && scrollBar.onPointerGesture(start, end)) {
			return true;
		}

		return dispatchPointerGesture(start, end);
	}

	/**
	 * Takes pointer capture and scrolls by whole rows, counted from the row band of the last
	 * reference position to the band of the end position.
	 */
	private boolean dispatchPointerGesture(Pointer start, Pointer end) {
		// adjust pointer events to this box
		end = toLocal(end);
		start = toLocal(start);

		// dispatch event to currently focused item
		Element item = getCurrentItem();
		boolean consumed = item != null && item.onPointerGesture(start, end);

		// claim pointer capture for gestures
		super.view.pointerCapture = this;

		// determine number of lines to scroll by
		boolean result = false;
		int itemDiff;
		// For example, pointerY 30 and end.y 60 with fontHeight 12 give 5 - 2 = 3, so the window
		// moves 3 rows toward the start.
		if((itemDiff = end.y / Palette.fontHeight - pointerY / Palette.fontHeight) != 0) {
			int firstItem = firstVisible - itemDiff;
			int visibleItems = height / Palette.fontHeight;

			synchronized(items) {
				if(firstItem < 0) {
					// move above start of list
					firstItem = 0;
					itemDiff += firstVisible;
					firstVisible = firstItem;
					cursor += itemDiff;
					if(cursor < 0) {
						cursor = 0;
					}
				} else if(firstItem > items.size() - visibleItems) {
					// move below end of list; a list shorter than the view stays at the top
					firstItem = items.size() - visibleItems;
					if(firstItem < 0) {
						firstItem = 0;
					}
					itemDiff -= firstItem - firstVisible;
					firstVisible = firstItem;
					cursor += itemDiff;
					if(cursor >= items.size()) {
						cursor = items.size() - 1;
					} else if(cursor < 0) {
						cursor = 0;
					}
				} else {
					// move to new location
					firstVisible = firstItem;
					if(cursor < firstVisible) {
						cursor = firstVisible;
					} else if(cursor >= firstVisible + visibleItems) {
						cursor = firstVisible + visibleItems - 1;
					}
				}
				result = true;
			}
		}

		// The reference moves only after a scroll, so small movements add up until the pointer
		// crosses a row band.
		if(result) {
			pointerY = end.y;
			return true;
		} else {
			return consumed;
		}
	}

	public final boolean onPointerHeld(Pointer p) {
		// dispatch to super implementation
		boolean result;
		if((result = super.onPointerHeld(p))) {
			return result;
		}

		// check for scrollbar drag
		if(scrollBar.containsPointer(p) && scrollBar.onPointerHeld(p)) {
			return true;
		}

		return dispatchPointerHeld(p);
	}

	/**
	 * The item's result is ignored and this always returns true. A last position above or below
	 * the list cancels the matching repeating key, and the position is then reset.
	 */
	private boolean dispatchPointerHeld(Pointer p) {
		p = toLocal(p);

		// dispatch event to focused item
		Element item = getCurrentItem();
		if(item != null) {
			item.onPointerHeld(p);
		}

		// send an up or down key if the last pointer position was outside the list
		Key key;
		if(pointerY < 0) {
			key = new Key(-1, Canvas.UP, "UP");
			KeyRepeater.cancelKey(key, super.view);
		} else if(pointerY >= height) {
			key = new Key(-2, Canvas.DOWN, "DOWN");
			KeyRepeater.cancelKey(key, super.view);
		}
		pointerY = -1;
		return true;
	}

	/**
	 * pos is in pixels: 125 with fontHeight 12 gives row 10. The cursor is then pulled into the
	 * visible window.
	 */
	public final void scrollTo(int pos) {
		firstVisible = pos / Palette.fontHeight;
		if(cursor - firstVisible >= getVisibleCount()) {
			cursor = firstVisible + getVisibleCount() - 1;
		} else if(cursor < firstVisible) {
			cursor = firstVisible;
		}
		Minuet.processRedraw(super.view);
	}

	/**
	 * A list with no vector counts as empty.
	 */
	public final boolean isEmpty() {
		boolean empty = true;
		if(items == null) {
			return empty;
		}
		synchronized(items) {
			empty = items.isEmpty();
		}
		return empty;
	}

	//==========================================================================
	//= Keyboard scrolling
	//==========================================================================

	private boolean moveCursorUp() {
		// Runs without a lock and returns false at the top. If the current target starts above the
		// window, the list scrolls by one row. Otherwise disabled rows are skipped, and the cursor
		// lands on the previous row's target when that target is visible.
		if(cursor <= 0) {
			return false;
		}
		Element curItem = (Element)items.elementAt(cursor);
		if(curItem.getTarget().index < firstVisible) {
			// scroll up by 1
			cursor--;
			firstVisible--;
		} else {
			// go to previous item on page
			Element nextItem = curItem;
			while((nextItem = getPreviousItem(nextItem)) != null && !nextItem.enabled);
			if(nextItem == null) {
				// no selectable item above
				firstVisible--;
			} else {
				cursor = nextItem.getTarget().index >= firstVisible
					? nextItem.getTarget().index
					: nextItem.index;
			}

			if(cursor < firstVisible) {
				firstVisible = cursor;
			}

			if(firstVisible < 0) {
				firstVisible = 0;
			}
		}
		return true;
	}

	private boolean moveCursorDown() {
		// Depends on lastVisible from the last render. If the current target's last row is
		// visible, all rows of that target are skipped, then any disabled rows. For example, a
		// target at 4 with 3 rows moves the cursor to row 7.
		if(cursor == -1 || cursor >= items.size() - 1) {
			return false;
		}

		Element curItem = (Element)items.elementAt(cursor);
		if(curItem.getTarget().index + curItem.getTarget().rows - 1 <= lastVisible) {
			// go to next item on page
			Element tmpItem,
				nextItem = curItem;
			do {
				tmpItem = nextItem;
				while(nextItem.getTarget().index == tmpItem.getTarget().index &&
					  (nextItem = getNextItem(nextItem)) != null);
			} while(nextItem != null && !nextItem.enabled);

			if(nextItem == null) {
				// no selectable item below
				if(lastVisible < items.size() - 1) {
					firstVisible++;
				}
			} else {
				cursor = nextItem.index;
			}

			// keep cursor on page
			if(cursor > lastVisible) {
				// Scrolls by the overflow: with the cursor at 12 and lastVisible 10, firstVisible
				// grows by 2.
				firstVisible += cursor - lastVisible;
			}

		} else {
			// scroll down by 1
			cursor++;
			firstVisible++;
		}
		return true;
	}

	/**
	 * Scroll a page up
	 */
	public final boolean pageUp() {
		// Moves the cursor and the window up by a full page of rows. In search mode it goes to the
		// previous search match instead. Always returns true.
		if(!searchMode) {
			synchronized(this) {
				if(items == null) {
					return true;
				}

				int pageRows = height / Palette.fontHeight;
				cursor -= pageRows;
				firstVisible -= pageRows;

				if(cursor < 0) {
					cursor = 0;
				}

				if(firstVisible < 0) {
					firstVisible = 0;
				}
			}
		} else {
			selectPreviousMatch();
		}
		return true;
	}

	/**
	 * Scroll a page down
	 */
	public final boolean pageDown() {
		if(!searchMode) {
			synchronized(this) {
				if(items == null) {
					return true;
				}

				// With 30 rows, 8 per page and firstVisible 20, firstVisible becomes 28 and is
				// clamped to 22. The floor of 0 covers lists shorter than a page.
				int pageRows = height / Palette.fontHeight;
				int itemCount = items.size();

				cursor += pageRows;
				firstVisible += pageRows;

				if(cursor >= itemCount) {
					cursor = itemCount - 1;
				}

				if(firstVisible > itemCount - pageRows) {
					firstVisible = itemCount - pageRows;
				}

				if(firstVisible < 0) {
					firstVisible = 0;
				}
			}
		} else {
			selectNextMatch();
		}
		return true;
	}

	/**
	 * Go to first item in the list
	 */
	private boolean goToStart() {
		// Does not check whether row 0 is enabled and does not request a redraw.
		firstVisible = 0;
		cursor = 0;
		return true;
	}

	/**
	 * Go to last item in the list
	 */
	private boolean goToEnd() {
		// Uses the same top bound as setTopIndex: 20 rows with 8 visible give firstVisible 13 and
		// cursor 19. A list shorter than the view stays at the top.
		firstVisible = items.size() - getVisibleCount() + 1;
		if(firstVisible < 0) {
			firstVisible = 0;
		}
		cursor = items.size() - 1;
		return true;
	}

	/**
	 * Test whether a key is used to scroll the list by 1 item upwards
	 */
	private static boolean isUpKey(Key key) {
		// KeyMap.upDownMovesRow swaps the roles of the keys. When it is set, UP moves one row and LEFT
		// moves a page; when it is not, LEFT moves one row and UP moves a page.
		int gameAction = KeyMap.upDownMovesRow ? Canvas.UP : Canvas.LEFT;
		if(key.gameAction == gameAction) {
			return true;
		}
		return false;
	}

	/**
	 * Test whether a key is used to scroll the list by 1 item downward
	 */
	private static boolean isDownKey(Key key) {
		int gameAction = KeyMap.upDownMovesRow ? Canvas.DOWN : Canvas.RIGHT;
		if(key.gameAction == gameAction) {
			return true;
		}
		return false;
	}

	/**
	 * Test whether a key is used to scroll the list by a page upwards
	 */
	private static boolean isPageUpKey(Key key) {
		int gameAction = KeyMap.upDownMovesRow ? Canvas.LEFT : Canvas.UP;
		if(key.gameAction == gameAction) {
			return true;
		}
		// The raw key code in AppSettings.pageUpKey also counts as page up.
		if(key.keyCode == AppSettings.pageUpKey) {
			return true;
		}
		return false;
	}

	/**
	 * Test whether a key scrolls the list by a page downwards
	 */
	private static boolean isPageDownKey(Key key) {
		// This follows the same swap as isPageUpKey, and the raw key code in AppSettings.pageDownKey
		// also counts as page down.
		int gameAction = KeyMap.upDownMovesRow ? Canvas.RIGHT : Canvas.DOWN;
		if(key.gameAction == gameAction) {
			return true;
		}
		if(key.keyCode == AppSettings.pageDownKey) {
			return true;
		}
		return false;
	}
}
