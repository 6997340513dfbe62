/*
 * Draws a vertical scroll bar for an ItemListView and turns stylus input into scrolling. A press
 * is sorted by regionAt into above, on or below the thumb. Above and below page the model once and
 * highlight that part of the track. On the thumb, a press records the allowed drag range, and each
 * gesture maps the clamped offset to a scroll position through scrollTo. Release, cancel and hold
 * all reset the same six fields, so no drag or highlight state outlives one stylus interaction.
 */
package unnamed;

import Views.Pointer;

import javax.microedition.lcdui.Graphics;

/** 
 * Displays a vertical slider bar 
 */
public final class Slider extends ScrollBar
{
    /** Scrolling in progress */
    private boolean dragging;
    
    /** Minimum drag position */
    private int dragStart;

    /** Maximum drag position */
    private int dragEnd;
    
    /** Track above the indicator is being held */
    private boolean trackAboveHeld;

    /** Scroll bar is being selected */
    private boolean selected;

    /** Track below the indicator is being held */
    private boolean trackBelowHeld;
    
    /** 
     * Constructor
     * @param model View model operations
     * @param x Pixel offset
     * @param y Pixel offset
     * @param w Pixel width
     * @param h Pixel height
     * @param contentLength Total number of items
     * @param viewportLength Total number of visible items
     * @param scrollPos Current scroll position
     */        
    public Slider(ItemListView model, int x, int y, int w, int h, int contentLength, int viewportLength, int scrollPos)
    {
        super(model);
        
        // Initialize
        this.barX = x;
        this.barY = y;
        this.barWidth = w;
        this.barHeight = h;
        this.contentLength = contentLength;
        this.visibleLength = viewportLength;
        this.scrollPosition = scrollPos;
        // The thumb and track highlights are drawn minThumbLength minus 2 or 4 pixels wide, so
        // setting it to the bar width fits them inside the border.
        this.minThumbLength = w;
        dragging = false;
        // dragStart and dragEnd are -1 whenever no thumb drag is active.
        dragStart = -1;
        dragEnd = -1;
        trackAboveHeld = false;
        selected = false;
        trackBelowHeld = false;
    }

    /** 
     * Displays the view
     * @param g Graphics context, translated to the top-left corner of the widget
     * @returns True if paint did something, otherwise false
     */            
    public boolean paint(Graphics g)
    {
        // Don't do anything if not enough data for a scroll bar
        if (!isScrollable()) return false;

        // Draw the scroll track        
        g.setColor(Palette.colorAccent);
        // The track is inset by one pixel on every side; the raised outer border drawn last covers
        // that edge.
        g.fillRect(this.barX+1, this.barY+1, this.barWidth-2, this.barHeight-2);
        
        // Highlight the track above the indicator
        if (this.trackAboveHeld)
        {
            g.setColor(0);
            // This highlight runs from the top of the track down to the thumb's offset.
            g.fillRect(this.barX+1, this.barY+1, this.minThumbLength-2, this.getThumbOffset());
        }
        
        // Highlight the track below the indicator
        else if (this.trackBelowHeld)
        {
            g.setColor(0);
            // This highlight starts just below the thumb. Its height is what remains of the bar
            // after the thumb offset, the thumb length and the two border pixels.
            g.fillRect(this.barX+1, this.barY+this.getThumbOffset() + this.getThumbLength()+1, this.minThumbLength-2, this.barHeight - this.getThumbOffset() - this.getThumbLength()-2);
        }
        
        // Draw the scroll indicator
        if (this.selected)
        {
            // A selected thumb is filled black with a sunken border; otherwise it gets the shade
            // color with a raised border.
            g.setColor(0);
            g.fillRect(this.barX+2, this.barY+this.getThumbOffset()+2, this.minThumbLength-4, this.getThumbLength()-2);
            Borders.drawSunkenBorder(g, this.barX+1, this.barY+this.getThumbOffset()+1, this.minThumbLength-2, this.getThumbLength());
        }
        else
        {
            g.setColor(Palette.colorShade);
            g.fillRect(this.barX+2, this.barY+this.getThumbOffset()+2, this.minThumbLength-4, this.getThumbLength()-2);
            Borders.drawRaisedBorder(g, this.barX+1, this.barY+this.getThumbOffset()+1, this.minThumbLength-2, this.getThumbLength());
        }
        
        // Draw the scroll bar
        Borders.drawRaisedBorder(g, this.barX, this.barY, this.barWidth, this.barHeight);
        // False is returned only above, when the content is not scrollable and nothing is drawn.
        return true;
    }
    
