/*
 * Draws a horizontal scroll bar for a PageImage and turns pointer input into the owner's
 * scrollOffset. A press on the thumb starts a drag, and later gesture events move the position. A
 * press beside the thumb pages it by its own length. Release, cancel and hold all clear the press
 * flags that paint reads to show which part is pressed. Positions are in track pixels, and
 * setPosition scales them to the scroll range before writing them, negated, into the owner.
 */
package unnamed;

import Views.Pointer;

import javax.microedition.lcdui.Graphics;

public final class HorizontalSlider extends ScrollBar {

	private PageImage owner;
	private boolean dragging;
	/**
	 * While dragging, dragStart is the pointer x at which the thumb offset would be zero and
	 * dragEnd is dragStart plus the track length; both are -1 when no drag is active.
	 */
	private int dragStart;
	private int dragEnd;
	
	// Flags that indicate whether this scrollbar 
	// is being incremented or decremented.
	private boolean decrementing;
	private boolean thumbPressed;
	private boolean incrementing;
	
	public HorizontalSlider(PageImage owner, int barX, int barY,
			int barWidth, int barHeight, int contentLength, 
			int visibleLength, int scrollPosition) {
		super(owner.view.content);
		this.owner = owner;
		this.barX = barX;
		this.barY = barY;
		this.barWidth = barWidth;
		this.barHeight = barHeight;
		this.contentLength = contentLength;
		this.visibleLength = visibleLength;
		this.scrollPosition = scrollPosition;
		// The thumb is drawn minThumbLength - 2 pixels tall, so tying it to barHeight makes it
		// fill the bar's height.
		this.minThumbLength = barHeight;
		dragging = false;
		dragStart = -1;
		dragEnd = -1;
		decrementing = false;
		thumbPressed = false;
		incrementing = false;
	}	
	
	public final boolean paint(Graphics g) {
		// Determine if scrolling is needed.
		if (isScrollable() == false) {
			return false;
		}		
		g.setColor(Palette.colorAccent);
		g.fillRect(barX + 1, barY + 1, barWidth - 2, barHeight - 2);
		if (decrementing == true) {
			g.setColor(0);
			g.fillRect(barX + 1, barY + 1, getThumbOffset(), minThumbLength - 2);
		}
		else if (incrementing == true) {
			g.setColor(0);
			g.fillRect(barX + getThumbOffset() + getThumbLength() + 1, barY + 1, 
					barWidth - getThumbOffset() - getThumbLength() - 2, minThumbLength - 2);
		}
		// A pressed thumb is filled black with a sunken border, otherwise in colorShade with a
		// raised one.
		if (thumbPressed == true) {
			g.setColor(0);
			g.fillRect(barX + getThumbOffset() + 2, barY + 2, getThumbLength() - 2, minThumbLength - 4);
			Borders.drawSunkenBorder(g, barX + getThumbOffset() + 1, barY + 1,
					getThumbLength(), minThumbLength - 2);
		}
		else {
			g.setColor(Palette.colorShade);
			g.fillRect(barX + getThumbOffset() + 2, barY + 2, getThumbLength() - 2, minThumbLength - 4);
			Borders.drawRaisedBorder(g, barX + getThumbOffset() + 1, barY + 1,
					getThumbLength(), minThumbLength - 2);
		}
		Borders.drawRaisedBorder(g, barX,  barY,
				barWidth, barHeight);
		return true;
	}
	
	public final boolean onPointerPressed(Pointer pointer) {
		// Hands this slider to the owner list's pointer capture before the press is read in
		// local coordinates.
		model.setPointerClient(this);
		// Compute the pointer's local location.
		Pointer pointer2 = model.toLocal(pointer);
		int zone = getZone(pointer2);
		if (zone == 0) {
			// A press on the thumb while a drag or a page press is still active is refused.
			if (dragging == false && decrementing == false && incrementing == false) {
				thumbPressed = true;
				dragging = true;
				// Example: thumb offset 30 and a press at local x 40 give dragStart 10; with a
				// 100-pixel track, dragEnd is 110.
				dragStart = pointer2.x - getThumbOffset();
				dragEnd = dragStart + getTrackLength();
				return true;
			}
			else {
				return false;
			}	
		}
		else if (zone < 0) {
			int newPosition;
			decrementing = true;
			// Paging left moves the thumb back by its own length and stops at 0; paging right
			// below stops at the track length.
			newPosition = getThumbOffset() - getThumbLength();
			if (newPosition < 0) {
				newPosition = 0;
			}
			setPosition(newPosition);
			return true;
		}
		else {
			int newPosition;
			incrementing = true;
			newPosition = getThumbOffset() + getThumbLength();
			if (newPosition > getTrackLength()) {
				newPosition = getTrackLength();
			}
			setPosition(newPosition);
			return true;
		}
	}
	
	public final boolean onPointerReleased(Pointer pointer) {
		dragging = false;
		dragStart = -1;
		dragEnd = -1;
		decrementing = false;
		thumbPressed = false;
		incrementing = false;
		return true;
	}

	public final boolean onPointerCancelled(Pointer pointer) {
		dragging = false;
		dragStart = -1;
		dragEnd = -1;
		decrementing = false;
		thumbPressed = false;
		incrementing = false;
		return true;
	}

	public final boolean onPointerGesture(Pointer start, Pointer end) {
		model.setPointerClient(this);
		Pointer endPtr = model.toLocal(end);
		if (dragging == true) {
			int x = endPtr.x;
			// Clamping to dragStart..dragEnd keeps the position within 0..track length; with
			// dragStart 10, a drag to x 70 sets position 60.
			if (x < dragStart) {
				x = dragStart;
			}
			if (x > dragEnd) {
				x = dragEnd;
			}
			setPosition(x - dragStart);
			return true;
		}
		else {
			return false;
		}
	}

	public final boolean onPointerHeld(Pointer pointer) {
		dragging = false;
		dragStart = -1;
		dragEnd = -1;
		decrementing = false;
		thumbPressed = false;
		incrementing = false;
		return true;
	}
	
	/**
	 * Uses x only: -1 left of the thumb, 0 on it, 1 right of it.
	 */
	private int getZone(Pointer pointer) {
		int thumbOffset = getThumbOffset();
		int thumbLength = getThumbLength();
		if (pointer.x < thumbOffset) {
			return -1;
		}
		if (pointer.x < thumbOffset + thumbLength) {
			return 0;			
		}
		else {
			return 1;
		}		
	}
	
	private void setPosition(int thePosition) {
		// Example: track length 100, scroll range 400 and position 25 give scrollOffset -100; the
		// product is formed before the division, so small positions are not truncated to zero.
		owner.scrollOffset = -(thePosition * getScrollRange() / getTrackLength());		
	}

}
