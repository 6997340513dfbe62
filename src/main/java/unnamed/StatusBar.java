/*
 * Draws a one-line bar across the bottom of a view. It holds an optional lock icon at the right,
 * an optional progress bar to its left, and text that scrolls when too wide. The setters change
 * state and request a redraw only when something actually changed. advanceScroll steps the scroll
 * position and reports whether a redraw is needed. Whether the text overflows is worked out during
 * paint, so scrolling follows the result of the last paint.
 */
package unnamed;

import Main.Minuet;

import Views.View;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// The bottom bar; a View keeps it in bottomBar
public final class StatusBar extends ViewComponent
{
	private String text;
	private Image lockIcon;
	private int progress;
	private boolean overflowing;
	private int scrollOffset;
	public StatusBar(final View view) {
		// The bar is one font line tall and sits flush with the bottom of the view.
		super(view, 0, view.getHeight() - Palette.fontHeight, view.getWidth(), Palette.fontHeight);
		text = null;
		lockIcon = null;
		progress = -1;
		overflowing = false;
		// Negative offsets paint from the first character, so the text holds still for three steps
		// before scrolling begins.
		scrollOffset = -3;
	}
	public final void paint(final Graphics graphics) {
		try {
			final int clipWidth = graphics.getClipWidth();
			final int left = super.left;
			final int top = super.top;
			// textWidth is the width left for text; the icon and the progress bar each subtract their
			// share below.
			int textWidth = clipWidth - Palette.rowGap - Palette.labelGap;
			Borders.fillRaisedBox(graphics, Palette.colorFocus, left, top, clipWidth, Palette.fontHeight);
			if (lockIcon != null) {
				final int x = clipWidth - Palette.labelGap - lockIcon.getWidth();
				graphics.drawImage(lockIcon, x, top + (Palette.fontHeight - lockIcon.getHeight()) / 2, 0);
				final int dividerX = x - Palette.itemGap / 2 - 1;
				graphics.setColor(4210752);
				graphics.drawLine(dividerX, top, dividerX, top + Palette.fontHeight - 1);
				graphics.setColor(13684944);
				graphics.drawLine(dividerX + 1, top, dividerX + 1, top + Palette.fontHeight - 1);
				textWidth -= lockIcon.getWidth() + Palette.itemGap;
			}
			if (progress >= 0) {
				// The bar's slot is a quarter of the clip width, shrunk by the icon's width when
				// the icon is shown. Example: a clip width of 240 at progress 50 with no icon
				// gives a slot of 60 and a 30-pixel fill. With a 10-pixel icon and itemGap 4, the
				// slot is 46 and the fill 23.
				final int quarterWidth = clipWidth / 4;
				int slotWidth = quarterWidth;
				int x2 = clipWidth - quarterWidth - Palette.labelGap;
				if (lockIcon != null) {
					slotWidth = quarterWidth - (lockIcon.getWidth() + Palette.itemGap);
				}
				final int fillWidth = progress * slotWidth / 100;
				final int barY = top + (Palette.fontHeight - Palette.barThickness) / 2;
				Borders.fillSunkenBox(graphics, Palette.colorAccent, x2, barY, fillWidth, Palette.barThickness);
				x2 -= Palette.itemGap / 2 + 1;
				graphics.setColor(4210752);
				graphics.drawLine(x2, top, x2, top + Palette.fontHeight - 1);
				graphics.setColor(13684944);
				graphics.drawLine(x2 + 1, top, x2 + 1, top + Palette.fontHeight - 1);
				textWidth -= slotWidth + Palette.itemGap;
			}
			if (text != null) {
				int scrollOffset = 0;
				if (overflowing && this.scrollOffset > 0) {
					scrollOffset = this.scrollOffset;
				}
				final Font font = Font.getFont(Palette.fontFace, Palette.fontStyle, AppSettings.fontSize);
				graphics.setFont(font);
				graphics.setColor(0);
				Borders.drawTruncatedText(graphics, text.substring(scrollOffset), left + Palette.rowGap, top, textWidth, Palette.fontHeight);
				// Measured on the full text after drawing, so the next advanceScroll call uses
				// this paint's result.
				overflowing = (font.stringWidth(text) > textWidth);
			}
		}
		catch (Exception ex) {
		}
	}
	public final void setText(String text) {
		boolean changed = false;
		// Every call restarts scrolling from the beginning, even when the text is unchanged.
		scrollOffset = -3;
		// Both texts empty counts as no change. The last branch is reached only when both texts
		// are non-empty, so text.equals never sees null.
		if (TextUtils.isEmpty(text) && !TextUtils.isEmpty(this.text)) {
			this.text = null;
			changed = true;
		}
		else if (TextUtils.isEmpty(this.text) && !TextUtils.isEmpty(text)) {
			this.text = text;
			changed = true;
		}
		else if ((!TextUtils.isEmpty(this.text) || !TextUtils.isEmpty(text)) && !text.equals(this.text)) {
			this.text = text;
			changed = true;
		}
		if (changed) {
			Minuet.processRedraw(super.view);
		}
	}
	public final void setLocked(final boolean locked) {
		boolean changed = false;
		if (locked && lockIcon == null) {
			lockIcon = Minuet.lockIcon;
			changed = true;
		}
		else if (!locked && lockIcon != null) {
			lockIcon = null;
			changed = true;
		}
		if (changed) {
			Minuet.processRedraw(super.view);
		}
	}
	public final void setProgress(int progress) {
		// Values above 100 are clamped. Negative values hide the bar, because paint draws it only
		// for 0 and up.
		if (progress > 100) {
			progress = 100;
		}
		if (progress == this.progress) {
			return;
		}
		this.progress = progress;
		Minuet.processRedraw(super.view);
	}
	/**
	 * Puts the bar back to its constructor state: no text, no lock icon, no progress bar, and the
	 * scroll paused at its start. A redraw is requested only when something visible changed.
	 */
	public final void clear() {
		boolean changed = false;
		scrollOffset = -3;
		overflowing = false;
		if (text != null) {
			text = null;
			changed = true;
		}
		if (lockIcon != null) {
			lockIcon = null;
			changed = true;
		}
		if (progress != -1) {
			progress = -1;
			changed = true;
		}
		if (changed) {
			Minuet.processRedraw(super.view);
		}
	}
	public final boolean advanceScroll() {
		boolean changed = false;
		if (overflowing) {
			++scrollOffset;
			// After the last character the offset wraps back to -3, which starts the pause again.
			if (TextUtils.isEmpty(text) || scrollOffset >= text.length()) {
				scrollOffset = -3;
			}
			changed = true;
		}
		else if (scrollOffset != -3) {
			scrollOffset = -3;
			changed = true;
		}
		return changed;
	}
}