    /** 
     * Handles scroll bar pick
     * @param pointer Pick position (pixels)
     * @returns true if handled, otherwise false
     */
    public boolean onPointerPressed(Pointer pointer)
    {
        // Capture events
        this.model.setPointerClient(this);
        // The slider captures the pointer before classifying, so later gesture and release events
        // reach it. Coordinates are converted with the model's toLocal before regionAt compares
        // them.
        Pointer local = this.model.toLocal(pointer);

        // Handle the region the user picked
        switch (this.regionAt(local))
        {
            // Top scroll button
            case -1:
                // Each press pages once, with no repeat while held; the flag only drives the
                // highlight in paint.
                this.trackAboveHeld = true;
                this.model.pageUp();
                break;
                
            // Position indicator
            case 0:
                // A thumb drag starts only when no other action is in progress; otherwise the
                // press is reported as unhandled, the only false result here.
                if (!this.dragging && !this.trackAboveHeld && !this.trackBelowHeld)
                {
                    this.selected = true;
                    this.dragging = true;
                    // dragStart is the pointer position at which the thumb offset would be zero.
                    // Pressing at y=50 with the thumb at offset 20 gives 30; with a track length
                    // of 100, dragEnd is 130.
                    this.dragStart = local.y - getThumbOffset();
                    this.dragEnd = dragStart + getTrackLength();
                }
                else
                    return false;        
                break;

            // Bottom scroll button 
            case +1:   
                this.trackBelowHeld = true;
                this.model.pageDown();
                break;
        }                
        
        // All drags on a scroll bar are handled to prevent forwarding events to the outside surface
        return true;
    }
    
    /** 
     * Handles scroll bar stylus up
     * @param pointer Stylus position (pixels)
     * @returns true if handled, otherwise false
     */
    public boolean onPointerReleased(Pointer pointer)
    {
        // A release ends any drag or highlight; every field returns to its constructor value.
        this.dragging = false;
        this.dragStart = -1;
        this.dragEnd = -1;
        this.trackAboveHeld = false;
        this.selected = false;
        this.trackBelowHeld = false;
        return true;
    }

    /** 
     * Handles scroll bar stylus cancellation
     * @param pointer Stylus position (pixels)
     * @returns true if handled, otherwise false
     */
    public boolean onPointerCancelled(Pointer pointer)
    {
        // Cancellation resets the same state as a release.
        this.dragging = false;
        this.dragStart = -1;
        this.dragEnd = -1;
        this.trackAboveHeld = false;
        this.selected = false;
        this.trackBelowHeld = false;
        return true;
    }

    /** 
     * Handles scroll bar movement
     * @param startPointer Drag start (pixels)
     * @param endPointer Current drag position (pixels)
     * @returns true if handled, otherwise false
     */
    public boolean onPointerGesture(Pointer startPointer, Pointer endPointer)
    {
        // Capture events
        this.model.setPointerClient(this);
        // Gestures are ignored unless a thumb drag started in onPointerPressed.
        Pointer local = this.model.toLocal(endPointer);
        
        // Handle the region the user picked
        if (this.dragging)
        {
            int end = local.y;
            
            // Truncate to the scroll bar region
            if (end < this.dragStart) end = this.dragStart;
            // The position is clamped to [dragStart, dragEnd], so the offset passed on stays
            // between 0 and the track length. In the example above, y=80 gives scrollTo(50).
            if (end > this.dragEnd) end = this.dragEnd;
            
            // Handle the gesture update every step of the way, instead of just the final result
            this.scrollTo(end - this.dragStart);
            return true;
        }
        else 
            return false;
    }
    
    /** 
     * Handles end of gesture
     * @param pointer Final stylus position (pixels)
     * @returns true if handled, otherwise false
     */
    public boolean onPointerHeld(Pointer pointer)
    {
        // Clean up after the scrolling operation, in case an up event does not occur
        this.dragging = false;
        // This resets the same state as a release, so a held pointer also ends the drag.
        this.dragStart = -1;
        this.dragEnd = -1;
        this.trackAboveHeld = false;
        this.selected = false;
        this.trackBelowHeld = false;
        return true;
    }
    
    /** 
     * Scrolls to the specified location
     * @param offset Offset into the scroll-track (pixels)
     */
    private void scrollTo(int offset)
    {
        // Multiplying before dividing keeps integer precision: offset 50, scroll range 400 and
        // track length 100 give model position 200.
        this.model.scrollTo(offset * this.getScrollRange() / this.getTrackLength());
    }

    /** 
     * Determines which element was picked
     * @param pointer Position (pixels)
     * @returns Region picked: -1 if above the indicator, 0 if on the indicator, 1 if below the indicator
     */
    private int regionAt(Pointer pointer)
    {
        // Check bounds along Y-axis
        int thumbStart = this.getThumbOffset();
        // The bounds are half-open, so a y equal to thumbEnd counts as below the thumb (+1).
        int thumbEnd = thumbStart + this.getThumbLength(); 
        if (pointer.y < thumbStart) 
            return -1;
        else if (pointer.y < thumbEnd)
            return 0;
        else
            return +1;
    }

}
