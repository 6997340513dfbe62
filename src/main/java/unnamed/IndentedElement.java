/*
 * Wraps another Element and copies its icon, background colour and enabled flag, with its index
 * shifted by the indent. Height, painting and key handling all go to the wrapped element, and
 * painting moves the y position by indent times Palette.fontHeight.
 */
package unnamed;

import Views.Key;
import Views.View;

import javax.microedition.lcdui.Graphics;

/**
 * A wrapper for an Element that adds an indent value 
 * when rendering it.
 * This class implements a version of decoration as 
 * described in the Decorator pattern with the decorating
 * values being only that of an indent. This serves only
 * a single purpose.
 */
public final class IndentedElement extends Element {

    /** The number of lines to indent the element. */
    private int indent;
    public Element wrapped;
    
    public IndentedElement(View view, Element e, String s, int indent) {
		super(view, s, e.font, e.textColor);
		this.indent = indent;
		this.wrapped = e;
		this.icon = wrapped.icon;
		this.backgroundColor = wrapped.backgroundColor;
		// The index is offset by the indent: a wrapped index of 5 with indent 2 gives 7.
		this.index = wrapped.index + indent;
		this.enabled = wrapped.enabled;
		// This wrapper is chained on as the nextRow of the wrapped element's last row so far.
		e.getLast().nextRow = this;
    }
    
    public final int getHeight() {
        return wrapped.getHeight();
    }
    
    public final void paint(Graphics g, int x, int drawY, 
    		boolean isSelected) {
        // With indent 2, fontHeight 10 and drawY 100, the wrapped element paints at y 80; an
        // indent of 0 paints it unchanged.
        int newDrawY = drawY - indent*Palette.fontHeight;
        wrapped.paint(g, x, newDrawY, isSelected);
    }
    
    public final void paintBackground(Graphics g, int x, int y, 
    		boolean isSelected) {
        int newY = y - indent*Palette.fontHeight;
        wrapped.paintBackground(g, x, newY, isSelected);
    }
    
    public final boolean onKeyPressed(Key k) {
        return wrapped.onKeyPressed(k);
    }
    
    public final boolean onKeyReleased(Key k) {
        return wrapped.onKeyReleased(k);
    }
    
    public final boolean onKeyRepeated(Key k) {
        return wrapped.onKeyRepeated(k);
    }
        
}
