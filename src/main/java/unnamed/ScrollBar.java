/*
 * Holds the geometry of a scroll bar over an ItemListView. It derives thumb length and thumb
 * offset from content length, visible length and scroll position, all in the same units.
 * Subclasses set the public fields and override the pointer callbacks, which here report every
 * event as unhandled.
 */
package unnamed;

import Views.Pointer;
import Views.PointerClient;
import Views.View;

public abstract class ScrollBar implements PointerClient {

    public View view;

    public ItemListView model;

    public int barX;

    public int barY;

    public int barWidth;

    public int barHeight;

    public int contentLength;

    public int visibleLength;

    public int scrollPosition;

    public int minThumbLength;

    public ScrollBar(ItemListView model) {
        this.model = model;
        view = model.view;
        barX = 0;
        barY = 0;
        barWidth = 0;
        barHeight = 0;
        contentLength = 0;
        scrollPosition = 0;
        visibleLength = 0;
        minThumbLength = 0;
    }

    public final void setBarPosition(int x, int y) {
        barX = x;
        barY = y;
    }

    public final void setBarSize(int width, int height) {
        barWidth = width;
        barHeight = height;
    }

    public final boolean isScrollable() {
        return contentLength > visibleLength;
    }

    /**
     * Thumb length scales with the visible fraction: visibleLength 100 and contentLength 400 give
     * 25. With a minThumbLength of 10, that stays 25 without pointer events but rises to 30 with
     * them. A contentLength of 0 throws ArithmeticException.
     */
    public final int getThumbLength() {
        int l;
        l = visibleLength * visibleLength / contentLength;
        // touch screens get a thumb three times the minimum so it can be grabbed
        if(view.hasPointerEvents()) {
            if(l < minThumbLength * 3)
                l = minThumbLength * 3;
        } else
        if(l < minThumbLength)
            l = minThumbLength;
        return l;
    }

    public final int getScrollRange() {
        // The number of scroll positions, e.g. 400 - 100 + 1 = 301.
        return contentLength - visibleLength + 1;
    }

    public final int getTrackLength() {
        // The track is the visible length less the thumb and two units, e.g. 100 - 2 - 25 + 1 =
        // 74.
        return visibleLength - 2 - getThumbLength() + 1;
    }

    public final int getThumbOffset() {
        // Maps the position onto the track with integer division: position 150 gives 150 * 74 /
        // 301 = 36.
        return scrollPosition * getTrackLength() / getScrollRange();
    }

    public boolean onPointerPressed(Pointer pointer) {
        return false;
    }

    public boolean onPointerReleased(Pointer pointer) {
        return false;
    }

    /**
     * This method is final, so subclasses cannot take drags.
     */
    public final boolean onPointerDragged(Pointer pointer) {
        return false;
    }

    public boolean onPointerCancelled(Pointer pointer) {
        return false;
    }

    public boolean onPointerGesture(Pointer pointer, Pointer pointer1) {
        return false;
    }

    public boolean onPointerHeld(Pointer pointer) {
        return false;
    }

    public final boolean containsPointer(Pointer pointer) {
        // Hits count only when the content overflows; the right and bottom edges are exclusive.
        return isScrollable() && pointer.x >= barX && pointer.y >= barY && pointer.x < barX + barWidth && pointer.y < barY + barHeight;
    }
}
